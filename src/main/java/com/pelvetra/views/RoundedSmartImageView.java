/*
 * Image view that draws its loaded image clipped to a rounded rectangle. The corner radius comes
 * from attribute 0 of its styleable, and is 0, giving square corners, when that attribute is
 * absent. Each draw stacks two canvas layers over the image's on-screen bounds.
 */
package com.pelvetra.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.pelvetra.gero.R;
import com.loopj.android.image.SmartImageView;

public class RoundedSmartImageView extends SmartImageView {
	private Paint shapePaint;
    private Paint maskPaint;
    private RectF bounds;
    private float radius;
		
	public RoundedSmartImageView(Context context) {
		super(context);
		initialize(context, null);
	}
	
	public RoundedSmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public RoundedSmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}
	
	private void initialize(Context context, AttributeSet attrs) {
		radius = 0.0F;
		maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        // Paint flag 1 is ANTI_ALIAS_FLAG, which smooths the curved edges of the mask.
        shapePaint = new Paint(1);
        bounds = new RectF();
        TypedArray typedarray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundedSmartImageView, 0, 0);
        try {
        	setRadius((float)typedarray.getDimension(0, 0.0F));
        }
        finally {
        	typedarray.recycle();
        }
	}
	
	private void setRadius(float f) {
        radius = f;
    }
	
	@Override
	public void onDraw(Canvas canvas)
    {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return;
        
        // The drawable's bounds are mapped through the image matrix and shifted by padding so the
        // mask matches where the image is drawn; with no drawable nothing is drawn.
        bounds.set(drawable.getBounds());
        getImageMatrix().mapRect(bounds);
        
        bounds.offset(getPaddingLeft(), getPaddingTop());
        
        // These five flags add up to 31, the same value given to the second layer.
        int count = canvas.saveLayer(bounds, null, Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.drawRoundRect(bounds, radius, radius, shapePaint);
        // Restoring this layer applies maskPaint's SRC_IN, keeping the image drawn by super.onDraw
        // only inside the round rect; restoreToCount then composites both layers.
        canvas.saveLayer(bounds, maskPaint, 31);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
