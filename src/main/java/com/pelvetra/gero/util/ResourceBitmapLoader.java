/*
 * Supplies a SmartImage from a packaged resource: getBitmap decodes the stored resource id with
 * the given context's resources, returning null if decoding fails.
 */
package com.pelvetra.gero.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.loopj.android.image.SmartImage;

public final class ResourceBitmapLoader implements SmartImage {
	int resourceId;
	
	public ResourceBitmapLoader(int resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public final Bitmap getBitmap(Context ctx) {
		return BitmapFactory.decodeResource(ctx.getResources(), resourceId);
	}
}
