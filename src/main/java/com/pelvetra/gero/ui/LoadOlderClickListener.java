/*
 * Click handler that starts a refresh of the thread. It then records a refresh-click tracking
 * event under the load-messages category.
 */
package com.pelvetra.gero.ui;

import android.view.View;

import com.pelvetra.gero.constants.TrackingConstants;

final class LoadOlderClickListener implements View.OnClickListener {
	LoadOlderClickListener(MessageThreadFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View view){
		fragment.startRefresh();
		fragment.trackEvent(TrackingConstants.EVENT_REFRESH_CLICK, TrackingConstants.CATEGORY_LOAD_MESSAGES);
	}
	
	private final MessageThreadFragment fragment;
}
