/*
 * Receives the resolved names of a group event's participants and caches each one under its
 * number. If the weakly held row still shows the same position, it writes a sentence such as 'A, B
 * and C <action> the conversation.' into the group action text.
 */
package com.pelvetra.gero.adapter;

import android.os.Handler;
import android.os.Message;

import com.pelvetra.gero.util.StringCache;

final class GroupAvatarLoadHandler extends Handler {

    final GroupAvatarLoadTask task;

    GroupAvatarLoadHandler(final GroupAvatarLoadTask groupavatarloadtask) {
        super();
        task = groupavatarloadtask;
    }

    public final void handleMessage(final Message message) {
        final String as[] = (String[]) (String[]) message.obj;
        // The name array was built with one slot per entry of the task's numbers, so index i pairs
        // each name with its number.
        for (int i = 0; i < as.length; i++) {
            StringCache.putString(task.numbersCopy[i], as[i]);
        }

        if (task.holderRef != null) {
            final MessageViewHolder messageViewHolder = (MessageViewHolder) task.holderRef
                    .get();
            if (messageViewHolder != null
                    && messageViewHolder.position == task.positionCopy) {
                String s = "";
                // For three names, i=0 appends ', ', i=1 (length-2) appends ' and ', and i=2
                // appends nothing, giving 'A, B and C'. A single name gets no separator.
                for (int i = 0; i < as.length; i++) {
                    s = (new StringBuilder()).append(s).append(as[i])
                            .append(i < as.length - 2 ? ", "
                                    : i == as.length - 2 ? " and "
                                            : "").toString();
                }

                s = (new StringBuilder()).append(s).append(" ")
                        .append(task.actionCopy).append(" the conversation.")
                        .toString();

                messageViewHolder.groupActionText.setText(s);
            }
        }
    }
}
