/*
 * Hides the ad in the conversation fragment, and skips the call while no fragment is set.
 */
package com.pelvetra.gero.activity;

// Referenced classes of package com.pelvetra.gero.activity:
//            MessageThreadActivity

final class ReloadConversationsTask implements Runnable {
    final MessageThreadActivity activity;

    ReloadConversationsTask(MessageThreadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.messageFragment != null) {
            activity.messageFragment.hideAd();
        }
    }
}
