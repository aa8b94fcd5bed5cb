/*
 * Jumps the thread list to its last position, then smooth-scrolls there. It uses the list's own
 * count, which includes header and footer views.
 */
package com.pelvetra.gero.ui;

final class ScrollToBottomRunnable implements Runnable {
	ScrollToBottomRunnable(MessageThreadFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void run(){
		fragment.threadList.setSelection(fragment.threadList.getCount());
		fragment.threadList.smoothScrollToPosition(fragment.threadList.getCount());
	}
	
	private final MessageThreadFragment fragment;
}
