/*
 * EditText that reports Backspace on empty text to a BubbleEditListener. Key events are handled in
 * onKeyDown, and soft-keyboard deletes go through BubbleEditConnection.
 */
package com.pelvetra.gero.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class BubbleEditText extends EditText {

	private boolean inputDisabled;
	/**
	 * Package-private so BubbleEditConnection reads the same listener; when it is null, both
	 * Backspace and Enter go to the base EditText.
	 */
	BubbleEditListener listener;
	
	public BubbleEditText(Context context) {
		super(context);
	}
	
	public BubbleEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setInputDisabled(boolean b) {
		this.inputDisabled = b;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean val = true;
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			if (getText().length() == 0 && listener != null) {
				listener.onEmptyBackspace();
				return val;
			}
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (listener != null) {
				return val;
			}
		}
		val = super.onKeyDown(keyCode, event);
		return val;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return new BubbleEditConnection(this, super.onCreateInputConnection(outAttrs));
	}

	public void setListener(BubbleEditListener listener) {
		this.listener = listener;
	}
}
