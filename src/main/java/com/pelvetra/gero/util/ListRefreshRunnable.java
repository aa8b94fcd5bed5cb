/*
 * Runnable that calls fadeViews on the adapter reached through the holder's touchListener, ready
 * to post to a Handler.
 */
package com.pelvetra.gero.util;

final class ListRefreshRunnable implements Runnable {
    final ResetTimer holder;

    ListRefreshRunnable(ResetTimer listRefreshListener) {
        holder = listRefreshListener;
    }

    @Override
    public final void run() {
        holder.touchListener.adapter.fadeViews();
    }
}
