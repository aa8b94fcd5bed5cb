/*
 * Handles new-message and sent-message broadcasts for the open thread. A broadcast for another
 * recipient is ignored, while one with no recipient extra is treated as this thread's. While
 * resumed, a new message is marked read and the list scrolls to the latest. While paused,
 * needsReload is set instead.
 */
package com.pelvetra.gero.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Referenced classes of package com.pelvetra.gero.activity:
//            MessageThreadActivity

final class NewMessageReceiver extends BroadcastReceiver {
    final MessageThreadActivity activity;

    NewMessageReceiver(MessageThreadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.pelvetra.gero.broadcast.newBroadcastReceived")) {
            MessageThreadActivity.logDebug("received broadcast");
            String recipient = intent.getStringExtra("key_contact");
            MessageThreadActivity.logDebug(recipient);
            // An unrelated thread returns before aborting, so the broadcast keeps going to other
            // receivers.
            if (recipient != null && !recipient.equals(activity.recipient)) {
                return;
            }
            MessageThreadActivity.logDebug("ehhehehe");
            if (activity.isResumed) {
                if (activity.ctmService != null) {
                    MessageThreadActivity.logDebug("marking as read");
                    activity.ctmService.markAsRead(activity.recipient);
                }
                if (activity.messageFragment != null) {
                    activity.messageFragment.scrollToLatest();
                }
                // Stops the ordered broadcast from reaching lower-priority receivers once this
                // screen has handled the message.
                abortBroadcast();
            } else {
               // While paused, the broadcast is not aborted and onResume reloads the thread.
               activity.needsReload = true;
            }
        } else if (intent.getAction().equals("com.pelvetra.gero.broadcast.sendMessage")) {
            String s3 = intent.getStringExtra("key_contact");
            if (s3 != null && !s3.equals(activity.recipient)) {
                return;
            }
            if (activity.messageFragment != null) {
                activity.messageFragment.scrollToLatest();
            }
            // The same abort applies to sent messages, after scrolling to the newest one.
            abortBroadcast();
        }
    }
}
