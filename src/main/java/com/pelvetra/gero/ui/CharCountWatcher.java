/*
 * Keeps the status dialog's counter showing how many of 200 characters remain; only
 * afterTextChanged does any work.
 */
package com.pelvetra.gero.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class CharCountWatcher implements TextWatcher {

	final EditStatusFragment fragment;
	
	CharCountWatcher(EditStatusFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void afterTextChanged(Editable editable) {
		// Runs after every edit, including setText, so with 15 characters typed the counter reads
		// 185.
		fragment.charCountView.setText(Integer.toString(200 - editable.length()));
	}

	@Override
	public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence text, int start, int before, int count) {
	}
}
