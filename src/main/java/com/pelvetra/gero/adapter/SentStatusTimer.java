/*
 * The first stage of a sent-message status display. After 3 seconds it drops the message id from
 * the adapter's pending and timer collections, hides the status text and shows the date. It then
 * starts a FadeOutTimer, which decides whether the date stays. That follow-up timer is stored in
 * countdownTimers under the same message id.
 */
package com.pelvetra.gero.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.pelvetra.gero.R;

final class SentStatusTimer extends CountDownTimer {

    final MessageAdapter adapter;
    final String messageId;
    final Context context;
    final MessageViewHolder holder;

    SentStatusTimer(final MessageAdapter adapter1,
            final String s,
            final Context context1, final MessageViewHolder messageviewholder) {
        super(3000L, 1000L);
        adapter = adapter1;
        messageId = s;
        context = context1;
        holder = messageviewholder;
    }

    public final void onFinish() {
        // Removal happens before the holder check, so the id leaves both collections even when no
        // row is bound to it.
        adapter.countdownTimers.remove(messageId);
        adapter.pendingSentIds.remove(messageId);

        final MessageViewHolder messageviewholder = (MessageViewHolder) adapter.viewHolders
                .get(messageId);

        if (messageviewholder != null) {
            final TextView statusView = messageviewholder.dateSent;
            final TextView statusText = messageviewholder.sentStatus;
            final Animation fadeOut = AnimationUtils.loadAnimation(context,
                    R.anim.fadeout);

            adapter.sentViaSmsIds.remove(messageId);
            statusText.setVisibility(View.INVISIBLE);

            // sentViaSms is read from the holder captured at construction, not from the one looked
            // up above. The label text is set while it is invisible.
            if (holder.sentViaSms) {
                statusText.setText("Sent via SMS");
            } else {
                statusText.setText("");
            }

            statusView.setVisibility(View.VISIBLE);

            final CountDownTimer timer = new FadeOutTimer(this, fadeOut);
            timer.start();

            adapter.countdownTimers.put(messageId, timer);
        }
    }

    public final void onTick(final long l) {
        // do nothing
    }
}
