package com.pelvetra.gero.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelvetra.gero.R;

/**
 * Draws a silhouette of this view's own drawing cache in mShadowColor, 3px below the image, then
 * the image itself. onMeasure adds 5px in each direction to make room for it.
 */
public class ShadowImageView extends ImageView {
	private int mShadowColor = Color.parseColor("#000000");

	public ShadowImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ShadowImageView);
		// Index 0 is the first attribute of the ShadowImageView styleable. When set, it must hold a string
		// that Color.parseColor accepts, such as "#RRGGBB".
		String color = a.getString(0);
		if (color != null) {
			mShadowColor = Color.parseColor(color);
		}
		a.recycle();

	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		  Paint paint = new Paint();
		  paint.setAntiAlias(true);
		  paint.setColor(mShadowColor);
		  this.buildDrawingCache();
		  Bitmap bmp = this.getDrawingCache();
		  int[] offsetXY = new int[2];
		  if (bmp != null) {
		   // extractAlpha keeps only the alpha channel, so the shadow has the image's outline
		   // filled with the paint color.
		   Bitmap shadow = bmp.extractAlpha(paint, offsetXY);
		   canvas.drawBitmap(shadow, 0, 3, paint); // Shadow is done at 0,3 here to keep shadow always on the bottom
		  }  
		  // Drawn after the shadow so the image stays on top of it.
		  super.onDraw(canvas);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		  super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		  // Takes the larger of the measured size and the suggested minimum.
		  int w = getSuggestedMinimumWidth() < getMeasuredWidth() ? getMeasuredWidth() : getSuggestedMinimumWidth() ;
		  int h = getSuggestedMinimumHeight() < getMeasuredHeight() ? getMeasuredHeight() : getSuggestedMinimumHeight();
		  // Add 5 to both width and height to leave space for the shadow.
		  setMeasuredDimension(w+5, h+5);
	}

}
