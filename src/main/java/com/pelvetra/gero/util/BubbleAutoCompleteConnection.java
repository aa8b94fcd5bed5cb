/*
 * Wraps the text view's input connection so that a soft-keyboard delete on an empty field goes to
 * the view's BubbleEventListener instead of the editor. Every other call goes through to the
 * wrapped connection.
 */
package com.pelvetra.gero.util;

import android.text.Editable;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

final class BubbleAutoCompleteConnection extends InputConnectionWrapper {
	final BubbleAutoCompleteTextView view;

	public BubbleAutoCompleteConnection(BubbleAutoCompleteTextView view, InputConnection target) {
		// Passing true makes the wrapper mutable, so setTarget can later replace its target
		// connection.
		super(target, true);
		this.view = view;
	}

	@Override
	public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
		Editable text = view.getText();
		if (text.length() == 0 && view.listener != null) {
			// swallow backspace on an empty field while a listener is set, and report it
			view.listener.onBubbleAutoCompleteDeleteEmpty();
			return true;
		} else {
			return super.deleteSurroundingText(beforeLength, afterLength);
		}
	}

}
