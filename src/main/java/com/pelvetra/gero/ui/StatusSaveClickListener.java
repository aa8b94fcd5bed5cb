/*
 * Save handler for the name dialog: it hides the keyboard and reports the name through
 * onStatusEdited only when the text passes a character check.
 */
package com.pelvetra.gero.ui;

import android.content.DialogInterface;

import java.util.regex.Pattern;

final class StatusSaveClickListener implements DialogInterface.OnClickListener {

	final NameDialogFragment fragment;
	
	StatusSaveClickListener(NameDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.hideKeyboard();
		// Pattern.matches needs the whole text to fit the character class, and the trailing * also
		// accepts empty text, so an empty name is reported.
		if (fragment.listener != null && Pattern.matches("[\ufffd \ufffd A-Z a-z\\d\\-.\\s]*$", fragment.nameInput.getText().toString())) {
			fragment.listener.onStatusEdited(fragment, fragment.nameInput.getText().toString());
		}
	}
	
}
