/*
 * Lets the user choose a presence and a status message for one user id, prefilled from that user's
 * stored status row. On Set, the choice is sent to XMPPService as intent extras and the screen
 * closes; Cancel closes it without sending anything.
 */
package com.pelvetra.gero.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelvetra.gero.R;
import com.pelvetra.gero.UserDbAdapter;
import com.pelvetra.gero.XMPPService;

public class StatusActivity extends Activity {
	private UserDbAdapter mDbHelper;
	private Spinner presenceSpinner;
	private EditText statusField;
	private String userid;
	private Context mContext;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mContext = this;
	    Bundle params = this.getIntent().getExtras();
	    // The launching intent must carry a "userid" extra; an intent with no extras at all gives
	    // a null bundle here, and onCreate throws.
	    userid = params.getString("userid");
	    
		mDbHelper = UserDbAdapter.getInstance(this.getApplicationContext());
		
	    setContentView(R.layout.status);
	    
	    setTitle(getString(R.string.status));

	    statusField = (EditText) findViewById(R.id.status);
	    
	    presenceSpinner = (Spinner) findViewById(R.id.presence);
	    
	    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
	    		this, R.array.presence, android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    presenceSpinner.setAdapter(adapter);


	    Cursor cursor = null;
	    try {
	    	cursor = mDbHelper.getStatus(userid);
		    // The stored presence integer is used directly as a spinner position, so it must
		    // follow the order of the presence array resource. Any exception, such as a missing
		    // row or column, is swallowed, and prefilling stops at the step that failed.
		    presenceSpinner.setSelection(cursor.getInt(cursor.getColumnIndex("presence")));
		    
		    statusField.setText(cursor.getString(cursor.getColumnIndexOrThrow("status")));
			cursor.close();
	    } catch (Exception e) {
	    	if (cursor != null) cursor.close();
	    }
	    
	    Button set = (Button) findViewById(R.id.set);
	    Button cancel = (Button) findViewById(R.id.cancel);
	    
	    set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// For an ArrayAdapter the item id equals the position, so presence is sent as that
				// position in text form, for example "2" for the third entry.
				String distribution = presenceSpinner.getSelectedItemId() + "";
				
				Intent i = new Intent(mContext, XMPPService.class);
				// The action extra is the same localized string resource used as this screen's
				// title.
				i.putExtra("action", getString(R.string.status));
				i.putExtra("presence", distribution);
				i.putExtra("status", statusField.getText().toString());
				startService(i);

				finish();
			}
	    });
	    cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
	    });
	    
	}
}
