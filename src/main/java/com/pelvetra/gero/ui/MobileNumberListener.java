package com.pelvetra.gero.ui;

import android.support.v4.app.DialogFragment;

/**
 * Host callbacks from MobileNumberDialogFragment: verify or unlink a number, submit a changed
 * number, or skip linking.
 */
public abstract interface MobileNumberListener {
	public abstract void onMobileVerify(DialogFragment paramDialog, String paramString);
	public abstract void onMobileChanged(DialogFragment paramDialog, String paramString);

	public abstract void onMobileSkip();
}
