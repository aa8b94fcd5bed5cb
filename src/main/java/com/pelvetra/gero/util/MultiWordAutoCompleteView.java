/*
 * An autocomplete field for lists joined by a separator. Suggestions are filtered on the text
 * after the last separator, and a picked suggestion is appended to the earlier entries, followed
 * by the separator. Gaining focus makes the field multi-line and adds a trailing separator; losing
 * focus strips trailing commas and whitespace and makes it single-line again.
 */
package com.pelvetra.gero.util;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class MultiWordAutoCompleteView extends AutoCompleteTextView {
    public MultiWordAutoCompleteView(final Context context) {
        super(context);
        setThreshold(0);
    }
 
    public MultiWordAutoCompleteView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setThreshold(0);
    }
 
	public MultiWordAutoCompleteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setThreshold(0);
	}
	
	private String previous = "";
	
	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		text = text.toString().trim();
		
		// With separator ", " and text "ann, bo", lastIndexOf gives 3, so previous is "ann,"
		// (index 0 to 4) and the filter runs on the text from index 4 on. If no separator is
		// found, lastIndexOf gives -1, so previous is empty and the whole text is filtered.
		previous = text.subSequence(0, text.toString().lastIndexOf(getSeperator())+1).toString();

		String filterText = text.subSequence(text.toString().lastIndexOf(getSeperator())+1, text.length()).toString();
		
		// When nothing follows the last separator, no filtering runs and the suggestion list stays
		// as it was.
		if (!TextUtils.isEmpty(filterText)) {
			super.performFiltering(filterText, keyCode);
		}
	}

	@Override
	protected void replaceText(CharSequence text) {
		// The first entry gets no leading space. Later entries add back the space that previous
		// lost, so "ann," plus "bob" becomes "ann, bob, ".
		if (previous.length() == 0) {
			super.replaceText(previous+text+getSeperator());
		} else {
			super.replaceText(previous+" "+text+getSeperator());
		}
	}
	
	private String seperator = ", ";

	public String getSeperator() {
		return seperator;
	}

	public void setSeperator(String seperator) {
		this.seperator = seperator;
	}

	@Override
	public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		
		String currentText = super.getText().toString();

		if (focused) {
			setSingleLine(false);

			if (!currentText.equals("")) {
				// The separator is added on focus so that whatever is typed next starts a new
				// entry.
				super.replaceText(currentText + getSeperator());
			}
		} else {
			//call this to strip all trailing portions of the given regex which are in the seperator
			super.replaceText(currentText.replaceFirst("\\s*(,\\s*)*$", ""));

			setSingleLine(true);
		}
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
	
}
