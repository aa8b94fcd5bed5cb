package com.pelvetra.gero.activity;

import android.view.View;

final class ActionPanelClickListener implements View.OnClickListener {
	final ProfileFragmentHolder parent;

	ActionPanelClickListener(ProfileFragmentHolder parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(final View v) {
		// Every click expands the pane fully; the clicked view is ignored.
		parent.host.pane.showFullPane();
	}
}
