/*
 * Verify handler for the edit-mode mobile dialog. It hides the keyboard, builds the number from
 * the spinner prefix and the typed input, and reports it through onMobileChanged. The dialog then
 * closes through the normal button dismissal.
 */
package com.pelvetra.gero.ui;

import android.content.DialogInterface;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import com.pelvetra.gero.util.PhoneUtil;

final class MobileVerifyListener implements DialogInterface.OnClickListener {
	final MobileNumberDialogFragment dialog;

	MobileVerifyListener(
			MobileNumberDialogFragment paramMobileNumberDialogFragment) {
		this.dialog = paramMobileNumberDialogFragment;
	}

	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		if (this.dialog.getActivity() != null) {
			InputMethodManager localInputMethodManager = (InputMethodManager) this.dialog
					.getActivity().getSystemService("input_method");
			IBinder localIBinder = this.dialog.mobileInput.getWindowToken();
			localInputMethodManager.hideSoftInputFromWindow(localIBinder, 0);
		}
		// The spinner must have a selection, since getSelectedItem is used without a null check.
		String str = this.dialog.countryCodeSpinner.getSelectedItem()
				.toString();
		Object localObject = this.dialog.mobileInput.getText().toString();
		// Input that PhoneUtil.isSameCountry accepts for this prefix is passed through
		// stripCountryCode first.
		if (PhoneUtil.isSameCountry(str, (String) localObject))
			localObject = PhoneUtil.stripCountryCode((String) localObject);
		MobileNumberDialogFragment localMobileNumberDialogFragment = this.dialog;
		// Every "+" is removed after joining, so a prefix "63" with input "12" gives "6312".
		String strippedMsisdn = (str + (String) localObject).replace("+", "");
		if (this.dialog.listener != null)
			this.dialog.listener.onMobileChanged(
					localMobileNumberDialogFragment, strippedMsisdn);
	}
}
