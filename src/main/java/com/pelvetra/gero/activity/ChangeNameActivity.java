/*
 * Edits the user's first and last name, prefilled from the "first_name" and "last_name" extras.
 * Both are sent to XMPPService only when each passes the checks; otherwise the screen stays open
 * with a toast explaining the problem.
 */
package com.pelvetra.gero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvetra.gero.R;
import com.pelvetra.gero.XMPPService;

import java.util.regex.Pattern;

public class ChangeNameActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_name);
		setTitle(getString(R.string.change_name));
		// Used with matches(), so a whole name must be 2 to 20 ASCII letters or spaces: "Al" and
		// "Mary Ann" pass, while "A" or "O'Neil" fail.
		Pattern namePattern = Pattern.compile("[A-Za-z ]{2,20}");

		Button set = (Button) findViewById(R.id.set);
		Button cancel = (Button) findViewById(R.id.cancel);

		Bundle extras = getIntent().getExtras();
		String fn = extras.getString("first_name");
		String ln = extras.getString("last_name");

		final EditText firstName = (EditText) findViewById(R.id.first_name);
		final EditText lastName = (EditText) findViewById(R.id.last_name);

		firstName.setText(fn);
		lastName.setText(ln);

		set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String newFn = firstName.getText().toString();
				String newLn = lastName.getText().toString();

				// Blank fields are checked one at a time before the pattern. An empty first name
				// gets its own message rather than the length message, and the last name is only
				// checked once the first is filled.
				if (newFn.equals("")) {
					Toast t = Toast
							.makeText(getBaseContext(), getString(R.string.change_firstname_blank),
							Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				} else if (newLn.equals("")) {
					Toast t = Toast
							.makeText(getBaseContext(), getString(R.string.change_lastname_blank),
							Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				} else if (!namePattern.matcher(newFn).matches() || !namePattern.matcher(newLn).matches()) {
					Toast t = Toast
							.makeText(getBaseContext(), getString(R.string.change_name_limit),
							Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				} else {
					Intent i = new Intent(getBaseContext(), XMPPService.class);
					i.putExtra("action", getString(R.string.change_name));
					i.putExtra("first_name", newFn);
					i.putExtra("last_name", newLn);
					startService(i);
					finish();
				}
			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});

	}

}
