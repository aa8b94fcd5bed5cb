/*
 * Collects a buddy id and screen name, checks the id against an email, local mobile or
 * international number pattern, and asks XMPPService to add the buddy before closing. The id field
 * autocompletes from phone contacts, rewrites a leading "09" while typing, and fills in a stored
 * screen name for whatever id is entered. The import button fetches both values from
 * ImportPhoneListActivity. The launching intent must carry a "userid" extra.
 */
package com.pelvetra.gero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvetra.gero.PhoneContactsAutoCompleteCursorAdapter;
import com.pelvetra.gero.R;
import com.pelvetra.gero.UserDbAdapter;
import com.pelvetra.gero.XMPPService;
import com.pelvetra.gero.util.SingleWordAutoCompleteView;

import java.util.regex.Pattern;

public class AddBuddyActivity extends Activity {

	private SingleWordAutoCompleteView buddyId;
	private EditText screenName;
	private String userid;
	private UserDbAdapter mDbHelper;

	final Pattern emailPattern = Pattern
			.compile("^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$");
	/**
	 * Accepts "+63", "63" or "0" followed by exactly ten digits, e.g. "09171234567" or
	 * "+639171234567".
	 */
	final Pattern cellPattern = Pattern.compile("^(((\\+)?63)|0)\\d{10}$");
	final Pattern intlPattern = Pattern.compile("^(00|1)\\d+$");
	private PhoneContactsAutoCompleteCursorAdapter phoneAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_buddy);
		setTitle(getString(R.string.add_buddy));

		mDbHelper = UserDbAdapter.getInstance(getApplicationContext());
		buddyId = (SingleWordAutoCompleteView) findViewById(R.id.buddyid);
		screenName = (EditText) findViewById(R.id.screenname);

		Bundle extras = getIntent().getExtras();
		userid = extras.getString("userid");

		phoneAdapter = new PhoneContactsAutoCompleteCursorAdapter(
				getBaseContext(), null, userid);
		buddyId.setAdapter(phoneAdapter);
		// Replaces only the first character, so "09171234567" becomes "639171234567". The result
		// starts with "63", so the callback fired by replace does not rewrite it again.
		buddyId.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().startsWith("09")) {
					s.replace(0, 1, "63");
				}
			}
		});

		Button add = (Button) findViewById(R.id.add);
		Button importBtn = (Button) findViewById(R.id.import_id);
		Button cancel = (Button) findViewById(R.id.cancel);

		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String buddyIdS = buddyId.getText().toString();
				if (emailPattern.matcher(buddyIdS).matches()) {
					addBuddy(buddyIdS, screenName.getText().toString());
					finish();
				} else if (cellPattern.matcher(buddyIdS).matches()) {
					// Normalizes to a leading "63": "+639171234567" loses its plus, and any
					// remaining leading "09" becomes "639".
					buddyIdS = buddyIdS.replaceFirst("^\\+", "").replaceFirst(
							"^09", "639");
					addBuddy(buddyIdS, screenName.getText().toString());
					finish();
				} else if (intlPattern.matcher(buddyIdS).matches()) {
					addBuddy(buddyIdS, screenName.getText().toString());
					finish();
				} else {
					Toast t = Toast.makeText(getBaseContext(),
							getString(R.string.add_invalid), Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});

		importBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(),
						ImportPhoneListActivity.class);
				i.putExtra("userid", userid);
				i.putExtra("type", getString(R.string.phonebook));
				startActivityForResult(i, 0);
			}

		});

		// On every edit, fills the screen name from the stored record for this userid and the
		// typed id. If the lookup throws, the screen name keeps its current text.
		buddyId.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String buddyid = s.toString();
				try {
		            screenName.setText(mDbHelper.getScreenName(userid, buddyid));
				} catch (Exception e) {
				}
			}

		});

	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				// The buddy id is set first because that fires the lookup watcher, which can
				// overwrite the screen name. Setting the screen name afterwards lets the imported
				// value win.
				buddyId.setText(b.getString("buddyid"));
				screenName.setText(b.getString("screenname"));
			}
		}
	}

	/**
	 * The "action" extra is the add_buddy string, the same resource used for the title.
	 */
	public void addBuddy(String buddyid, String screenname) {
		Intent i = new Intent(getBaseContext(), XMPPService.class);
		i.putExtra("action", getString(R.string.add_buddy));
		i.putExtra("buddyid", buddyid);
		i.putExtra("screenname", screenname);
		startService(i);
	}
}
