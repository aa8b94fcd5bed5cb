/*
 * Small replacement for the old StickyListHeaders package, which no registry serves as a jar.
 * A ListView that, given a StickyListHeadersAdapter, shows the adapter's header view above the
 * first item of each section (each row is the header and the item in one vertical layout), and,
 * while headers are sticky, draws the header of the topmost visible item's section over the top
 * of the list, pushed up by the next section's header. Item clicks get the adapter's own item
 * view, not the row around it.
 */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class StickyListHeadersListView extends ListView {

	private boolean areHeadersSticky = true;
	private AdapterWrapper wrapper;
	private View stickyHeader;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAreHeadersSticky(boolean areHeadersSticky) {
		this.areHeadersSticky = areHeadersSticky;
		invalidate();
	}

	public boolean getAreHeadersSticky() {
		return areHeadersSticky;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		stickyHeader = null;
		if (adapter instanceof StickyListHeadersAdapter) {
			wrapper = new AdapterWrapper(getContext(), (StickyListHeadersAdapter) adapter);
			super.setAdapter(wrapper);
		} else {
			wrapper = null;
			super.setAdapter(adapter);
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (view instanceof HeaderItemRow)
			view = ((HeaderItemRow) view).item;
		return super.performItemClick(view, position, id);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!areHeadersSticky || wrapper == null || getChildCount() == 0)
			return;

		// Adapter position of the first visible row; list header views come before position 0.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (first < 0 || first >= wrapper.getCount())
			return;
		View firstChild = getChildAt(0);
		if (firstChild.getTop() >= getPaddingTop() && wrapper.startsSection(first))
			return;

		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		stickyHeader = wrapper.delegate.getHeaderView(first, stickyHeader, this);
		if (stickyHeader == null)
			return;
		ViewGroup.LayoutParams params = stickyHeader.getLayoutParams();
		int heightSpec;
		if (params != null && params.height > 0)
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		else
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int height = stickyHeader.getMeasuredHeight();
		stickyHeader.layout(0, 0, width, height);

		// The next section's header pushes the sticky one up as it reaches it.
		int offset = 0;
		for (int i = 1; i < getChildCount() && first + i < wrapper.getCount(); i++) {
			if (wrapper.startsSection(first + i)) {
				int top = getChildAt(i).getTop() - getPaddingTop();
				if (top < height)
					offset = top - height;
				break;
			}
		}

		int saveCount = canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		canvas.clipRect(0, 0, width, height);
		stickyHeader.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	/**
	 * One list row: the section header (shown only on a section's first item) above the item.
	 */
	static class HeaderItemRow extends LinearLayout {
		View header;
		View item;

		HeaderItemRow(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		void update(View newHeader, View newItem) {
			if (newItem != item) {
				if (item != null)
					removeView(item);
				addView(newItem);
				item = newItem;
			}
			if (newHeader != null) {
				if (newHeader != header) {
					if (header != null)
						removeView(header);
					addView(newHeader, 0);
					header = newHeader;
				}
				header.setVisibility(VISIBLE);
			} else if (header != null) {
				header.setVisibility(GONE);
			}
		}
	}

	/**
	 * Passes everything to the app's adapter and wraps each item view in a HeaderItemRow.
	 */
	static class AdapterWrapper extends BaseAdapter implements SectionIndexer {
		final Context context;
		final StickyListHeadersAdapter delegate;

		AdapterWrapper(Context context, StickyListHeadersAdapter delegate) {
			this.context = context;
			this.delegate = delegate;
			delegate.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		boolean startsSection(int position) {
			return position == 0 || delegate.getHeaderId(position) != delegate.getHeaderId(position - 1);
		}

		@Override
		public int getCount() {
			return delegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return delegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return delegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return delegate.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return delegate.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return delegate.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return delegate.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return delegate.isEnabled(position);
		}

		@Override
		public boolean isEmpty() {
			return delegate.isEmpty();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HeaderItemRow row;
			if (convertView instanceof HeaderItemRow)
				row = (HeaderItemRow) convertView;
			else
				row = new HeaderItemRow(context);
			View item = delegate.getView(position, row.item, parent);
			View header = null;
			if (startsSection(position))
				header = delegate.getHeaderView(position, row.header, parent);
			row.update(header, item);
			return row;
		}

		@Override
		public Object[] getSections() {
			if (delegate instanceof SectionIndexer)
				return ((SectionIndexer) delegate).getSections();
			return null;
		}

		@Override
		public int getPositionForSection(int section) {
			if (delegate instanceof SectionIndexer)
				return ((SectionIndexer) delegate).getPositionForSection(section);
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			if (delegate instanceof SectionIndexer)
				return ((SectionIndexer) delegate).getSectionForPosition(position);
			return 0;
		}
	}
}
