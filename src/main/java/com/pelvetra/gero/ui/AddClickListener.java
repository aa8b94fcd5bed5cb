/*
 * Handles the picker's add button. It logs a press, then, if any number is selected, hands the
 * selected numbers to one host callback chosen by the picker's mode flags, and logs a single or
 * multiple choice event. The flags are tested in a fixed order: invite, message forward, voice
 * forward, group, then the plain case. Only the first true flag counts. It reads picker fields
 * directly, so the picker must have finished onActivityCreated before a click arrives.
 */
package com.pelvetra.gero.ui;

import android.view.View;

import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.util.CTMDialog;
import com.pelvetra.gero.util.JsonUtil;
import com.google.analytics.tracking.android.MapBuilder;

final class AddClickListener implements View.OnClickListener {
    final ContactPickerFragment picker;

    AddClickListener(ContactPickerFragment fragment) {
        this.picker = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (this.picker.analyticsTracker != null) {
            this.picker.analyticsTracker.send(MapBuilder.createEvent(TrackingConstants.uxLabel, TrackingConstants.chooseContactsSingleEvent, TrackingConstants.pressLabel, null).build());
        }
        // With an empty selection only the first event is sent and no callback runs.
        if (this.picker.selectedContacts.size() > 0) {
            if (this.picker.inviteMode) {
                this.picker.callbacks.toggleFavorite(this.picker.getSelectedNumbers());
            } else if (this.picker.forwardingMessage) {
                this.picker.callbacks.renameContact(this.picker.getSelectedNumbers(), this.picker.getArguments().getString("key_message"));
            } else if (this.picker.forwardingVoice) {
                this.picker.callbacks.addContact(this.picker.getSelectedNumbers(), JsonUtil.parseMediaInfo(this.picker.getArguments().getString("key_message")));
            } else if (this.picker.isGroup) {
                int preselectedNumbers = 0;
                if (this.picker.preselectedContacts != null) {
                    preselectedNumbers = this.picker.preselectedContacts.size();
                }
                // The sum of both set sizes is compared with 2. For example, one selected number
                // and no preselected ones gives 1, which shows the alert and sends nothing.
                if (this.picker.selectedContacts.size() + preselectedNumbers < 2) {
                    CTMDialog.showAlertDialog(this.picker.getActivity(), "Please pick at least 2 participants!");
                } else if (this.picker.groupId == null) {
                    // A new group, with no id, gets every selected number. For an existing group,
                    // collectSelectedNumbers(false) removes preselected numbers from
                    // selectedContacts itself, so only newly chosen numbers are sent.
                    this.picker.callbacks.updateContactNumber(null, this.picker.getSelectedNumbers());
                } else {
                    this.picker.callbacks.updateContactNumber(this.picker.groupId, this.picker.collectSelectedNumbers(false));
                }
            } else {
                this.picker.callbacks.removeContact(this.picker.getSelectedNumbers());
            }
            if (this.picker.analyticsTracker != null) {
                // The size is read after the callback, so in the existing-group branch it no
                // longer counts preselected numbers.
                this.picker.analyticsTracker.send(MapBuilder.createEvent(TrackingConstants.uxLabel, this.picker.selectedContacts.size() > 1 ? TrackingConstants.chooseContactsMultipleEvent : TrackingConstants.chooseContactsSingleEvent, TrackingConstants.pressLabel, null).build());
            }
        }
    }
}
