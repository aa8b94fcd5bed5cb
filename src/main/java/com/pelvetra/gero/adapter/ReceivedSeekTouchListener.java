/*
 * Returns true for every touch event. This consumes all touches on the view it is attached to, so
 * that view's own touch handling never runs.
 */
package com.pelvetra.gero.adapter;

import android.view.MotionEvent;
import android.view.View;

final class ReceivedSeekTouchListener implements View.OnTouchListener {

    final MessageAdapter adapter;

    ReceivedSeekTouchListener(final MessageAdapter adapter1) {
        super();
        adapter = adapter1;
    }

    public final boolean onTouch(final View view, final MotionEvent motionevent) {
        return true;
    }
}
