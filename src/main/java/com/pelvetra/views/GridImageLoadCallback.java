/*
 * Completion handler for one grid cell's image load. It drops its task from the view's task list,
 * then puts the downloaded bitmap into its cell. If the bitmap is null, it logs the failure and
 * puts the placeholder into that cell instead. The key, grid size and position send the result to
 * the right layer of the right cached drawable.
 */
package com.pelvetra.views;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageTask.OnCompleteListener;

final class GridImageLoadCallback extends ImageLoadRequest {
	
	final GridSmartImageView view;
	final int gridSize;
	final int position;
	final Drawable placeholder;
	final OnCompleteListener sourceLoader;


	GridImageLoadCallback(GridSmartImageView smartimageview, SmartImageTask loader, Integer keyVal, int gridSize, int position, Drawable placeholder) {
		super(loader, keyVal);
		view = smartimageview;
		this.gridSize = gridSize;
		this.position = position;
		this.placeholder = placeholder;
		this.sourceLoader = null;
	}

	@Override
	public final void onComplete(Bitmap bitmap) {
		view.tasks.remove(imageLoader);
		if(bitmap != null)
			view.setCellBitmap(key, gridSize, position, bitmap);
        else {
        	Log.d("com.pelvetra.views.GridSmartImageView", "bitmap loading failed");
        	GridSmartImageView.applyPlaceholder(view, key, gridSize, position, placeholder);
        }
	
	}
}
