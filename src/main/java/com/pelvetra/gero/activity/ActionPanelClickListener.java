package com.pelvetra.gero.activity;

import android.view.View;

final class ActionPanelClickListener implements View.OnClickListener {
	final ConnectionStateTask parent;

	ActionPanelClickListener(ConnectionStateTask parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(final View v) {
		// Every click closes the connection crouton; the clicked view is ignored.
		parent.activity.connectionMonitor.hide();
	}
}
