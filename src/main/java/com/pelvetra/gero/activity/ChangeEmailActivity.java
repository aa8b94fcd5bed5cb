/*
 * Lets the user edit their email address, starting from the "email" extra. On confirm it either
 * closes without a request when the address is unchanged, shows a message for a blank or malformed
 * address, or sends the new address to XMPPService and closes.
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

public class ChangeEmailActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_email);
		setTitle(getString(R.string.change_email));
		// Same whole-string email rule as the add-buddy screen: a letter first, and a dotted
		// domain ending in two or more letters.
		Pattern emailPattern = Pattern
				.compile("^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$");

		Button set = (Button) findViewById(R.id.set);
		Button cancel = (Button) findViewById(R.id.cancel);
		final String currentEmail = getIntent().getExtras().getString("email");
		final EditText email = (EditText) findViewById(R.id.email);
		email.setText(currentEmail);

		set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String emailS = email.getText().toString();
				// This runs before the blank test. If the stored email was empty and the field is
				// left empty, the screen reports success and closes without starting the service.
				if (emailS.equals(currentEmail)) {
					Toast t = Toast.makeText(getBaseContext(),
							getString(R.string.change_email_ok),
							Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
					finish();
				} else if (emailS.equals("")) {
					Toast t = Toast.makeText(getBaseContext(),
							getString(R.string.change_email_provide),
							Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				} else if (!emailPattern.matcher(emailS).matches()) {
					Toast t = Toast.makeText(getBaseContext(),
							getString(R.string.change_email_invalid),
							Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				} else {
					Intent i = new Intent(getBaseContext(), XMPPService.class);
					i.putExtra("action", getString(R.string.change_email));
					i.putExtra("email", emailS);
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
