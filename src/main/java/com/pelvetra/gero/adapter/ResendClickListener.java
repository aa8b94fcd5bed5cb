/*
 * Stores a message's id, recipient, text, send type, timestamp and status when built. On click it
 * passes them unchanged to the action listener's sendMessageOfType.
 */
package com.pelvetra.gero.adapter;

import android.view.View;

final class ResendClickListener implements View.OnClickListener {

    final MessageAdapter adapter;

    final String messageId;
    final String recipient;
    final String text;

    final int sendType;
    final long timestamp;

    final int status;

    ResendClickListener(final MessageAdapter adapter1, final String s,
            final String s1,
            final String s2, final int p, final long l, final int i) {
        super();
        adapter = adapter1;
        messageId = s;
        recipient = s1;
        text = s2;
        sendType = p;
        timestamp = l;
        status = i;
    }

    public final void onClick(final View view) {
        // Clicks do nothing while the adapter has no action listener.
        if (adapter.actionListener != null) {
            adapter.actionListener.sendMessageOfType(messageId, recipient, text,
                    sendType, timestamp, status);
        }
    }

}
