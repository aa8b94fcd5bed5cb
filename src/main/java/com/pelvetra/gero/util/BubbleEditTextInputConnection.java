package com.pelvetra.gero.util;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * Wrapper that forwards input-method deletes on empty text to onEmptyBackspace. Other deletes pass through
 * unchanged.
 */
final class BubbleEditTextInputConnection extends InputConnectionWrapper {

	final BubbleEditText bubbleEditText;

	public BubbleEditTextInputConnection(final BubbleEditText bubble,
			final InputConnection inputConnection) {
		super(inputConnection, true);
		bubbleEditText = bubble;
	}

	@Override
	public final boolean deleteSurroundingText(final int beforeLength,
			final int afterLength) {
		if (bubbleEditText.getText().length() == 0
				&& bubbleEditText.listener != null) {
			bubbleEditText.listener.onEmptyBackspace();
			return true;
		} else {
			return super.deleteSurroundingText(beforeLength, afterLength);
		}
	}
}
