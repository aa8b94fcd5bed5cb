package com.pelvetra.gero.ui;

import android.support.v4.app.k;

/**
 * onMobileVerify receives the stored number for unlinking; onMobileChanged receives the newly
 * built number.
 */
public abstract interface MobileNumberListener {
	public abstract void onMobileVerify(k paramDialog, String paramString);
	public abstract void onMobileChanged(k paramDialog, String paramString);

	public abstract void onMobileSkip();
}
