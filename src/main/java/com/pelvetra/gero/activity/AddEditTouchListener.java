/*
 * Hides the soft keyboard when a touch on the attached view ends (action 1,
 * MotionEvent.ACTION_UP); returning false leaves the event to the view's own handling.
 */
package com.pelvetra.gero.activity;

import android.view.MotionEvent;
import android.view.View;

final class AddEditTouchListener implements android.view.View.OnTouchListener {
	final AddEditContactActivity activity;

	AddEditTouchListener(AddEditContactActivity addeditcontactactivity) {
		activity = addeditcontactactivity;
	}

	public final boolean onTouch(View view, MotionEvent motionevent) {
		if (motionevent.getAction() == 1) {
			activity.hideKeyboard();
		}
		return false;
	}
}
