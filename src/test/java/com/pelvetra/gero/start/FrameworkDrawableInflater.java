package com.pelvetra.gero.start;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for drawables named by class (the framework's progress drawables): on a device
 * the system class loader holds the framework, so a Resources made with it (appcompat's
 * TintResources) finds them; under Robolectric the framework lives in the sandbox's class loader,
 * which this takes instead.
 */
@Implements(DrawableInflater.class)
public class FrameworkDrawableInflater {

	@Implementation
	protected Drawable inflateFromClass(String className) throws Exception {
		return Class.forName(className, true, DrawableInflater.class.getClassLoader()).asSubclass(Drawable.class)
				.getConstructor().newInstance();
	}
}
