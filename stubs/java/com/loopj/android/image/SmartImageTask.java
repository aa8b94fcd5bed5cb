/*
 * Small replacement for smart-image-view, which no registry serves as a jar: loads one
 * SmartImage on the thread that runs it and posts the bitmap (null on failure) to the
 * OnCompleteHandler, which runs onComplete on the thread that created it.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

public class SmartImageTask implements Runnable {

	private static final int BITMAP_READY = 0;

	private final Context context;
	private final SmartImage image;
	private OnCompleteHandler onCompleteHandler;

	public static class OnCompleteHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			onComplete((Bitmap) msg.obj);
		}

		public void onComplete(Bitmap bitmap) {
		}
	}

	public interface OnCompleteListener {
		void onComplete(Bitmap bitmap);
	}

	public SmartImageTask(Context context, SmartImage image) {
		this.context = context;
		this.image = image;
	}

	public void setOnCompleteHandler(OnCompleteHandler handler) {
		onCompleteHandler = handler;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		if (image != null)
			bitmap = image.getBitmap(context);
		if (onCompleteHandler != null)
			onCompleteHandler.sendMessage(onCompleteHandler.obtainMessage(BITMAP_READY, bitmap));
	}
}
