/*
 * Hides the conversation fragment's ad, and does nothing when the fragment is not set yet.
 */
package com.pelvetra.gero.activity;

// Referenced classes of package com.pelvetra.gero.activity:
//            MessageThreadActivity

final class RefreshConversationsTask implements Runnable {
    final MessageThreadActivity activity;

    RefreshConversationsTask(MessageThreadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.messageFragment != null) {
            activity.messageFragment.hideAd();
        }
    }
}
