/*
 * Updates the contacts fragment as import and photo broadcasts arrive. A photo toggle redraws all
 * three adapters, and a begin event shows the banner with a count. Progress events update the
 * count, percentage and bar, and the end event fills everything to 100% and then hides the banner.
 * Because it writes straight into the fragment's views and adapters, it must be registered only
 * after onCreateView and onActivityCreated have set them. Each action is tested separately, but an
 * intent carries one action, so at most one branch runs.
 */
package com.pelvetra.gero.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

final class ImportReceiver extends BroadcastReceiver
{
	final ContactsFragment fragment;
	
	ImportReceiver(ContactsFragment contactsFragment)
	{
		super();
		fragment = contactsFragment;
	}

	@Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.pelvetra.gero.broadcast.toogleContactPhoto".equals(intent.getAction())) {
        	fragment.contactsAdapter.notifyDataSetChanged();
        	fragment.favoritesAdapter.notifyDataSetChanged();
        	fragment.searchAdapter.notifyDataSetChanged()
        	  ;
        }
        
        if ("com.pelvetra.gero.broadcast.beginLocalImportContacts".equals(intent.getAction())) {
        	fragment.importBanner.setVisibility(View.VISIBLE);
        	
        	int current = intent.getIntExtra("key_contacts_import_current", 0);
        	int total = intent.getIntExtra("key_contacts_import_total", 0);
        	
        	fragment.contactCountText.setText(current + "/" + total);
        	fragment.importProgress.setProgress(0);
        	// The bar's maximum is 100 because progress events report a percentage, not a raw
        	// count.
        	fragment.importProgress.setMax(100);
        }
        
        if ("com.pelvetra.gero.broadcast.progressImportContacts".equals(intent.getAction())) {
        	Log.i(".fragment.ContactsFragment", "BROADCAST_PROGRESS_IMPORT_CONTACTS");
        	
        	int current = intent.getIntExtra("key_contacts_import_current", 0);
        	int total = intent.getIntExtra("key_contacts_import_total", 0);
        	// A zero total is skipped to avoid dividing by zero. With current 37 and total 150,
        	// 3700 / 150 truncates to 24%. current * 100 overflows an int once current exceeds
        	// 21474836.
        	if (total != 0) {
        		int percent = (current * 100) / total;	
        	
        		fragment.contactCountText.setText(current + "/" + total);
        		fragment.percentageText.setText(percent + "%");
        	
        		fragment.importProgress.setProgress(percent);
        	}
        }
        
        if ("com.pelvetra.gero.broadcast.endImportContacts".equals(intent.getAction())) {
        	Log.i(".fragment.ContactsFragment", "broadcast received! end import of contacts");
        	int total = intent.getIntExtra("key_contacts_import_total", 0);
        	
        	
        	// Shows total/total whatever the last progress count was, because the end event
        	// carries only the total.
        	fragment.contactCountText.setText( total + "/" + total);
        	fragment.percentageText.setText("100%");
        	
        	fragment.importProgress.setProgress(100);
        	
        	fragment.importBanner.setVisibility(View.GONE);
        }
       
    }
}
