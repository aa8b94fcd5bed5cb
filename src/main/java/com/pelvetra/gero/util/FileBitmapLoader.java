package com.pelvetra.gero.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.loopj.android.image.g;

public final class FileBitmapLoader extends g {
	
	public FileBitmapLoader(String path) {
		super(path);
	}
	
	@Override
	protected final Bitmap a(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// ARGB_8888 keeps an alpha channel at four bytes per pixel. decodeFile returns null for an
		// unreadable file.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap loadBitmap = BitmapFactory.decodeFile(path, options);
		
		return loadBitmap;
	}
}
