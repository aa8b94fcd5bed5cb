/*
 * On each scroll state change, compares the list's first visible position and its top offset with
 * those saved last time. Upward movement starts loading older messages and anything else starts a
 * refresh, and each choice is tracked.
 */
package com.pelvetra.gero.ui;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import com.pelvetra.gero.constants.TrackingConstants;

final class MessageScrollListener implements AbsListView.OnScrollListener {
	MessageScrollListener(MessageThreadFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState){
		final int firstVisible = fragment.threadList.getFirstVisiblePosition();
		final View firstChild = fragment.threadList.getChildAt(0);
		int top = 0;
		
		if (firstChild != null) {
			top = firstChild.getTop();
		}
		
		// Refresh is chosen when the first visible position grew, or stayed the same while its top
		// did not rise. For example, position 4 at top -10 followed by 4 at top -30 refreshes,
		// while 4 followed by 2 loads older.
		if (lastFirstVisible <= firstVisible && (lastFirstVisible != firstVisible || lastTop >= top)){
			fragment.startRefresh();
			fragment.trackEvent(TrackingConstants.EVENT_SCROLL_DOWN, TrackingConstants.CATEGORY_SCROLL_DOWN);
		}else {
			Log.d(".fragment.MessageThreadFragment", "reached top");
			fragment.startLoadOlder();
			fragment.trackEvent(TrackingConstants.EVENT_SCROLL_UP, TrackingConstants.CATEGORY_SCROLL_UP);
		}
		
		// Saved for the next state change; both start at 0.
		lastFirstVisible = firstVisible;
		lastTop = top;
	}
	
	private final MessageThreadFragment fragment;
	private int lastFirstVisible = 0;
	private int lastTop = 0;
}
