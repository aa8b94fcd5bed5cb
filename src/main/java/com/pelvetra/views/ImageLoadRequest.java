/*
 * Completion handler base holding the task that loads an image and the cache key of its result.
 */
package com.pelvetra.views;

import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageTask.OnCompleteHandler;

class ImageLoadRequest extends OnCompleteHandler {
	SmartImageTask imageLoader;
	Integer key;
	
	public ImageLoadRequest(SmartImageTask loader, Integer keyVal) {
		imageLoader = loader;
		key = keyVal;
	}
}
