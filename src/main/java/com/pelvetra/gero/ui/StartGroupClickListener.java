/*
 * Forwards a start-group click to the fragment's ConversationActionListener, and ignores it until
 * onAttach has set one.
 */
package com.pelvetra.gero.ui;

import android.view.View;

final class StartGroupClickListener implements View.OnClickListener {

	final ConversationsFragment fragment;

	StartGroupClickListener(final ConversationsFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		if(fragment.listener != null){
			fragment.listener.onStartGroup();
		}
	}

}
