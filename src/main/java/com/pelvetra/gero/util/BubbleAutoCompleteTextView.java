/*
 * Autocomplete field that reports Backspace on empty text, and Enter, to a BubbleEventListener
 * while one is set. Hardware keys arrive in onKeyDown. Soft-keyboard deletes arrive through the
 * BubbleAutoCompleteConnection built in onCreateInputConnection, which reads the same listener
 * field.
 */
package com.pelvetra.gero.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts.People;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AutoCompleteTextView;

public class BubbleAutoCompleteTextView extends AutoCompleteTextView {

	private boolean inputDisabled;
	/**
	 * Package-private so BubbleAutoCompleteConnection can read it; when it is null, every key goes
	 * to the base view.
	 */
	BubbleEventListener listener;

	/**
	 * Told of Backspace on an empty field and of Enter.
	 */
	public interface BubbleEventListener {
		void onBubbleAutoCompleteDeleteEmpty();

		void onBubbleAutoCompleteEnterPressed();
	}
	
	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		// Expects each adapter item to be a Cursor row with the People name and number columns;
		// for example, name "Front desk" and number "100" give "Front desk <100>".
		Cursor cursor = (Cursor) selectedItem;
        String name = cursor.getString(cursor.getColumnIndex(People.NAME));
        String number = cursor.getString(cursor.getColumnIndex(People.NUMBER));
		return name+" <"+number+">";
	}

	@Override
	public void onFilterComplete(int count) {
		try {
			super.onFilterComplete(count);
		} catch (Exception ex) {
		}
	}
	
	public BubbleAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setInputDisabled(boolean b) {
		this.inputDisabled = b;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			// Backspace on empty text is consumed only while a listener is set, and reported to
			// it.
			if (getText().length() == 0 && listener != null) {
				listener.onBubbleAutoCompleteDeleteEmpty();
				return true;
			}
		}
		// Enter is consumed whenever a listener is set, so the base view never acts on it.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (listener != null) {
				listener.onBubbleAutoCompleteEnterPressed();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return new BubbleAutoCompleteConnection(this, super.onCreateInputConnection(outAttrs));
	}

	public void setListener(BubbleEventListener listener) {
		this.listener = listener;
	}
}
