/*
 * Sticky-header list whose onMeasure lets the base measure with an unspecified height. It then
 * replaces that height with an estimate from the laid-out children or, when none exist yet, from
 * freshly inflated row and header layouts.
 */
package com.pelvetra.gero.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pelvetra.gero.R;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

public class NoScrollListView extends StickyListHeadersListView {

	/**
	 * Padding plus header height from the last fallback estimate; written only in that branch.
	 */
	private int extraHeight = 0;

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
	}

	// measures the full height of all rows so the list itself never scrolls
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED));

		int measuredHeight = 0;
		int height = 0;

		View itemView = getChildAt(0);
		if (itemView != null) {
			measuredHeight += itemView.getHeight();
		}

		itemView = getChildAt(getChildCount() - 1);
		if (itemView != null) {
			// Every row after the first is taken to be as tall as the last child; for example, a
			// first child of 120 px, a last child of 80 px and 5 items give 120 + 80 * 4 = 440
			// before padding.
			measuredHeight += itemView.getHeight() * (getCount() - 1);
		}

		if (measuredHeight != 0) {
			height = measuredHeight + getListPaddingTop()
					+ getListPaddingBottom();
		} else if (getCount() > 0) {

			View listItem = View.inflate(getContext(), R.layout.item_contact,
					null);
			listItem.measure(listItem.getWidth(), listItem.getHeight());

			View headerView = View.inflate(getContext(),
					R.layout.listview_header_layout, null);
			headerView.measure(headerView.getWidth(), headerView.getHeight());

			int listPadding = getListPaddingTop() + getListPaddingBottom();
			int dividerHeight = 0;

			// Divider height counts as 0 and one header is added; for example, padding 16, header
			// 40, rows of 72 px and 3 items give 16 + 40 + 216 = 272, plus the fading edge.
			extraHeight = listPadding + dividerHeight
					+ headerView.getMeasuredHeight();
			height = extraHeight
					+ listItem.getMeasuredHeight()
					* getCount()
					+ getVerticalFadingEdgeLength();
		}

		// With no children and no items, both branches are skipped and the height is 0.
		setMeasuredDimension(getMeasuredWidth(), height);
	}

}
