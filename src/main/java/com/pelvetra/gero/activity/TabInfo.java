/*
 * Tab record used as an action bar tab's tag; its args are always null.
 */
package com.pelvetra.gero.activity;

import android.os.Bundle;

final class TabInfo {
	final Bundle args;
	final MainPagerAdapter pager;
	final Class type;

	TabInfo(MainPagerAdapter mainpageradapter, Class class1) {
		pager = mainpageradapter;
		type = class1;
		args = null;
	}
}
