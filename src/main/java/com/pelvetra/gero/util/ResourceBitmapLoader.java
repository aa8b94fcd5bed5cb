package com.pelvetra.gero.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.loopj.android.image.b_2;

public final class ResourceBitmapLoader implements b_2 {
	int resourceId;
	
	public ResourceBitmapLoader(int resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public final Bitmap a(Context ctx) {
		// The Context is supplied on each call and never stored.
		return BitmapFactory.decodeResource(ctx.getResources(), resourceId);
	}
}
