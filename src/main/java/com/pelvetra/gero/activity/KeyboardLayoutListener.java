package com.pelvetra.gero.activity;

import android.view.View;

import com.pelvetra.gero.util.Preferences;

// Referenced classes of package com.pelvetra.gero.activity:
//            MessageThreadActivity

final class KeyboardLayoutListener
	implements android.view.ViewTreeObserver.OnGlobalLayoutListener
{

    final MessageThreadActivity activity;
    final View view;
	
	@Override
	public final void onGlobalLayout()
	{
		android.graphics.Rect rect = new android.graphics.Rect();
		view.getWindowVisibleDisplayFrame(rect);
		// Root height minus visible frame height, less the status bar, is the covered space. For
		// example, root 1920, frame 75..1100 and bar 75 give 820.
		int i = view.getRootView().getHeight() - (rect.bottom - rect.top);
		int j = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if(j > 0)
			i -= activity.getResources().getDimensionPixelSize(j);
		// a large enough height difference means the soft keyboard is showing
		if(i > 100 && (double)i > (double)activity.normalBottomHeight * 0.80000000000000004D)
		{
			// The last keyboard height is saved and reused to size the bottom panel.
			activity.bottomHeight = i;
			Preferences.getInstance(activity).putInt("key_keyboard_height", activity.bottomHeight);
			activity.messageFragment.setAdVisible(false);
		} else
		if(activity.bottomView != null && activity.bottomView.getVisibility() == 8)
			activity.messageFragment.setAdVisible(true);
		// The panel always takes the last known keyboard height, even when the keyboard is closed.
		// Set only on a change: setting it requests another layout, which calls this again.
		if(activity.bottomView != null && activity.bottomView.getLayoutParams().height != activity.bottomHeight)
		{
			android.widget.LinearLayout.LayoutParams layoutparams = (android.widget.LinearLayout.LayoutParams)activity.bottomView.getLayoutParams();
			layoutparams.height = activity.bottomHeight;
			activity.bottomView.setLayoutParams(layoutparams);
		}
	}

	KeyboardLayoutListener(MessageThreadActivity messagethreadactivity, View view)
	{
		activity =  messagethreadactivity;
		this.view = view;
	}

}
