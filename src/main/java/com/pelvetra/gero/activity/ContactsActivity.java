/*
 * Hosts three tabs of ContactsListActivity (buddies, phonebook and favorites), which share the
 * launching "userid" extra and differ only in their "type" extra. A single search field above the
 * tabs filters whichever tab is showing by passing the typed text to its retrieveRoster. Switching
 * tabs or resuming clears the field, and through the same watcher that passes an empty query to
 * the current tab. The search key focuses the field and raises the keyboard, and the logo closes
 * the screen.
 */
package com.pelvetra.gero.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.pelvetra.gero.R;

public class ContactsActivity extends TabActivity {

	private TabHost tabHost;
	private EditText search;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contacts);

		search = (EditText) findViewById(R.id.search);
		
		String userid = getIntent().getExtras().getString("userid");
		
		tabHost = getTabHost();
		
		Intent intent = new Intent(this, ContactsListActivity.class);		
		intent.putExtra("userid", userid);
		intent.putExtra("type", getString(R.string.contacts));
		setupTab(getString(R.string.buddies), intent);
		
		Intent intent1 = new Intent(this, ContactsListActivity.class);
		intent1.putExtra("userid", userid);
		intent1.putExtra("type", getString(R.string.phonebook));
		setupTab(getString(R.string.phonebook), intent1);
		
		Intent intent2 = new Intent(this, ContactsListActivity.class);
		intent2.putExtra("userid", userid);
		intent2.putExtra("type", getString(R.string.favorites));
		setupTab(getString(R.string.favorites), intent2);


		findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});

		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				search.setText("");
				InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(search.getWindowToken(), 0);
			}
		});

		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

				if (s.toString().startsWith("09")) {
					// Same leading-"09" rewrite as the add-buddy field, so typing "0917" searches
					// for "63917".
					s.replace(0, 1, "63");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The current tab's content view belongs to the hosted list activity, so its
				// context is that ContactsListActivity. This cast depends on every tab being set
				// up with a ContactsListActivity intent.
				ContactsListActivity listActivity = (ContactsListActivity) tabHost
						.getCurrentView().getContext();
				listActivity.retrieveRoster(s.toString());
			}

		});

	}
	
	@Override  
	protected void onResume() {
        search.setText("");
		super.onResume();
	}

	/**
	 * The tag serves both as the tab id and as the visible label text.
	 */
	private void setupTab(String tag, Intent i) {
		View tabview = createTabView(tabHost.getContext(), tag);
		TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabview)
				.setContent(i);
		tabHost.addTab(setContent);
	}

	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.contacts_tab, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // The event still goes to the superclass afterwards, so the default search-key handling
        // also runs.
        if(keyCode == KeyEvent.KEYCODE_SEARCH){  
        	search.requestFocus();
			InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			mgr.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
        }  
        return super.onKeyDown(keyCode, event);  
    }  

}
