/*
 * Small replacement for the old StickyListHeaders package, which no registry serves as a jar:
 * an adapter that also gives each item a section (header id) and the header view for it.
 */
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
	View getHeaderView(int position, View convertView, ViewGroup parent);

	long getHeaderId(int position);
}
