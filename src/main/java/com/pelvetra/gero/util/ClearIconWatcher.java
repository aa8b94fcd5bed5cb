/*
 * Keeps a ClearableEditText's clear icon in step with its text by passing
 * ClearableEditText.hasText of the new text to setClearIconVisible on each change.
 */
package com.pelvetra.gero.util;

import android.text.Editable;
import android.text.TextWatcher;

final class ClearIconWatcher implements TextWatcher {
	final ClearableEditText editText;
	
	ClearIconWatcher(ClearableEditText editText) {
		this.editText = editText;
	}
	
	@Override
	public final void afterTextChanged(Editable s) {}
	
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// Changes made while the field is unfocused leave the icon as it was.
		if (editText.isFocused()) {
			editText.setClearIconVisible(ClearableEditText.hasText(s));
		}
	}
}
