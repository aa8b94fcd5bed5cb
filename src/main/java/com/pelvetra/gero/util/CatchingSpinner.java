package com.pelvetra.gero.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The country code Spinner of the mobile number dialog (layout fragment_edit_msisdn).
 */
public class CatchingSpinner extends Spinner {

	public CatchingSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
