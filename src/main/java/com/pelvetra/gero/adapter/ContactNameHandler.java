/*
 * Receives a display name from a ContactNameLoadTask and caches it under the task's number. It
 * writes the name into the row only while the weakly held holder still shows the task's position.
 */
package com.pelvetra.gero.adapter;

import android.os.Handler;
import android.os.Message;

import com.pelvetra.gero.util.StringCache;

final class ContactNameHandler extends Handler {

    final ContactNameLoadTask task;

    ContactNameHandler(final ContactNameLoadTask contactnameloadtask) {
        super();
        task = contactnameloadtask;
    }

    public final void handleMessage(final Message message) {
        final String s = (String) message.obj;
        StringCache.putString(task.numberCopy, s);
        if (task.holderRef != null) {
            final MessageViewHolder messageviewholder = (MessageViewHolder) task.holderRef
                    .get();
            // A holder reused for another row keeps that row's name.
            if (messageviewholder != null
                    && messageviewholder.position == task.positionCopy) {
                messageviewholder.contactName.setText(s);
            }
        }
    }
}
