/*
 * Reuses the WebImage loader for local files: getBitmapFromUrl treats its argument as a file path
 * and decodes it as ARGB_8888, giving null when decoding fails.
 */
package com.pelvetra.gero.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.loopj.android.image.WebImage;

public final class FileBitmapLoader extends WebImage {
	
	public FileBitmapLoader(String path) {
		super(path);
	}
	
	@Override
	protected final Bitmap getBitmapFromUrl(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap loadBitmap = BitmapFactory.decodeFile(path, options);
		
		return loadBitmap;
	}
}
