/*
 * Drives the adapter's dateVisible flag from touches on the list. On each finger lift it cancels
 * the list's running idle timer, sets the flag, calls fadeViews and starts a fresh three-second
 * ResetTimer, so only the last lift's timer reaches onFinish.
 */
package com.pelvetra.gero.util;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;

import com.pelvetra.gero.adapter.MessageAdapter;

final class TouchTimerListener implements View.OnTouchListener {
	final ThreadListView listView;
	final MessageAdapter adapter;
	
	TouchTimerListener(ThreadListView listView, MessageAdapter adapter) {
		this.listView = listView;
		this.adapter = adapter;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// getActionMasked drops the pointer index bits, so a lift is seen whatever the pointer.
		if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
			if (listView.idleTimer != null) {
        		listView.idleTimer.cancel();
        	}
			adapter.dateVisible = true;
			adapter.fadeViews();
        	listView.idleTimer = new ResetTimer(this);
        	listView.idleTimer.start();
		}
		// Returning false leaves the event unconsumed, so the list still handles it.
		return false;
	}
}
