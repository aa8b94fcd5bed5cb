/*
 * Screen where the user enters the activation code sent to their number. onCreate reads the
 * number, the request and verification URIs, an auth flag and any prefilled code from the
 * launching intent. It also registers a receiver for activation-code broadcasts, which stays
 * registered until onDestroy. The verify button sends the code either through AccountApi with a
 * stored token or as plain parameters, and the resend button asks for a new code. Both buttons
 * lock orientation, show a progress dialog and pass results to response handlers. The
 * import-contacts dialog sends the user's answer to PIN-specific listeners.
 */
package com.pelvetra.gero.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.api.AccountApi;
import com.pelvetra.gero.api.ApiClient;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.util.CTMDialog;
import com.pelvetra.gero.util.PhoneUtil;
import com.pelvetra.gero.util.Preferences;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.loopj.android.http.RequestParams;

public class PINVerificationActivity extends BaseActivity {

	/**
	 * Created with the activity, so the same instance is registered in onCreate and unregistered
	 * in onDestroy.
	 */
	private BroadcastReceiver activationReceiver = new ActivationCodeReceiver(this);
	EditText pinEditText;
	private String msisdn = null;
	String pinRequestUri = null;
	String pinVerificationUri = null;
	/**
	 * Chooses the verification path: true sends the stored token through AccountApi.verifyPin,
	 * false posts the parameters without one.
	 */
	boolean withAuth;
	String activationCode;
	Preferences preferenceStore;
	Tracker analyticsTracker;

	// Asks the user whether the contacts should be imported.
	static void showImportContactsDialog(PINVerificationActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.prompt_import_contacts))
				.setTitle(activity.getString(R.string.title_import_contacts));
		builder.setPositiveButton("OK", new PinImportContactsClickListener(activity));
		builder.setNegativeButton("Cancel", new PinVerifiedClickListener(activity));
		AlertDialog dialog = builder.create();
		// The dismiss listener is attached as well, so it runs however the dialog closes,
		// including after either button.
		dialog.setOnDismissListener(new PinDismissListener(activity));
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin_verification);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		// Any exception here, such as the intent having no extras, leaves the fields not yet read
		// at their defaults; fields already read keep their values.
		try {
			msisdn = getIntent().getExtras().getString("key_msisdn");
			pinVerificationUri = getIntent().getExtras().getString("key_pin_verification_uri");
			pinRequestUri = getIntent().getExtras().getString("key_pin_request_uri");
			withAuth = getIntent().getExtras().getBoolean("key_with_auth");
			activationCode = getIntent().getExtras().getString("key_activation_code");
		} 
		catch (Exception e) { /* NO-OP */ }
		
		TextView welcomeLabel = (TextView) findViewById(R.id.tv_msisdn_title);
		welcomeLabel.setText("We've sent the activation code to your number \n" + msisdn + ".");
		
		preferenceStore = Preferences.getInstance(this);
		pinEditText = (EditText) findViewById(R.id.et_pin_code);
		pinEditText.setText(activationCode);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelvetra.gero.broadcast.activationCodeReceived");
		registerReceiver(activationReceiver, intentFilter);
		
		analyticsTracker = GoogleAnalytics.getInstance(this).getDefaultTracker();
		
		// Tell GA that the user has gone to the activation screen.
		if (analyticsTracker != null) {
			analyticsTracker.send(MapBuilder.createAppView().set("&cd", TrackingConstants.pinActivationEvent).build());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(activationReceiver);
	}
	
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_verify:
			// The code is read from the field at click time, so any edits made after a broadcast
			// filled it in are used.
			String pinCode = ((EditText) findViewById(R.id.et_pin_code)).getText().toString();
			lockCurrentOrientation();
			CTMDialog.showProgressDialog(this, getString(R.string.pd_lbl_verifying_activation_code));
			
			//with CTM token
			if (withAuth) {
                String token = preferenceStore.getString("key_ctm_token", null);
                AccountApi.verifyPin(pinVerificationUri, msisdn, pinCode, token, new LoginResponseHandler(this));
			}
			//without CTM token
			else {
				LoginResponseHandler handler = new LoginResponseHandler(this);
				RequestParams params = new RequestParams();
				// The number is normalized only on this path; verifyPin receives msisdn as it came
				// from the intent.
				params.put("msisdn", PhoneUtil.normalizeNumber(msisdn));
				params.put("pin", pinCode);
				params.put("client", "android");
				ApiClient.postWithOptionalAuth(pinVerificationUri, null, params, handler);
			}
			break;
		case R.id.btn_resend:
			CTMDialog.showProgressDialog(this, getString(R.string.pd_lbl_requesting_activation_code));
			lockCurrentOrientation();
			
			// Resend always sends the normalized number and does not depend on withAuth.
			AccountApi.requestPin(pinRequestUri, PhoneUtil.normalizeNumber(msisdn), new PinVerificationResponseHandler(this));
			
			String category = TrackingConstants.resendPinEvent;
			String action = TrackingConstants.sendLabel;
			
			//track resendPin event
			if (analyticsTracker != null) {
				analyticsTracker.send(MapBuilder.createEvent(TrackingConstants.uxLabel, category, action, null).build());
			}
			break;
		}
	}

	@Override
	protected final boolean usesCtmService() {
		// Returning false tells BaseActivity that this screen does not use the CTM service.
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		
		// Every menu item is reported as handled, not only home.
		return true;
	}
}
