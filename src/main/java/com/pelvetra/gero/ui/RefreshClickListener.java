/*
 * Click handler that starts loading older messages. It then tracks a load-older click under the
 * load-messages category.
 */
package com.pelvetra.gero.ui;

import android.view.View;

import com.pelvetra.gero.constants.TrackingConstants;

final class RefreshClickListener implements View.OnClickListener {
	RefreshClickListener(MessageThreadFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View view){
		fragment.startLoadOlder();
		fragment.trackEvent(TrackingConstants.EVENT_LOAD_OLDER_CLICK, TrackingConstants.CATEGORY_LOAD_MESSAGES);
	}
	
	private final MessageThreadFragment fragment;
}
