/*
 * Confirms unlinking a social account. The positive button locks the orientation, shows progress
 * and sends the unlink request with the stored user id and token; any other button dismisses the
 * dialog.
 */
package com.pelvetra.gero.activity;

import android.content.DialogInterface;

import com.pelvetra.gero.R;
import com.pelvetra.gero.api.SocialLinkApi;
import com.pelvetra.gero.util.CTMDialog;
import com.pelvetra.gero.util.Preferences;

final class UnlinkAccountClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
    final String value;

    UnlinkAccountClickListener(MainActivity mainactivity, String s) {
        activity = mainactivity;
        // The value names the account to unlink and is passed both to the request and to
        // SocialLoginHandler.
        value = s;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            // Missing id or token preferences fall back to empty strings, and the request is still
            // sent.
            String s = Preferences.getInstance(activity).getString("key_ctm_userId", "");
            String s1 = Preferences.getInstance(activity).getString("key_ctm_token", "");
            activity.lockCurrentOrientation();
            CTMDialog.showProgressDialog(activity, activity.getString(R.string.pd_lbl_unlinking_account));
            // unlinkSocialNetwork sends a DELETE to sn_link for this account; SocialLoginHandler
            // receives the reply.
            SocialLinkApi.unlinkSocialNetwork(s, value, s1, new SocialLoginHandler(activity, value));
        } else {
            dialoginterface.dismiss();
        }
    }
}
