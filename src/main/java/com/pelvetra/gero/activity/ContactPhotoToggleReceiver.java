/*
 * Broadcast receiver that, on the contact-photo toggle action, tells all three
 * DeleteContactsActivity adapters that their data changed, so the visible rows redraw.
 */
package com.pelvetra.gero.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ContactPhotoToggleReceiver extends BroadcastReceiver {

    final DeleteContactsActivity activity;

    ContactPhotoToggleReceiver(DeleteContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Any other action is ignored; SettingsActivity sends this action when the show-photo
        // setting changes.
        if ("com.pelvetra.gero.broadcast.toogleContactPhoto".equals(action)) {
            this.activity.contactsAdapter.notifyDataSetChanged();
            this.activity.favoritesAdapter.notifyDataSetChanged();
            this.activity.searchAdapter.notifyDataSetChanged();
        }
    }
}
