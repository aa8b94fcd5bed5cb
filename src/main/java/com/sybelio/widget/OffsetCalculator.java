/*
 * Shifts an offset by extraOffset plus the RowLayout's spacing when extraOffset is nonzero; for
 * example, 10 with extraOffset 5 and spacing 2 gives 17.
 */
package com.sybelio.widget;

final class OffsetCalculator
{

	OffsetCalculator(RowLayout rowlayout, int i, int j)
	{
		layout = rowlayout;
		start = i;
		end = j;
	}

	final int offsetOf(int i)
	{
		if (extraOffset != 0)
		{
			i += extraOffset;
			i += layout.spacing;
		}
		return i;
	}

	int extent;
	int extraOffset;
	final int start;
	final int end;
	final RowLayout layout;
}
