/*
 * Implemented by the activity hosting the unlink dialog to receive the confirmed msisdn.
 */
package com.pelvetra.gero.ui;

import android.support.v4.app.DialogFragment;

public interface UnlinkListener {
    public void onUnlinkConfirmed( DialogFragment f, String msisdn );
}
