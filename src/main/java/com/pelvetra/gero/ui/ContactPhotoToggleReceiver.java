/*
 * Refreshes the picker's three contact lists when the photo-toggle broadcast arrives, by telling
 * each adapter that its data changed. Other actions the picker registers for reach this receiver
 * but are ignored.
 */
package com.pelvetra.gero.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ContactPhotoToggleReceiver extends BroadcastReceiver {
    final ContactPickerFragment picker;

    ContactPhotoToggleReceiver(ContactPickerFragment fragment) {
        this.picker = fragment;
    }

    @Override
    public final void onReceive(Context c, Intent intent) {
        if ("com.pelvetra.gero.broadcast.toogleContactPhoto".equals(intent.getAction())) {
            this.picker.contactsAdapter.notifyDataSetChanged();
            this.picker.favoritesAdapter.notifyDataSetChanged();
            this.picker.searchAdapter.notifyDataSetChanged();
        }
    }
}
