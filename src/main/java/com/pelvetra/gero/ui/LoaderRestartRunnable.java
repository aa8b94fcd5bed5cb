/*
 * Restarts loader 5 of the observer's fragment, with the fragment as its callbacks;
 * RecipientsContentObserver posts it to the UI thread.
 */
package com.pelvetra.gero.ui;

final class LoaderRestartRunnable implements Runnable {
    final RecipientsContentObserver observer;

    LoaderRestartRunnable(RecipientsContentObserver observer) {
        this.observer = observer;
    }

    @Override
    public final void run() {
        this.observer.fragment.getLoaderManager().restartLoader(5, null, this.observer.fragment);
    }
}
