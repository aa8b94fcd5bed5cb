/*
 * Restricts name input to letters, digits, hyphen, dot and space.
 */
package com.pelvetra.gero.activity;

import android.text.InputFilter;
import android.text.Spanned;

final class NameInputFilter implements InputFilter {
	final AddEditContactActivity activity;

	NameInputFilter(AddEditContactActivity addeditcontactactivity) {
		activity = addeditcontactactivity;
	}

	public final CharSequence filter(CharSequence charsequence, int i, int j, Spanned spanned, int k, int l) {
		String result = null;
		// If any inserted character falls outside that set, returning "" rejects the whole
		// insertion, while null keeps it. For example, "Ann-Marie" passes but "Ann_Marie" is
		// dropped entirely.
		for (int i1 = i; i1 < j; i1++) {
			if (!Character.isLetterOrDigit(charsequence.charAt(i1)) && charsequence.charAt(i1) != '-' && charsequence.charAt(i1) != '.'
					&& charsequence.charAt(i1) != ' ') {

				result = "";
				break;
			}
		}

		return result;
	}

}
