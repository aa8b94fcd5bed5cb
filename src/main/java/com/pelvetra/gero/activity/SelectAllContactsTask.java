/*
 * Loads every contact number into the activity's allContactIds set in the background, then calls
 * the activity's selectAll if asked to. onPreExecute sets up a progress dialog and an orientation
 * lock around the work, and onPostExecute releases both.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;

import com.pelvetra.gero.R;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.util.CTMDialog;

import java.util.HashSet;

final class SelectAllContactsTask extends AsyncTask<Boolean, Void, Void> {
    boolean selectAll;
    final DeleteContactsActivity activity;

    SelectAllContactsTask(DeleteContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        this.activity.lockCurrentOrientation();
        CTMDialog.showProgressDialog(this.activity, this.activity.getString(R.string.progress_selecting_all_contacts));
    }

    @Override
    protected final Void doInBackground(Boolean... params) {
        // The first argument decides whether selectAll runs; it is kept in a field because
        // onPostExecute receives no parameters.
        this.selectAll = params[0].booleanValue();
        // Each run replaces the set with a new one, so numbers from an earlier run do not linger.
        this.activity.allContactIds = new HashSet<String>();
        Cursor c = Contact.getAllContacts(this.activity);
        if (c.getCount() > 0) {
            int rawIndex;
            c.moveToFirst();
            do {
                rawIndex = c.getColumnIndex("number");
                this.activity.allContactIds.add(c.getString(rawIndex));
            } while (c.moveToNext());
        }
        c.close();

        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        if (this.selectAll) {
            this.activity.selectAll();
        }
        CTMDialog.dismissProgressDialog();
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
