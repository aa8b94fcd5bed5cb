/*
 * Watches contact content and, on any change, hands the title refresh to ContactChangeTask on the
 * activity's UI thread.
 */
package com.pelvetra.gero.activity;

import android.database.ContentObserver;

public final class ContactChangeObserver extends ContentObserver
{

	final MessageThreadActivity activity;
								   
	@Override
	public final void onChange(boolean flag)
	{
	  super.onChange(flag);
	  activity.runOnUiThread(new ContactChangeTask(this));
	}

  public ContactChangeObserver(MessageThreadActivity messagethreadactivity)
  {
    // With no handler, onChange arrives off the main thread, which is why runOnUiThread is used.
    super(null);
    activity = messagethreadactivity;
  }
}
