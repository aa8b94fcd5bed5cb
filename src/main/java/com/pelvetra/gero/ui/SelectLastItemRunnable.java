/*
 * Jumps the thread list to the position equal to the adapter's item count, which is the end of the
 * list.
 */
package com.pelvetra.gero.ui;

final class SelectLastItemRunnable implements Runnable {
	SelectLastItemRunnable(MessageThreadFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void run(){
		fragment.threadList.setSelection(fragment.listAdapter.getCount());
	}
	
	private final MessageThreadFragment fragment;
}
