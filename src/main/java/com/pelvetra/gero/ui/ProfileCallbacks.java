package com.pelvetra.gero.ui;

import com.pelvetra.gero.model.Contact;

/** Callbacks to the hosting activity. */
public interface ProfileCallbacks {

    /**
     * An account was selected.
     *
     * @param contact The selected contact.
     */
    void onAccountSelected(Contact contact);

    /** Refresh the profile. */
    void onRefresh();

}
