/*
 * Full-screen update notice. It reads the int extra "extraUpdaterStatus", which defaults to 2.
 * Status 2 shows the mandatory-update texts and wires the button to UpdaterLaunchListener. Any
 * other value shows the uninstall texts and sets no click listener. It extends FragmentActivity
 * rather than BaseActivity, so it does no service binding, connection display or analytics
 * session.
 */
package com.pelvetra.gero.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.TextView;

import com.pelvetra.gero.R;

public class PelvetraUpdaterActivity extends FragmentActivity {
	private TextView titleView, subtitleView;
	private Button actionButton;
	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updater_mandatory);
		resources = getResources();
		titleView = (TextView) findViewById(R.id.updater_title);
		subtitleView = (TextView) findViewById(R.id.updater_subtitle);
		actionButton = (Button) findViewById(R.id.updater_btn);
		Intent intent = getIntent();
		// A missing extra falls back to 2, so the mandatory screen is the default.
		int updaterStatus = intent.getIntExtra("extraUpdaterStatus", 2);
		// status 2 means a mandatory update
		if(updaterStatus == 2) {
			titleView.setText(this.resources.getText(R.string.updater_mandatory_title));
			subtitleView.setText(this.resources.getText(R.string.updater_mandatory_subtitle));
			actionButton.setText(this.resources.getText(R.string.updater_mandatory_button_text));
			actionButton.setOnClickListener(new UpdaterLaunchListener(this));
		} else {
			titleView.setText(this.resources.getText(R.string.updater_uninstall_title));
			subtitleView.setText(this.resources.getText(R.string.updater_uninstall_subtitle));
			// No click listener is attached in this branch, so the button does nothing when
			// pressed.
			actionButton.setText(this.resources.getText(R.string.updater_uninstall_button_text));
		}
	}
}
