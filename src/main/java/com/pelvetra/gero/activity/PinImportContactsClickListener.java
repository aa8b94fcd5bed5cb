/*
 * Starts contact import from the PIN screen's dialog on any button. It locks orientation, shows
 * the import progress dialog, turns on automatic contact sync in preferences and runs PinInitTask
 * in the background.
 */
package com.pelvetra.gero.activity;

import android.content.DialogInterface;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;
import com.pelvetra.gero.util.Preferences;

// Referenced classes of package com.pelvetra.gero.activity:
//            PINVerificationActivity

final class PinImportContactsClickListener
	implements android.content.DialogInterface.OnClickListener
{

 	@Override
 	public final void onClick(DialogInterface dialog, int i){
 		
		activity.lockCurrentOrientation();
		CTMDialog.showProgressDialog(activity, activity.getString(R.string.progress_importing_contacts));
		Preferences preferences = Preferences.getInstance(activity);
		// Written before the task is started, so the flag is already stored when the task runs.
		preferences.putBoolean("key_allow_autosync_contacts", true);
		new PinInitTask(activity).execute(new Void[0]);
	}

	final PINVerificationActivity activity;
	
	PinImportContactsClickListener(PINVerificationActivity activity)
	{
		this.activity = activity;
	}

}
