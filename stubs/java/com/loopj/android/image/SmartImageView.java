/*
 * Small replacement for smart-image-view, which no registry serves as a jar: an ImageView that
 * shows a SmartImage loaded on threadPool. While it loads the view shows the loading resource;
 * if the load gives no bitmap it shows the fallback resource. Only the latest setImage call of a
 * view is applied, and setting an image directly drops a pending load, so recycled list rows do
 * not show an older row's image.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartImageView extends ImageView {

	private static final int LOADING_THREADS = 4;

	public static final ExecutorService threadPool = Executors.newFixedThreadPool(LOADING_THREADS);

	private SmartImageTask currentTask;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImage(SmartImage image) {
		setImage(image, null, null);
	}

	public void setImage(SmartImage image, Integer fallbackResource) {
		setImage(image, fallbackResource, fallbackResource);
	}

	public void setImage(SmartImage image, Integer fallbackResource, Integer loadingResource) {
		if (loadingResource != null)
			setImageResource(loadingResource.intValue());

		SmartImageTask task = new SmartImageTask(getContext(), image);
		task.setOnCompleteHandler(new ViewCompleteHandler(task, fallbackResource));
		currentTask = task;
		threadPool.execute(task);
	}

	@Override
	public void setImageResource(int resId) {
		currentTask = null;
		super.setImageResource(resId);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		currentTask = null;
		super.setImageDrawable(drawable);
	}

	private class ViewCompleteHandler extends SmartImageTask.OnCompleteHandler {
		private final SmartImageTask task;
		private final Integer fallbackResource;

		ViewCompleteHandler(SmartImageTask task, Integer fallbackResource) {
			this.task = task;
			this.fallbackResource = fallbackResource;
		}

		@Override
		public void onComplete(Bitmap bitmap) {
			if (task != currentTask)
				return;
			currentTask = null;
			if (bitmap != null)
				setImageBitmap(bitmap);
			else if (fallbackResource != null)
				setImageResource(fallbackResource.intValue());
		}
	}
}
