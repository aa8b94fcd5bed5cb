/*
 * Takes the current password and a new one typed twice, then checks presence, agreement and format
 * in that order. If all pass, it sends the old and new passwords to XMPPService and closes. Each
 * failed check shows a centred toast and keeps the screen open for another try.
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

public class ChangePasswordActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_password);
		setTitle(getString(R.string.change_password));
		// matches() requires the whole password to be 4 to 16 ASCII letters or digits, so "abc1"
		// passes and "abc" or "pass word" fail.
		Pattern passwordPattern = Pattern.compile("[A-Za-z0-9]{4,16}");

		Button set = (Button) findViewById(R.id.set);
		Button cancel = (Button) findViewById(R.id.cancel);

		final EditText currentPassword = (EditText) findViewById(R.id.current_password);
		final EditText newPassword = (EditText) findViewById(R.id.new_password);
		final EditText confirmPassword = (EditText) findViewById(R.id.confirm_password);

		set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String currentPasswordS = currentPassword.getText().toString();
				String newPasswordS = newPassword.getText().toString();
				String confirmPasswordS = confirmPassword.getText().toString();

				// The confirmation field is not part of this check. An empty confirmation with a
				// filled new password falls through to the mismatch message.
				if (currentPasswordS.length() == 0
						|| newPasswordS.length() == 0) {
					Toast t = Toast
							.makeText(getBaseContext(), getString(R.string.change_password_provide),
							Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				} else if (newPasswordS.equals(confirmPasswordS)) {

					// Format is checked only after both entries agree, so a too-short password
					// typed differently twice reports a mismatch, not a format error.
					if (!passwordPattern.matcher(newPasswordS).matches()) {

						Toast t = Toast
								.makeText(getBaseContext(), getString(R.string.change_password_characters),
								Toast.LENGTH_LONG);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					} else {
						Intent i = new Intent(getBaseContext(),
								XMPPService.class);
						i.putExtra("action", getString(R.string.change_password));
						i.putExtra("old_password", currentPasswordS);
						i.putExtra("new_password", newPasswordS);
						startService(i);
						finish();
					}
				} else {
					Toast t = Toast
							.makeText(getBaseContext(), getString(R.string.change_password_mismatch),
							Toast.LENGTH_LONG);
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
	}
}
