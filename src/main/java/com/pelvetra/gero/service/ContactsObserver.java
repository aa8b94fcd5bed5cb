package com.pelvetra.gero.service;

import android.database.ContentObserver;

import com.pelvetra.gero.util.Preferences;

public final class ContactsObserver extends ContentObserver {

    final CTMService service;

    public ContactsObserver(CTMService serv) {
        super(null);
        this.service = serv;
    }

    @Override
    public final boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Preferences pref = Preferences.getInstance(service);
        if (pref.getBoolean("key_allow_autosync_contacts", false)) {
            if (pref.getString("key_ctm_userId", null) != null) {
                pref.putBoolean("key_sync_pending", true);
            }
        }
    }
}
