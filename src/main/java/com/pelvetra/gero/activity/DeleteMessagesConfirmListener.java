/*
 * Handles the message delete confirmation. OK records a tracking event and starts the activity's
 * delete task. Any other button restores unspecified orientation, undoing the lock taken before
 * the dialog, and dismisses it.
 */
package com.pelvetra.gero.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

import com.pelvetra.gero.constants.TrackingConstants;

final class DeleteMessagesConfirmListener implements DialogInterface.OnClickListener {
	
	final DeleteMessagesClickListener parentClickListener;

	DeleteMessagesConfirmListener(DeleteMessagesClickListener parentClickListener) {
		this.parentClickListener = parentClickListener;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		if(arg1 == DialogInterface.BUTTON_POSITIVE){
			// The event is tracked before the task starts, so it is recorded whatever the
			// deletion's outcome.
			parentClickListener.activity.trackEvent(TrackingConstants.deleteMultipleMsgsEvent, TrackingConstants.deleteMultipleMsgsEvent);
			parentClickListener.activity.task.execute();
		}else{
			parentClickListener.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			arg0.dismiss();
		}
	}

}
