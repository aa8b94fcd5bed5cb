package com.pelvetra.gero.util;

/**
 * Called before CTMSearchView runs its own collapse handling.
 */
public interface OnSearchViewCollapsedListener {
	public void onCollapsed();
}
