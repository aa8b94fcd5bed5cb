/*
 * Runs on the UI thread, showing the contacts empty view when the contacts list has no items and
 * hiding it otherwise.
 */
package com.pelvetra.gero.ui;

import android.view.View;

final class EmptyStateUpdater implements Runnable {
	
	final EmptyStateObserver observer;
	
	EmptyStateUpdater(final EmptyStateObserver observer){
		this.observer = observer;
	}

	@Override
	public final void run() {

		if(observer.fragment.contactsList.getCount() > 0){
			observer.fragment.emptyContactsView.setVisibility(View.GONE);
		}
		else{
			observer.fragment.emptyContactsView.setVisibility(View.VISIBLE);
		}
	}

}
