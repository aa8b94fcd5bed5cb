package com.pelvetra.gero.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;

/**
 * EditText with clear text icon
 * 
 */
public class ClearableEditText extends EditText implements
		OnFocusChangeListener, OnTouchListener {

	// icon to show when there is text
	private Drawable clearIcon;
	// listener available from outside the class
	private Marker listener;
	// declared listeners will be called inside the class
	private OnFocusChangeListener focusListener;
	/**
	 * Listeners set from outside are stored here and called after this view's own handling.
	 */
	private OnTouchListener touchListener;

	public ClearableEditText(Context context) {
		super(context);
		initView();
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * initialize view & events
	 */
	private void initView() {
		// set icon
		clearIcon = getCompoundDrawables()[2];
		// The right compound drawable from XML is used if present; otherwise a platform icon is
		// used.
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(
					android.R.drawable.presence_offline);
		}
		// Bounds are required because setCompoundDrawables draws with the bounds it is given.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
				clearIcon.getIntrinsicHeight());

		// hiding icon by default
		setClearIconVisible(false);
		// handle touch and focus within this class
		super.setOnTouchListener(this);
		// Registering through super stops the overrides below from capturing this view itself.
		super.setOnFocusChangeListener(this);
		addTextChangedListener(new ClearIconWatcher(this));
	}

	/**
	 * If text is non null non empty
	 */
	public static boolean hasText(CharSequence text) {
		return !(text == null || text.length() == 0);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			setClearIconVisible(hasText(getText()));
		} else {
			setClearIconVisible(false);
		}
		if (focusListener != null) {
			// call listener here
			focusListener.onFocusChange(view, hasFocus);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The right slot is filled only while the icon is visible, so taps act only then.
		if (getCompoundDrawables()[2] != null) {
			// The hit strip starts at width minus right padding minus icon width. For example, 400
			// − 10 − 32 means taps past x=358 count.
			if (event.getX() > (getWidth() - getPaddingRight() - clearIcon
					.getIntrinsicWidth())) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					this.setText("");
				}
				// Every event in the strip is consumed, so the outer touch listener never sees it.
				// Text clears only on ACTION_UP.
				return true;
			}
		}
		if (touchListener != null) {
			// if not clicking cancel icon, call listener
			return touchListener.onTouch(view, event);
		}
		return false;
	}

	/**
	 * show/hide clear text icon
	 * 
	 * @param visible
	 */
	protected void setClearIconVisible(boolean visible) {
		// Only the right slot changes; the left, top and bottom drawables are kept.
		Drawable x = (visible ? clearIcon : null);
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], x, getCompoundDrawables()[3]);
	}

	public void setListener(Marker listener) {
		this.listener = listener;
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener f) {
		// Stored rather than registered; onFocusChange and onTouch forward to it.
		focusListener = f;
	}

	@Override
	public void setOnTouchListener(OnTouchListener t) {
		touchListener = t;
	}

}
