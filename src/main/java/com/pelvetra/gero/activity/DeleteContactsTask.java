/*
 * Deletes the selected contacts off the UI thread and queues matching delete packets for sync.
 * onPreExecute locks orientation and shows a progress dialog. doInBackground removes the contacts,
 * builds one ContentValues per selected number, hands them to PacketQueueManager and then asks the
 * service to sync. onPostExecute dismisses the dialog, releases the orientation and closes the
 * activity.
 */
package com.pelvetra.gero.activity;

import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;

import com.pelvetra.gero.R;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.db.PacketQueueManager;
import com.pelvetra.gero.service.CTMService;
import com.pelvetra.gero.util.CTMDialog;

import java.util.HashSet;

final class DeleteContactsTask extends AsyncTask<Void, Void, Void> {

    final DeleteContactsActivity activity;

    DeleteContactsTask(DeleteContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        this.activity.lockCurrentOrientation();
        CTMDialog.showProgressDialog(this.activity, this.activity.getString(R.string.progress_deleting_contacts));
    }

    @Override
    protected final Void doInBackground(Void... params) {
        Contact.deleteContacts(this.activity, this.activity.selectedContacts);

        CTMService ctmService = this.activity.ctmService;
        HashSet<String> in_contacts = this.activity.selectedContacts;
        // The array is sized from the set and filled in iteration order; with three selected
        // numbers, indices 0 to 2 each get one entry and count ends at 3.
        ContentValues contentValues[] = new ContentValues[in_contacts.size()];
        int count = 0;
        for (String contact : in_contacts) {
            ContentValues values = new ContentValues();
            values.put("number", contact);
            values.put("type", false);
            contentValues[count++] = values;
        }
        PacketQueueManager.getInstance(ctmService.getApplicationContext()).addDeletePackets(contentValues);
        // Sync is requested only after every delete packet has been queued.
        ctmService.syncContacts();

        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        CTMDialog.dismissProgressDialog();
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        this.activity.finish();
        super.onPostExecute(result);
    }
}
