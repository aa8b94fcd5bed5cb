/*
 * Small replacement for android-segmented, which no registry serves as a jar: a horizontal
 * RadioGroup whose RadioButtons are drawn as the segments of one control (the checked segment
 * filled with the tint colour, the others outlined), without the radio circles.
 */
package info.hoang8f.android.segmented;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class SegmentedGroup extends RadioGroup {

	private static final int TINT_COLOR = 0xFF33B5E5;
	private static final int CHECKED_TEXT_COLOR = Color.WHITE;
	private static final float STROKE_DP = 1f;

	public SegmentedGroup(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateBackground();
	}

	public void updateBackground() {
		int stroke = Math.max(1, (int) (STROKE_DP * getResources().getDisplayMetrics().density));
		int[][] states = new int[][] { new int[] { android.R.attr.state_checked }, new int[0] };
		ColorStateList textColors = new ColorStateList(states, new int[] { CHECKED_TEXT_COLOR, TINT_COLOR });
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!(child instanceof RadioButton))
				continue;
			RadioButton button = (RadioButton) child;

			GradientDrawable checked = new GradientDrawable();
			checked.setColor(TINT_COLOR);
			checked.setStroke(stroke, TINT_COLOR);
			GradientDrawable unchecked = new GradientDrawable();
			unchecked.setColor(Color.TRANSPARENT);
			unchecked.setStroke(stroke, TINT_COLOR);
			StateListDrawable background = new StateListDrawable();
			background.addState(states[0], checked);
			background.addState(states[1], unchecked);

			button.setBackgroundDrawable(background);
			button.setButtonDrawable(null);
			button.setGravity(Gravity.CENTER);
			button.setTextColor(textColors);
		}
	}
}
