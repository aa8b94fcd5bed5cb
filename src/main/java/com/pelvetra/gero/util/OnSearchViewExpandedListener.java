package com.pelvetra.gero.util;

/**
 * Called before CTMSearchView runs its own expand handling.
 */
public interface OnSearchViewExpandedListener {
	public void onExpanded();
}
