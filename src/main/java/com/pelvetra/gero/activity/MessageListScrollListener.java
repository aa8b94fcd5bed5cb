package com.pelvetra.gero.activity;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import com.pelvetra.gero.constants.TrackingConstants;

/**
 * When scrolling comes to rest, compares the list's top position with the stored one to choose
 * between loading newer and older messages.
 */
final class MessageListScrollListener implements AbsListView.OnScrollListener{
	
	final DeleteMessagesActivity activity;
	
	MessageListScrollListener(DeleteMessagesActivity activity)
	{
		this.activity = activity;
        this.firstVisiblePosition = 0;
        this.firstVisibleOffset = 0;
	}
	
	int firstVisiblePosition;
	int firstVisibleOffset;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			return;
		
		int currentFirstPosition = activity.listView.getFirstVisiblePosition();
		int currentOffset = 0;
		
		View topView = activity.listView.getChildAt(0);
		
		if(topView != null)
			currentOffset = topView.getTop();
		
		// True when the first visible row index grew, or the row is the same and its top moved
		// down. With the stored 0/0, first row 3 gives true, and row 0 at top -20 gives false.
		boolean reachedOldMessages = (firstVisiblePosition < currentFirstPosition || (firstVisiblePosition == currentFirstPosition && firstVisibleOffset < currentOffset));
		
		firstVisiblePosition = currentFirstPosition;
		firstVisibleOffset = currentOffset;
		
		// onScrollStateChanged fires for every state change (touch, fling, idle); only the idle
		// state is handled, so one gesture starts one load.
		if(reachedOldMessages){
			Log.d(".activity.DeleteMessagesActivity", "reached top");
			activity.loadNewerMessages();
			
			activity.trackEvent(TrackingConstants.messageThreadSwipeUpNewerEvent, TrackingConstants.swipeDownToLoadNewerLabel);
			
		}else{
			activity.loadOlderMessages();
			
			activity.trackEvent(TrackingConstants.messageThreadSwipeDownOlderEvent, TrackingConstants.swipeDownToLoadOlderLabel);
		}
	}

}
