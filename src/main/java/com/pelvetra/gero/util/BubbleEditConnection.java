/*
 * Wraps BubbleEditText's input connection so that a soft-keyboard delete on empty text is reported
 * to its BubbleEditListener and returns true without reaching the editor. Otherwise the call goes
 * to the wrapped connection.
 */
package com.pelvetra.gero.util;

import android.text.Editable;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

final class BubbleEditConnection extends InputConnectionWrapper {
	final BubbleEditText view;

	public BubbleEditConnection(BubbleEditText view, InputConnection target) {
		super(target, true);
		this.view = view;
	}

	@Override
	public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
		boolean val = true;
		Editable text = view.getText();
		if (text.length() == 0 && view.listener != null) {
			// report backspace on an empty field to the listener
			view.listener.onEmptyBackspace();
		} else {
			val = super.deleteSurroundingText(beforeLength, afterLength);
		}
		return val;
	}

}
