/*
 * Scroll listener attached to the main contacts list; both callbacks have empty bodies, so scroll
 * events cause no action.
 */
package com.pelvetra.gero.ui;

import android.widget.AbsListView;

final class ContactsScrollListener implements AbsListView.OnScrollListener {
	final ContactsFragment fragment;
	
	ContactsScrollListener(ContactsFragment contactsfragment) {
		fragment = contactsfragment;
	}
	
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {}

}
