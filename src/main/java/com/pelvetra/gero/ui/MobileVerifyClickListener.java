/*
 * Click handler that MobileDialogShowListener puts on the Verify button in the initial flow.
 * Because it replaces the button's View listener, the dialog stays open while the host checks the
 * number. It builds the full number from the spinner prefix and the typed digits and reports it
 * through onMobileChanged.
 */
package com.pelvetra.gero.ui;

import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelvetra.gero.util.PhoneUtil;

final class MobileVerifyClickListener implements
		View.OnClickListener {
	final MobileDialogShowListener showListener;

	MobileVerifyClickListener(
			MobileDialogShowListener paramMobileDialogShowListener) {
		this.showListener = paramMobileDialogShowListener;
	}

	public final void onClick(View paramView) {
		if (this.showListener.dialog.getActivity() != null) {
			InputMethodManager localInputMethodManager = (InputMethodManager) this.showListener.dialog
					.getActivity().getSystemService("input_method");
			IBinder localIBinder = this.showListener.dialog.mobileInput
					.getWindowToken();
			localInputMethodManager.hideSoftInputFromWindow(localIBinder, 0);
		}
		// The spinner must have a selection, since toString is called on it directly.
		String str = this.showListener.dialog.countryCodeSpinner
				.getSelectedItem().toString();
		Object localObject = this.showListener.dialog.mobileInput.getText()
				.toString();
		// When PhoneUtil.isSameCountry accepts the prefix and input, the input first goes through
		// stripCountryCode.
		if (PhoneUtil.isSameCountry(str, (String) localObject))
			localObject = PhoneUtil.stripCountryCode((String) localObject);
		MobileNumberDialogFragment localMobileNumberDialogFragment = this.showListener.dialog;
		// The prefix goes in front and every "+" is removed, so a prefix "63" with input "12"
		// gives "6312".
		String strippedMsisdn = (str + (String) localObject).replace("+", "");
		// Because the dialog is not dismissed here, the host gets the fragment and can show
		// progress or close it itself.
		if (this.showListener.dialog.listener != null)
			this.showListener.dialog.listener.onMobileChanged(
					localMobileNumberDialogFragment, strippedMsisdn);
	}
}
