/*
 * Scroll listener that acts only on scroll state 1. It cancels the list's running idle timer, sets
 * the adapter's dateVisible flag, calls fadeViews and starts a new ScrollIdleTimer stored in the
 * list's idleTimer field.
 */
package com.pelvetra.gero.util;

import android.widget.AbsListView;

import com.pelvetra.gero.adapter.MessageAdapter;

final class ScrollStateListener
	implements AbsListView.OnScrollListener
{
    final ThreadListView listView;
    final MessageAdapter adapter;

	ScrollStateListener(ThreadListView listView, MessageAdapter adapter) {
		this.listView = listView;
		this.adapter = adapter;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case 1:
                // Cancelling first keeps only one countdown alive, so dateVisible stays true until
                // three seconds after the latest such state change; other states leave the timer
                // alone.
                if (listView.idleTimer != null)
                    listView.idleTimer.cancel();
                adapter.dateVisible = true;
                adapter.fadeViews();
                listView.idleTimer = new ScrollIdleTimer(this);
                listView.idleTimer.start();
                break;

            default:
                break;
        }
	}
}
