/*
 * Consumes every touch by returning true, which keeps the attached view's own touch handling from
 * running.
 */
package com.pelvetra.gero.adapter;

import android.view.MotionEvent;
import android.view.View;

final class SeekBarTouchListener implements View.OnTouchListener {

    final MessageAdapter adapter;

    SeekBarTouchListener(final MessageAdapter adapter1) {
        super();
        adapter = adapter1;
    }

    public final boolean onTouch(final View view, final MotionEvent motionevent) {
        return true;
    }
}
