package com.pelvetra.views;

import com.loopj.android.image.c;
import com.loopj.android.image.d;

/**
 * Pairs a load task with the cache key of the grid it fills.
 */
class ImageLoadRequest extends d {
	c imageLoader;
	Integer key;
	
	public ImageLoadRequest(c loader, Integer keyVal) {
		imageLoader = loader;
		key = keyVal;
	}
}
