/*
 * Lets the user pick one entry from the same favorites, phone-book or buddy queries and hands it
 * back to the calling activity. Tapping a row puts its buddy id and screen name in the result
 * intent, sets RESULT_OK and finishes. The receiver is registered for three actions but handles
 * only UPDATE_THREAD, which rebuilds the list and sends action "0" to XMPPService. The receiver is
 * unregistered in finish and again in onDestroy, and the second call's error is caught.
 */
package com.pelvetra.gero.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetra.gero.ContactsListAdapter;
import com.pelvetra.gero.R;
import com.pelvetra.gero.UserDbAdapter;
import com.pelvetra.gero.XMPPService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImportPhoneListActivity extends Activity{
	
	private ListView l;
	
	private String userid;
	private UserDbAdapter mDbHelper;
	
	private String type;
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		checkStatus();
		super.onResume();
	}
	
	private final Handler mHandler = new Handler();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.contacts_list);

        // The layout is shared with the contacts list, so only the title marks this as the import
        // screen.
        setTitle(getString(R.string.import_string));
        
        IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("com.pelvetra.gero.UPDATE_THREAD");
		intentToReceiveFilter.addAction("com.pelvetra.gero.ONLINE");
		intentToReceiveFilter.addAction("com.pelvetra.gero.OFFLINE");
		// Dispatching on mHandler runs onReceive on the main thread, so it can rebuild the list
		// view directly.
		registerReceiver(rb, intentToReceiveFilter, null, mHandler);

        mDbHelper = UserDbAdapter.getInstance(getApplicationContext());
        
        Bundle extras = getIntent().getExtras();
        userid = extras.getString("userid");
        type = extras.getString("type");
        
        l = (ListView) findViewById(R.id.contacts_list);
        
        l.setEmptyView(findViewById(R.id.empty));
        
        registerForContextMenu(l);
        
		l.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				// Neither view is null-checked, so a row lacking the title or the subtitle throws
				// here.
				TextView t = (TextView) v.findViewById(R.id.title);
				TextView s = (TextView) v.findViewById(R.id.subtitle);
				
				String buddyid = s.getText().toString();
				String screenname = t.getText().toString();
				
				Intent i = new Intent();
				i.putExtra("buddyid", buddyid);
				i.putExtra("screenname", screenname);
				// The result carries the subtitle as the buddy id and the title as the screen
				// name.
				setResult(RESULT_OK, i);
				finish();
			}
		    
		});
        
        retrieveRoster(null);
        checkStatus();
    }
	
	public void retrieveRoster(String constraint) {
		Cursor mCursor = null;
		try {
			if (type.equals(getString(R.string.favorites))) {
				mCursor = mDbHelper.getFavorites(userid, constraint);
			} else if (type.equals(getString(R.string.phonebook))) {
				mCursor = mDbHelper.getPhoneContacts(userid, constraint) ;
			} else {
				mCursor = mDbHelper.getCTMBuddies(userid, constraint);
			}
			
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			String section = "";
			// This loop also needs a cursor already on its first row, and it adds the same "0-9"
			// and letter headers as the contacts list.
			while (mCursor.isAfterLast() == false) {
				String buddyid = mCursor.getString(mCursor.getColumnIndex("buddy_id"));
				String screenname = mCursor.getString(mCursor.getColumnIndex("screen_name"));
				if (screenname == null || screenname.equals("")) screenname = buddyid;
				String nameSection = screenname.substring(0, 1);
				
				// Add a section header when the first character changes; all digits share "0-9"
				try {
					Integer.parseInt(nameSection);
					if (!section.equalsIgnoreCase("0-9")) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("section", "0-9");
						list.add(item);
						section = "0-9";
					}
				} catch(Exception e) {
					if (!nameSection.equalsIgnoreCase(section)) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("section", nameSection.toUpperCase());
						list.add(item);
						section = nameSection;
					}
				}

				Map<String, Object> item = new HashMap<String, Object>();
				item.put("screenname", screenname);
				item.put("buddyid", buddyid);
				list.add(item);
				mCursor.moveToNext();
			}
			
			l = (ListView) findViewById(R.id.contacts_list);
			
			l.setFastScrollEnabled(true);
			
			l.setAdapter(new ContactsListAdapter(this, list, R.layout.contacts_item, null, null));
		} catch (Exception e) {
		} finally {
			// The finally closes the cursor whether the list was built or an exception was
			// swallowed, leaving the old adapter in place.
			if (mCursor != null) mCursor.close();
		}
	}
    
	private final BroadcastReceiver rb = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.pelvetra.gero.UPDATE_THREAD")) {
				retrieveRoster(null);
				Intent i = new Intent(getBaseContext(), XMPPService.class);
				i.putExtra("action", "0");
				// There is no pause check here, so the service request is sent even while the
				// activity is in the background.
				startService(i);
			}
		}
		
	};
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // The finish call also unregisters the receiver, and the super call below still runs.
	        finish();
        }
		return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void finish() {
    	try {
    		unregisterReceiver(rb);
    	} catch (Exception e) {}
    	super.finish();
    }
    
    @Override
    protected void onDestroy() {
    	try {
    		unregisterReceiver(rb);
    	} catch (Exception e) {}
    	super.onDestroy();
    }
    
    /**
     * Called from onCreate and onResume; it sends action "1" to XMPPService.
     */
    public void checkStatus() {
		Intent i = new Intent(getBaseContext(), XMPPService.class);
		i.putExtra("action", "1");
		startService(i);
	}
}
