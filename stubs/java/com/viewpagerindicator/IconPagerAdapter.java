/*
 * Small replacement for ViewPagerIndicator, which no registry serves as a jar: marks a pager
 * adapter for an indicator. No icon indicator is used, so only the page count is asked for.
 */
package com.viewpagerindicator;

public interface IconPagerAdapter {
	int getCount();
}
