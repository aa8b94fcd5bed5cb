/*
 * Small replacement for RowLayout, which no registry serves as a jar: places its children left
 * to right and starts a new row when the next child does not fit, with spacing pixels between
 * children and between rows. Each row is kept as an OffsetCalculator: start and end are its
 * child indexes, extent its width and extraOffset its height.
 */
package com.sybelio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RowLayout extends ViewGroup {

	private static final float SPACING_DP = 4f;

	int spacing;
	private final ArrayList<OffsetCalculator> rows = new ArrayList<OffsetCalculator>();

	public RowLayout(Context context) {
		super(context);
		init(context);
	}

	public RowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		spacing = (int) (SPACING_DP * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = Integer.MAX_VALUE;
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
			maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		rows.clear();
		int rowStart = 0;
		int rowWidth = 0;
		int rowHeight = 0;
		int rowChildren = 0;
		int widest = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			measureChild(child, widthMeasureSpec, childHeightSpec);
			int width = child.getMeasuredWidth();
			if (rowChildren > 0 && rowWidth + spacing + width > maxWidth) {
				addRow(rowStart, i, rowWidth, rowHeight);
				widest = Math.max(widest, rowWidth);
				rowStart = i;
				rowWidth = 0;
				rowHeight = 0;
				rowChildren = 0;
			}
			rowWidth = rowChildren == 0 ? width : rowWidth + spacing + width;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			rowChildren++;
		}
		if (rowChildren > 0) {
			addRow(rowStart, count, rowWidth, rowHeight);
			widest = Math.max(widest, rowWidth);
		}

		// offsetOf adds spacing after every row, so the last row's spacing is taken off again.
		int height = 0;
		for (OffsetCalculator row : rows)
			height = row.offsetOf(height);
		if (height > 0)
			height -= spacing;

		setMeasuredDimension(
				resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	private void addRow(int start, int end, int width, int height) {
		OffsetCalculator row = new OffsetCalculator(this, start, end);
		row.extent = width;
		row.extraOffset = height;
		rows.add(row);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = getPaddingTop();
		for (OffsetCalculator row : rows) {
			int left = getPaddingLeft();
			for (int i = row.start; i < row.end && i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == GONE)
					continue;
				int width = child.getMeasuredWidth();
				child.layout(left, top, left + width, top + child.getMeasuredHeight());
				left += width + spacing;
			}
			top = row.offsetOf(top);
		}
	}
}
