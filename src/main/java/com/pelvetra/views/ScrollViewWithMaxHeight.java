/*
 * ScrollView whose height is capped by a maximum read from attribute 0 of its styleable, or left
 * at -1, meaning no cap, when that attribute is absent. onMeasure takes the size from the parent's
 * height spec and clamps it to the maximum. It then measures with AT_MOST that height and also
 * writes the height into the layout params.
 */
package com.pelvetra.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.pelvetra.gero.R;

public class ScrollViewWithMaxHeight extends ScrollView {
	
	private int maxHeight;
	public static int UNSET_MAX_HEIGHT = -1;
	
	public ScrollViewWithMaxHeight(Context context) {
		super(context);
		maxHeight = UNSET_MAX_HEIGHT;
		init(context, null);
	}
	
	public ScrollViewWithMaxHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxHeight = UNSET_MAX_HEIGHT;
		init(context, attrs);
	}

	public ScrollViewWithMaxHeight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maxHeight = UNSET_MAX_HEIGHT;
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		TypedArray typedarray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ScrollViewWithMaxHeight, 0, 0);
        try
        {
            // getDimension returns the float default -1 when the attribute is absent, and the cast
            // keeps it -1, so the cap stays unset.
            setMaxHeight((int)typedarray.getDimension(0, UNSET_MAX_HEIGHT));
        }
        finally
        {
            typedarray.recycle();
        }
	}
	
	@Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
    {
        try {
            // Only the size is read, whatever the spec's mode; with a cap of 300, a size of 500
            // becomes 300 and a size of 200 stays 200.
            int lpHeight = MeasureSpec.getSize(heightMeasureSpec);

            int height = 0;

            // if maxHeight is unset, then do not check the max
            if (maxHeight == UNSET_MAX_HEIGHT) {
                height = lpHeight;
            } else {
                if (lpHeight <= maxHeight) {
                    height = lpHeight;
                } else {
                    height = maxHeight;
                }
            }

            // AT_MOST lets content shorter than the cap measure shorter.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            ViewGroup.LayoutParams lp = getLayoutParams();
            // If there are no layout params the exception is logged, but the spec has already been
            // replaced, so super still measures with the cap.
            lp.height = height;
        } catch (Exception e) {
            Log.e(".util.ScrollViewWithMaxHeight", "onMesure", e);
        } finally {
            // Running in finally guarantees super.onMeasure sets the measured dimensions even when
            // the block above throws.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Does not request a new layout; the value takes effect at the next measure.
     */
    public void setMaxHeight(int height)
    {
        maxHeight = height;
    }
	
}
