/*
 * Leave-group button handler: it logs the press and passes the fragment's groupId, read at click
 * time, to the host's leaveGroup callback.
 */
package com.pelvetra.gero.ui;

import android.util.Log;
import android.view.View;

final class LeaveGroupClickListener implements View.OnClickListener {
    final ViewRecipientsFragment fragment;

    LeaveGroupClickListener(ViewRecipientsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Log.d(".fragment.ViewRecipientsFragment", "LEAVE GROUP BUTTON!!!!");
        this.fragment.host.leaveGroup(this.fragment.groupId);
    }
}
