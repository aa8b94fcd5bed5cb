/*
 * The second 3-second countdown, started by SentStatusTimer; ticks are ignored. When it finishes,
 * it either keeps the row's date visible or fades it out, depending on the adapter's dateVisible
 * flag.
 */
package com.pelvetra.gero.adapter;

import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

final class FadeOutTimer extends CountDownTimer {

    final SentStatusTimer parent;
    final Animation fadeOut;

    FadeOutTimer(final SentStatusTimer sentStatusTimer,
            final Animation fadeOut1) {
        super(3000L, 1000L);
        parent = sentStatusTimer;
        fadeOut = fadeOut1;
    }

    public final void onFinish() {
        // The holder is looked up by message id when the timer finishes, so a message no longer
        // mapped to a row is skipped.
        final MessageViewHolder messageViewHolder = (MessageViewHolder) parent.adapter.viewHolders
                .get(parent.messageId);

        if (messageViewHolder != null) {
            final TextView statusView = messageViewHolder.dateSent;
            if (parent.adapter.dateVisible) {
                statusView.setVisibility(View.VISIBLE);
                return;
            } else {
                // The fade is started before hiding so that it plays. INVISIBLE keeps the date's
                // space in the row layout.
                statusView.startAnimation(fadeOut);
                statusView.setVisibility(View.INVISIBLE);
                return;
            }
        }
    }

    public final void onTick(final long l) {
        // do nothing
    }
}
