/*
 * Three seconds after it starts, clears the message id from the adapter's smsFallbackIds and
 * sentViaSmsIds. It then fades the row's date in or out to match the dateVisible flag.
 */
package com.pelvetra.gero.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelvetra.gero.R;

final class SentViaSmsTimer extends CountDownTimer {

    final MessageAdapter adapter;
    final String messageId;
    final Context context;

    SentViaSmsTimer(final MessageAdapter adapter1, final String s1,
            final Context context1) {
        super(3000L, 1000L);
        adapter = adapter1;
        messageId = s1;
        context = context1;
    }

    public final void onFinish() {

        final MessageViewHolder messageviewholder = (MessageViewHolder) adapter.viewHolders
                .get(messageId);
        // Both removals run before the null-holder return, so the id is cleared even when no row
        // is mapped to it.
        adapter.smsFallbackIds.remove(messageId);

        final Animation fadeOut = AnimationUtils.loadAnimation(context,
                R.anim.fadeout);

        final Animation fadeIn = AnimationUtils.loadAnimation(context,
                R.anim.fadein);

        adapter.sentViaSmsIds.remove(messageId);
        if (messageviewholder == null) {
            return;
        }

        // The date is animated in either direction. INVISIBLE keeps its space in the row layout.
        if (adapter.dateVisible) {
            messageviewholder.dateSent.startAnimation(fadeIn);
            messageviewholder.dateSent.setVisibility(View.VISIBLE);
        } else {
            messageviewholder.dateSent.startAnimation(fadeOut);
            messageviewholder.dateSent.setVisibility(View.INVISIBLE);
        }
    }

    public final void onTick(final long l) {
    }
}
