package com.pelvetra.gero.adapter;

import android.widget.TextView;

/**
 * Tag of a ContactCursorAdapter section header view.
 */
final class HeaderHolder {
	TextView headerText;

	final ContactCursorAdapter adapter;

	HeaderHolder(final ContactCursorAdapter adapter) {
		this.adapter = adapter;
	}
}
