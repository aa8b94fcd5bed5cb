package com.pelvetra.gero.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the clear icon in step with typed text.
 */
final class ClearableTextWatcher implements TextWatcher {

	final ClearableEditText clearableEditText;
	
	ClearableTextWatcher(ClearableEditText editText) {
		this.clearableEditText = editText;
	}
	
	@Override
	public final void afterTextChanged(final Editable s) {
	}

	@Override
	public final void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {

	}

	@Override
	public final void onTextChanged(final CharSequence s, final int start,
			final int before, final int count) {
		// Unfocused changes leave the icon hidden, matching onFocusChange.
		if (clearableEditText.isFocused()) {
			clearableEditText.setClearIconVisible(ClearableEditText.hasText(s));
		}
	}
}
