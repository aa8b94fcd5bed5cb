/*
 * Widens the clicked view to its parent's width on the first click only.
 */
package com.pelvetra.gero.util;

import android.view.View;

final class SearchViewClickListener implements View.OnClickListener {
	final CTMSearchView searchView;
	private boolean widthApplied;
	
	SearchViewClickListener(CTMSearchView searchView) {
		this.searchView = searchView;
		widthApplied = false;
	}
	
	@Override
	public final void onClick(View v) {
		// The flag makes this a one-time change; -1 is the value of LayoutParams.MATCH_PARENT.
		if (!widthApplied) {
			widthApplied = true;
			// expand the clicked view to match its parent's width
			v.getLayoutParams().width = -1;
		}
	}
}
