/*
 * Hides the keyboard when a touch ends; action 1 is MotionEvent.ACTION_UP. Returning false lets
 * the view still handle the touch itself.
 */
package com.pelvetra.gero.activity;

import android.view.MotionEvent;
import android.view.View;

final class LoginTouchListener implements android.view.View.OnTouchListener
{
	final LoginActivity activity;

	LoginTouchListener(LoginActivity loginactivity)
	{
		activity = loginactivity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionevent)
	{
		if (motionevent.getAction() == 1)
		{
			activity.hideKeyboard();
		}
		return false;
	}
}
