/*
 * Turns check changes on a compound button into one of four action-listener callbacks for a
 * thread. The callback depends on the checked state and on whether mode is 1.
 */
package com.pelvetra.gero.adapter;

import android.widget.CompoundButton;

import com.pelvetra.gero.model.MessageRecord;
import com.pelvetra.gero.util.JsonUtil;

final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    final int mode;

    final String threadId;

    final String messageJson;

    final MessageAdapter adapter;

    CheckChangeListener(final MessageAdapter adapter1, final int i,
            final String messageJson1, final String threadId1) {
        super();
        adapter = adapter1;
        mode = i;
        messageJson = messageJson1;
        threadId = threadId1;
    }

    public final void onCheckedChanged(final CompoundButton compoundbutton,
            final boolean flag) {
        if (flag) {
            if (mode == 1) {
                // Only the checked mode-1 path parses messageJson, and it passes the parsed
                // record's text to onMessageOpened.
                final MessageRecord urls = JsonUtil.parseMediaInfo(messageJson);
                adapter.actionListener.onMessageOpened(threadId, urls.text);
            } else {
                adapter.actionListener.onMessageViewed(threadId);
            }
        } else if (mode == 1) {
            adapter.actionListener.onMessageDelivered(threadId);
        } else {
            adapter.actionListener.onMessageRead(threadId);
        }
    }
}
