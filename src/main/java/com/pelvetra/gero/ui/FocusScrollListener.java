/*
 * When the compose field gains focus, jumps the thread list to its last item and hides the ad.
 * Losing focus changes nothing.
 */
package com.pelvetra.gero.ui;

import android.view.View;

final class FocusScrollListener implements View.OnFocusChangeListener {
	FocusScrollListener(MessageThreadFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void onFocusChange(View view, boolean hasFocus){
		if (hasFocus){
			fragment.threadList.setSelection(fragment.listAdapter.getCount());
			fragment.setAdVisible(false);
		}
	}
	
	private final MessageThreadFragment fragment;
}
