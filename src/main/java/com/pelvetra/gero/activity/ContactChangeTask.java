/*
 * Refreshes the thread's titles after a contact change. It reloads the contact for the recipient
 * and titles the screen with its name or number. If no contact is found, it resolves the names in
 * the background instead. It then rebuilds the options menu.
 */
package com.pelvetra.gero.activity;

import android.util.Log;

import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.util.PhoneUtil;

// Referenced classes of package com.pelvetra.gero.activity:
//            MessageThreadActivity

final class ContactChangeTask
	implements Runnable
{

    final ContactChangeObserver observer;

	@Override
	public final void run()
	{
		MessageThreadActivity.logDebug("contact content observer on change!!!");
		String s1;
		observer.activity.contact = Contact.getContact(observer.activity, observer.activity.recipient);
		Log.d(MessageThreadActivity.logTag, (new StringBuilder("contact content observer on change!!! recipient: ")).append(observer.activity.recipient).toString());
		if(observer.activity.contact != null)
		{
			s1 = observer.activity.contact.number;
			// Non-local numbers get a leading plus, so 12345 becomes +12345.
			if(!PhoneUtil.isLocalNumber(s1))
				s1 = (new StringBuilder("+")).append(s1).toString();
			String s2;
			// An empty name falls back to the formatted number, which is also always the subtitle.
			if(observer.activity.contact.name.length() > 0)
				s2 = observer.activity.contact.name;
			else
				s2 = s1;
			observer.activity.setTitles(s2, s1);
		} else
		{
			(new ResolveRecipientTitleTask(observer.activity, observer.activity, observer.activity.recipient)).execute(new Void[0]);
		}
		// This runs in both branches, so the menu items reflect the reloaded contact.
		observer.activity.supportInvalidateOptionsMenu();
	}


	ContactChangeTask(ContactChangeObserver contactchangeobserver)
	{
		observer = contactchangeobserver;
	}
	
}
