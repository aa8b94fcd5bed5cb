/*
 * An autocomplete field that filters suggestions on the text after the last separator, but a
 * picked suggestion replaces the whole field, so earlier entries are dropped.
 */
package com.pelvetra.gero.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class SingleWordAutoCompleteView extends AutoCompleteTextView {
    public SingleWordAutoCompleteView(final Context context) {
        super(context);
        setThreshold(0);
    }
 
    public SingleWordAutoCompleteView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setThreshold(0);
    }
 
	public SingleWordAutoCompleteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setThreshold(0);
	}
	
	private String previous = "";
	
	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		text = text.toString().trim();
		
		// With separator ", " and text "ann, bo", previous becomes "ann," and the filter runs on
		// the text from index 4 on. With no separator, the whole text is filtered.
		previous = text.subSequence(0, text.toString().lastIndexOf(getSeperator())+1).toString();

		String filterText = text.subSequence(text.toString().lastIndexOf(getSeperator())+1, text.length()).toString();
		
		if (!TextUtils.isEmpty(filterText)) {
			super.performFiltering(filterText, keyCode);
		}
	}

	@Override
	protected void replaceText(CharSequence text) {
		// Both branches pass only the picked text, so the value of previous does not change the
		// result.
		if (previous.length() == 0) {
			super.replaceText(text);
		} else {
			super.replaceText(text);
		}
	}
	
	/**
	 * The separator only controls where the text is split for filtering.
	 */
	private String seperator = ", ";

	public String getSeperator() {
		return seperator;
	}

	public void setSeperator(String seperator) {
		this.seperator = seperator;
	}
	
}
