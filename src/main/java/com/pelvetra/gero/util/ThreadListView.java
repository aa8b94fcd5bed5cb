/*
 * Message list that sets its adapter's dateVisible flag on touch releases and scrolls, and lets a
 * three-second idle timer clear it. Touches and scrolls both cancel and replace the shared
 * idleTimer field, so only the latest countdown runs. setMessageAdapter must run before the first
 * touch release, because messageAdapter is used here without a null check.
 */
package com.pelvetra.gero.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.pelvetra.gero.adapter.MessageAdapter;

public class ThreadListView extends ListView {

	CountDownTimer idleTimer;
	MessageAdapter messageAdapter;
	
	public ThreadListView(Context context) {
		super(context);
	}
	
	public ThreadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ThreadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_UP:
                if (idleTimer != null) {
                	idleTimer.cancel();
                }
                messageAdapter.dateVisible = true;
                messageAdapter.fadeViews();
                idleTimer = new ThreadIdleTimer(this);
                idleTimer.start();
            	break;
        }
		// Returns the base result, so watching for releases here never takes the gesture from the
		// children.
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Selecting position getCount() moves the list to its end, so the last rows stay visible
		// after a resize.
		setSelection(getCount());
	}

	public void setMessageAdapter(MessageAdapter messageAdapter) {
		this.messageAdapter = messageAdapter;
		this.setOnTouchListener(new TouchTimerListener(this, messageAdapter));
		this.setOnScrollListener(new ScrollStateListener(this, messageAdapter));
	}
}
