/*
 * Watches a content source for ViewRecipientsFragment and, on each change, posts a
 * LoaderRestartRunnable to the activity's UI thread. With the null handler given to super,
 * onChange runs on whatever thread delivers it, hence the hop.
 */
package com.pelvetra.gero.ui;

import android.database.ContentObserver;
import android.util.Log;

public final class RecipientsContentObserver extends ContentObserver {
    final ViewRecipientsFragment fragment;

    public RecipientsContentObserver(ViewRecipientsFragment fragment) {
        super(null);
        this.fragment = fragment;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.d(".fragment.ViewRecipientsFragment", "change!");
        this.fragment.getActivity().runOnUiThread(new LoaderRestartRunnable(this));
    }
}
