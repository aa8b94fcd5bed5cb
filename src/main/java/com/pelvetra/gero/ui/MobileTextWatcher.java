package com.pelvetra.gero.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * Watches the mobile number field and flips the dialog's buttons as the text changes. Text equal
 * to the stored number enables Unlink and disables Verify; any other text does the opposite.
 */
final class MobileTextWatcher implements TextWatcher {
	/**
	 * Holds the neutral (Unlink) button, given as the constructor's second button.
	 */
	final Button neutralButton;
	final Button positiveButton;
	final MobileDialogShowListener showListener;

	MobileTextWatcher(MobileDialogShowListener paramMobileDialogShowListener,
			Button paramButton1, Button paramButton2) {
		this.showListener = paramMobileDialogShowListener;
		this.positiveButton = paramButton1;
		this.neutralButton = paramButton2;
	}

	public void afterTextChanged(Editable paramEditable) {
		// The comparison ignores case. A null stored number never matches, so any text then
		// enables Verify, even an empty field.
		if (paramEditable.toString()
				.equalsIgnoreCase(this.showListener.dialog.currentMsisdn)) {
			this.positiveButton.setEnabled(false);
			this.neutralButton.setEnabled(true);
		} else {
			this.positiveButton.setEnabled(true);
			this.neutralButton.setEnabled(false);
		}
	}

	/**
	 * Only afterTextChanged is used; the other two callbacks are required by TextWatcher and do
	 * nothing.
	 */
	public void beforeTextChanged(CharSequence paramCharSequence,
			int paramInt1, int paramInt2, int paramInt3) {
	}

	public void onTextChanged(CharSequence paramCharSequence, int paramInt1,
			int paramInt2, int paramInt3) {
	}
}
