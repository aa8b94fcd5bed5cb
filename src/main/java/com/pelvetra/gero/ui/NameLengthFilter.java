package com.pelvetra.gero.ui;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter for NameDialogFragment that allows only letters, digits, '-', '.' and ' ' into the
 * name field.
 */
final class NameLengthFilter implements InputFilter {

	final NameDialogFragment fragment;
	
	NameLengthFilter(NameDialogFragment paramNameDialogFragment)
	{
		this.fragment = paramNameDialogFragment;
	}

	// Rejects the input if it holds anything but letters, digits, '-', '.' or ' '
	@Override
	public final CharSequence filter(CharSequence paramCharSequence, int paramInt1, int paramInt2, Spanned paramSpanned, int paramInt3, int paramInt4) {
		// Only the inserted range [start, end) of the source is checked, so existing text is never
		// rejected again.
		for (int i = paramInt1; i < paramInt2; i++) {
			// One bad character rejects the whole insertion: pasting "Ann!" adds nothing, while
			// "Ann-Marie" is kept as typed.
			if (!Character.isLetterOrDigit(paramCharSequence.charAt(i))
					&& paramCharSequence.charAt(i) != '-'
					&& paramCharSequence.charAt(i) != '.'
					&& paramCharSequence.charAt(i) != ' ')
				return "";
		}
		// Returning null tells InputFilter to keep the source unchanged.
		return null;
	}

}
