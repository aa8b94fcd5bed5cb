package com.pelvetra.gero.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelvetra.gero.R;

/**
 * ImageView that clips bitmap drawables to rounded corners.
 */
public class RoundedImageView extends ImageView {

	private float cornerRadius;

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundedSmartImageView);
		if (typedArray != null) {
			// Radius comes from the radius attribute; a missing value means 0, which draws unclipped.
			cornerRadius = typedArray.getDimension(R.styleable.RoundedSmartImageView_radius,
					0);
			typedArray.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable rectMask = getDrawable();
		// Non-bitmap drawables and a radius of 0 or below (or NaN) draw normally.
		if (!(rectMask instanceof BitmapDrawable) || !(cornerRadius > 0)) {
			super.onDraw(canvas);
			return;
		}

		Paint paint = ((BitmapDrawable) rectMask).getPaint();
		Rect rect = rectMask.getBounds();

		RectF viewRect = new RectF(rect);
		// The rect follows the image matrix, so corners match the scaled image.
		getImageMatrix().mapRect(viewRect);
		viewRect.offset(getPaddingLeft(), getPaddingTop());
		// The offscreen layer gives SRC_IN a destination holding only the rounded rect.
		int saveCount = canvas.saveLayer(viewRect, null, Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFF000000);
		canvas.drawRoundRect(viewRect, cornerRadius, cornerRadius, paint);

		Xfermode xfermode = paint.getXfermode();
		// draw the image only inside the rounded rect
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		super.onDraw(canvas);
		// The paint belongs to the BitmapDrawable and is reused later, so its mode is restored.
		paint.setXfermode(xfermode);
		canvas.restoreToCount(saveCount);
	}

	public void setCornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius;
	}
}
