/*
 * Empties the two shared StringCache maps and redraws the conversations list when content data
 * changes. DataChangeObserver posts it on the UI thread. It does nothing until the fragment has a
 * conversation adapter.
 */
package com.pelvetra.gero.ui;

import com.pelvetra.gero.util.StringCache;

import java.util.HashMap;

final class ClearCacheRunnable implements Runnable {

	final DataChangeObserver observer;
	
	ClearCacheRunnable(DataChangeObserver paramDataChangeObserver)
	{
		this.observer = paramDataChangeObserver;
	}

	@Override
	public final void run() {
		// Without an adapter there are no rows to redraw, so the caches stay as they are.
		if (observer.fragment.conversationAdapter != null) {
			// Each map is created on first use and cleared after that, so readers never see a null
			// map once this has run.
			if (StringCache.stringMap == null)
				StringCache.stringMap = new HashMap<Long, String>();
			else
				StringCache.stringMap.clear();
			if (StringCache.arrayMap == null)
				StringCache.arrayMap = new HashMap<Long, String[]>();
			else
				StringCache.arrayMap.clear();
			// Redrawing after both maps are empty makes the rows rebuild their cached strings from
			// current data.
			observer.fragment.conversationAdapter.notifyDataSetChanged();
		}
	}

}
