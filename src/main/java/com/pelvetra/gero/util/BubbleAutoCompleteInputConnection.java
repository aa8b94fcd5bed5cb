package com.pelvetra.gero.util;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * Mutable wrapper (true) that intercepts deletes from the input method for
 * BubbleAutoCompleteTextView.
 */
final class BubbleAutoCompleteInputConnection extends InputConnectionWrapper {

	final BubbleAutoCompleteTextView bubbleView;

	public BubbleAutoCompleteInputConnection(
			final BubbleAutoCompleteTextView view, final InputConnection inputConnection) {
		super(inputConnection, true);
		bubbleView = view;
	}

	@Override
	public final boolean deleteSurroundingText(final int beforeLength,
			final int afterLength) {
		// delete on empty text is consumed while a listener is attached
		if (bubbleView.getText().length() == 0 && bubbleView.listener != null) {
			return true;
		} else {
			return super.deleteSurroundingText(beforeLength, afterLength);
		}
	}

}
