/*
 * Small replacement for smart-image-view, which no registry serves as a jar: a source of one
 * bitmap, loaded off the UI thread by SmartImageTask.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
	Bitmap getBitmap(Context context);
}
