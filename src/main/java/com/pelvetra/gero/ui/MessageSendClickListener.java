/*
 * Send button handler: it reads groupNameField's text at click time and passes it with groupId to
 * the host's sendMessage callback.
 */
package com.pelvetra.gero.ui;

import android.view.View;

final class MessageSendClickListener implements View.OnClickListener {
    final ViewRecipientsFragment fragment;

    MessageSendClickListener(ViewRecipientsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.host.sendMessage(this.fragment.groupId, this.fragment.groupNameField.getText().toString());
    }
}
