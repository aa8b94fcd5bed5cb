/*
 * Carries the photo URI found by an AvatarLoadTask back onto the handler's thread. It first caches
 * the result under the task's number. It then updates the row's contact photo only if the weakly
 * held view holder still exists and is still bound to the task's list position.
 */
package com.pelvetra.gero.adapter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.StringCache;

final class AvatarHandler extends Handler {

    final AvatarLoadTask task;

    AvatarHandler(final AvatarLoadTask avatarloadtask) {
        super();
        task = avatarloadtask;
    }

    public final void handleMessage(final Message message) {

        final String s = (String) message.obj;

        // The result is cached before any view checks, as a one-element array. It is stored even
        // when it is null or empty, and even when the row is gone or reused.
        StringCache.putStringArray(task.numberCopy,
                new String[] {
                    s
                });

        if (task.holderRef != null) {
            final MessageViewHolder messageviewholder = (MessageViewHolder) task.holderRef
                    .get();
            // A recycled holder now showing another position must not receive this late result.
            if (messageviewholder != null
                    && messageviewholder.position == task.positionCopy) {
                if (s != null && s.length() > 0) {
                    Log.d(".adapter.MessageAdapter", "photo result result will set!!! " + s);

                    // Comparing with photoUrl skips reloading an image the row already shows. An
                    // empty result resets the row to the default drawable only when a photo was
                    // set.
                    if (messageviewholder.photoUrl == null || (!messageviewholder.photoUrl.equals(s))) {
                        messageviewholder.contactPhoto.setImage(new com.loopj.android.image.WebImage(s));
                        messageviewholder.photoUrl = s;
                    }
                } else if (messageviewholder.photoUrl != null) {
                    messageviewholder.contactPhoto.setImageResource(R.drawable.ic_defaultcontact);
                    messageviewholder.photoUrl = null;
                }
            }
        }
    }
}
