/*
 * Confirmation handler for deleting a one-to-one conversation. The positive button deletes the
 * thread keyed by the recipient, hides the keyboard and closes the screen. Any other button only
 * dismisses the dialog.
 */
package com.pelvetra.gero.activity;

import android.content.DialogInterface;

// Referenced classes of package com.pelvetra.gero.activity:
//            MessageThreadActivity

final class DeleteConversationClickListener
	implements android.content.DialogInterface.OnClickListener
{

	@Override
	public final void onClick(DialogInterface dialog, int i){		
			if(i == DialogInterface.BUTTON_POSITIVE)
			{
				activity.ctmService.deleteThread(activity.recipient);
				activity.hideKeyboard();
				activity.finish();
			} else
			{
				dialog.dismiss();
			}
	}

	final MessageThreadActivity activity;
	
	DeleteConversationClickListener(MessageThreadActivity activity)
	{
		this.activity = activity;
	}

}
