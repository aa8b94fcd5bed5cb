/*
 * Calls the paginated adapter's refresh whenever the observed data reports a change. Invalidation
 * keeps DataSetObserver's default handling.
 */
package com.widget.adapter;

import android.database.DataSetObserver;

final class PaginatedDataObserver extends DataSetObserver
{

	PaginatedDataObserver(PaginatedAdapter paginatedadapter)
	{
		super();
		adapter = paginatedadapter;
	}

	public final void onChanged()
	{
		super.onChanged();
		adapter.refresh();
	}

	final PaginatedAdapter adapter;
}
