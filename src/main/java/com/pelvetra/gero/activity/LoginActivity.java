/*
 * Runs the sign-in screen, where a user enters a mobile number under a chosen country prefix or
 * picks Facebook, Twitter, Google+ or LinkedIn through the shared OAuthManager. Social flows
 * launch other screens whose results come back through onActivityResult, keyed by request codes
 * 6000 to 9000. The number path asks for confirmation, has the server send a PIN, and verifies it
 * through the PIN and mobile-number dialog callbacks. Skipping or cancelling those dialogs fetches
 * the profile with the stored user id and token. Most actions that start network work show a
 * progress dialog and lock the screen orientation first.
 */
package com.pelvetra.gero.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelvetra.gero.R;
import com.pelvetra.gero.adapter.CountrySpinnerAdapter;
import com.pelvetra.gero.api.AccountApi;
import com.pelvetra.gero.api.ProfileApi;
import com.pelvetra.gero.api.SocialLinkApi;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.oauth.OAuthManager;
import com.pelvetra.gero.ui.MobileNumberDialogFragment;
import com.pelvetra.gero.ui.MobileNumberListener;
import com.pelvetra.gero.ui.PinVerificationCallbacks;
import com.pelvetra.gero.ui.PinVerificationFragment;
import com.pelvetra.gero.util.CTMDialog;
import com.pelvetra.gero.util.PhoneUtil;
import com.pelvetra.gero.util.Preferences;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class LoginActivity extends BaseActivity implements MobileNumberListener, PinVerificationCallbacks {

	/**
	 * Filled from the prefixes array in onCreate; onClick reads its selected item as the country
	 * code to put in front of the typed number.
	 */
	private Spinner spinnerCountryCode;
	private String[] prefixes;
	private EditText mobileNumberEdit;

	/**
	 * Set in onCreate to the OAuthManager singleton unless already set, and used by the social
	 * branches of onClick and onActivityResult and by onDestroy.
	 */
	OAuthManager socialLoginHelper = null; // Helper for Social Media OAuth
	Preferences prefs;
	String loginMode;

	String pendingValue = null;
	String pendingValue2 = null;
	/**
	 * Built by the btn_next branch of onClick as selected country code plus typed number, before
	 * the confirmation dialog is shown.
	 */
	String fullMsisdn = null;
	String activationCode;

	/**
	 * True between onPause and onResume.
	 */
	boolean paused;
	/**
	 * These two flags are only read here, in onPostResume, which decides from them whether to
	 * reopen the number dialog or the PIN dialog.
	 */
	boolean showEditMsisdnOnResume;
	boolean showVerifyPinOnResume;
	Tracker tracker;
	PinVerificationFragment verifyPinFragment;
	MobileNumberDialogFragment editMsisdnFragment;

	/**
	 * Both are built while the activity itself is constructed, each holding a reference to it; the
	 * receiver is registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver activationReceiver = new LoginReceiver(this);
	AsyncHttpResponseHandler requestListener = new UserTypeResponseHandler(this);

	@Override
	public final void onMobileVerify(DialogFragment dialog, String msisdn) {
	}

	/**
	 * The default tracker may be null, so every event goes through this guard; events are filed
	 * under the login category with no numeric value.
	 */
	void trackEvent(String action, String label) {
		if (tracker != null) {
			tracker.send(MapBuilder.createEvent(TrackingConstants.CATEGORY_LOGIN, action, label, null).build());
		}
	}

	void showImportContactsDialog() {
		lockCurrentOrientation();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.prompt_import_contacts))
				.setTitle(getString(R.string.title_import_contacts));
		// Cancel and dismissal get separate listeners, so leaving the dialog without pressing a
		// button also reaches a handler.
		builder.setPositiveButton("OK", new ImportContactsClickListener(this));
		builder.setNegativeButton("Cancel", new GoToMainClickListener(this));
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new GoToMainDismissListener(this));
		dialog.show();
	}

	@Override
	public final void onPinVerify(DialogFragment dialog, String pin, String msisdn, String msgToken) {

		final Preferences prefs = Preferences.getInstance(this);

		// Unlike the other callbacks, this read defaults to null rather than an empty string when
		// no token is stored.
		String token = prefs.getString("key_ctm_token", null);
		CTMDialog.showProgressDialog(this, getString(R.string.pd_lbl_verifying_activation_code));
		lockCurrentOrientation();

		// The leading '+' is stripped from the number before it is sent, so "+6591234567" goes out
		// as "6591234567".
		AccountApi.verifyPin(msgToken, msisdn.replace("+", ""), pin, token, new LinkAccountResponseHandler(this));
	}

	@Override
	protected final boolean usesCtmService() {
		return false;
	}

	public final void verifyPinWithServer(String failMsg, String userId, String token) {
		// Despite its name, this only fetches profile details; the handler gets the application
		// context instead of the activity, plus the message to use on failure.
		ProfileApi.fetchProfileDetails(userId, token,
				new GetProfileHandler(this, prefs, getApplicationContext(), failMsg));
	}

	@Override
	public final void onMobileChanged(DialogFragment dialog, final String msisdn) {
		CTMDialog.showProgressDialog(this, getString(R.string.pd_lbl_requesting_activation_code));
		lockCurrentOrientation();

		String userId = Preferences.getInstance(this).getString("key_ctm_userId", "");
		String token = Preferences.getInstance(this).getString("key_ctm_token", "");

		// The API gets the number without '+', while the handler keeps the original form passed
		// in.
		SocialLinkApi.linkMsisdn(userId, msisdn.replace("+", ""), token, new PinRequestResponseHandler(this, msisdn));

		trackEvent(TrackingConstants.ACTION_CHANGE_MOBILE, TrackingConstants.LABEL_MOBILE);
	}

	@Override
	public final void onPinResend(DialogFragment dialog, String msisdn) {
		CTMDialog.showProgressDialog(this, getString(R.string.pd_lbl_requesting_activation_code));
		lockCurrentOrientation();

		String userId = Preferences.getInstance(this).getString("key_ctm_userId", "");
		String token = Preferences.getInstance(this).getString("key_ctm_token", "");

		// Same request as onMobileChanged, but without a tracking event.
		SocialLinkApi.linkMsisdn(userId, msisdn.replace("+", ""), token, new PinRequestResponseHandler(this, msisdn));

	}

	@Override
	public final void onPinCancel() {
		if (verifyPinFragment != null) {
			verifyPinFragment.dismiss();
		}

		String userId = Preferences.getInstance(this).getString("key_ctm_userId", "");
		String token = Preferences.getInstance(this).getString("key_ctm_token", "");
		String failMsg = getString(R.string.successful_sign_in);
		// The message passed on is the one for a sign-in whose profile could not be retrieved.
		failMsg = getString(R.string.successful_sign_in_but_unable_to_retrieve_profile);

		// Dismissing the PIN dialog still ends in a profile fetch with whatever user id and token
		// are stored, empty strings if none.
		this.verifyPinWithServer(failMsg, userId, token);
	}

	@Override
	public final void onMobileSkip() {
		if (editMsisdnFragment != null) {
			editMsisdnFragment.dismiss();
		}

		String userId = Preferences.getInstance(this).getString("key_ctm_userId", "");
		String token = Preferences.getInstance(this).getString("key_ctm_token", "");
		String failMsg = getString(R.string.successful_sign_in);
		failMsg = getString(R.string.successful_sign_in_but_unable_to_retrieve_profile);

		// Same fallback as onPinCancel, reached when the user skips entering a number.
		this.verifyPinWithServer(failMsg, userId, token);
	}

	public final void showEditMsisdnDialog() {
		lockCurrentOrientation();

		String currentMsisdn;
		currentMsisdn = "";

		editMsisdnFragment = new MobileNumberDialogFragment();
		Bundle bundle = new Bundle();
		// The dialog opens blank, marked unverified and as the initial entry.
		bundle.putString("current_msisdn", currentMsisdn);
		bundle.putBoolean("is_verified", false);
		bundle.putBoolean("initial", true);

		// The fragment manager is the activity's support fragment manager.
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		editMsisdnFragment.setArguments(bundle);
		editMsisdnFragment.show(fragmentManager, "fragment_edit_msisdn");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(".activity.LoginActivity", "resultCode = " + resultCode);

		// Each provider has its own request code, and only RESULT_OK is routed to it; 9000 is also
		// the code given to the Play services error dialog in onClick.
		if (requestCode == 8000 && resultCode == Activity.RESULT_OK) {
			// Get Facebook OAuth Response
			socialLoginHelper.onActivityResult2(this, requestCode, resultCode, data);
		} else if (requestCode == 7000 && resultCode == Activity.RESULT_OK) {
			// Get LinkedIn OAuth Response
			Uri uri = data.getData();

			// The returned redirect URI is handed to a separate thread rather than handled on the
			// main thread.
			LinkedInRedirectThread thread = new LinkedInRedirectThread(this, uri);
			thread.start();
		} else if (requestCode == 6000 && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();

			TwitterRedirectThread thread = new TwitterRedirectThread(this, uri);
			thread.start();

		} else if (requestCode == 9000 && resultCode == Activity.RESULT_OK) {
			lockCurrentOrientation();
			// google plus needs to reconnect after getting the approval
			CTMDialog.dismissProgressDialog();
			CTMDialog.showProgressDialog(this, getString(R.string.pd_lbl_connecting_to_googleplus));
			// The progress dialog is dismissed and shown again so it reflects the reconnect step.
			socialLoginHelper.reconnectGooglePlus();
		} else if (resultCode == Activity.RESULT_CANCELED
				&& (requestCode == 7000 || requestCode == 6000 || requestCode == 8000 || requestCode == 9000)) {
			// A cancelled result from any of the four providers hides the progress dialog on the
			// UI thread.
			runOnUiThread(new HideProgressTask(this));
			// Releases the lock the login button took.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

	}

	public void onClick(View view) {
		// The connectivity check comes first, so no button does anything while offline except show
		// the alert.
		if (!isNetworkConnected()) {
			CTMDialog.showAlertDialog(this, getString(R.string.err_no_internet));
			return;
		}

		switch (view.getId()) {
		case R.id.btn_next:

			String selectedCC = spinnerCountryCode.getSelectedItem().toString();
			String loginMsisdn = mobileNumberEdit.getText().toString();

			// When PhoneUtil.isSameCountry matches, the typed number goes through stripCountryCode
			// before the selected code is prepended; otherwise it is prepended as typed.
			if (PhoneUtil.isSameCountry(selectedCC, loginMsisdn)) {
				loginMsisdn = PhoneUtil.stripCountryCode(loginMsisdn);
				fullMsisdn = selectedCC + loginMsisdn;
			} else {
				fullMsisdn = selectedCC + loginMsisdn;
			}

			// The "[NUMBER]" placeholder in the string resource is replaced with the full number;
			// the request only goes out from the dialog's listener.
			String confirmRequest = getString(R.string.pd_lbl_confirm_request_activation).replace("[NUMBER]",
					fullMsisdn);
			CTMDialog.showCancelableDialog(this, confirmRequest, new MsisdnLoginClickListener(this));

			break;
		case R.id.btn_fb:

			lockCurrentOrientation();
			CTMDialog.showProgressDialog(this, getString(R.string.pd_lbl_connecting_to_fb));

			FacebookLoginCallback facebookLoginCallback = new FacebookLoginCallback(this);
			socialLoginHelper.loginWithFacebook(facebookLoginCallback, this);

			trackEvent(TrackingConstants.ACTION_FACEBOOK_LOGIN, TrackingConstants.LABEL_SOCIAL_LOGIN);
			break;
		case R.id.btn_twitter:

			lockCurrentOrientation();
			CTMDialog.showProgressDialog(this, getString(R.string.pd_lbl_connecting_to_twitter));

			TwitterLoginCallback twitterLoginCallback = new TwitterLoginCallback(this);
			socialLoginHelper.loginWithTwitter(twitterLoginCallback, this);

			trackEvent(TrackingConstants.ACTION_TWITTER_LOGIN, TrackingConstants.LABEL_SOCIAL_LOGIN);
			break;
		case R.id.btn_google:
			Log.i(".activity.LoginActivity", "loginWithGooglePlus");
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this
					.getBaseContext());
			// 0 means Google Play services are available
			if (resultCode != 0) {
				// When Play services are unavailable, the error dialog is shown with request code
				// 9000 and the login stops before the orientation lock or progress dialog.
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000)
						.show();
				break;
			}
			lockCurrentOrientation();
			CTMDialog.showProgressDialog(this, getString(R.string.pd_lbl_connecting_to_googleplus));

			GooglePlusLoginCallback googlePlusLoginCallback = new GooglePlusLoginCallback(this);
			socialLoginHelper.connectGooglePlus(googlePlusLoginCallback, this);

			trackEvent(TrackingConstants.ACTION_GOOGLE_LOGIN, TrackingConstants.LABEL_SOCIAL_LOGIN);
			break;
		case R.id.btn_linkedin:
			lockCurrentOrientation();
			CTMDialog.showProgressDialog(this, getString(R.string.pd_lbl_connecting_to_linkedin));

			LinkedInLoginCallback linkedInLoginCallback = new LinkedInLoginCallback(this);
			socialLoginHelper.loginWithLinkedIn(linkedInLoginCallback, this);

			trackEvent(TrackingConstants.ACTION_LINKEDIN_LOGIN, TrackingConstants.LABEL_SOCIAL_LOGIN);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The XMPP connection is dropped and opened again each time this screen is created.
		XmppConnection.getInstance().disconnect(false);
		XmppConnection.getInstance().connect();

		// The same prefix array feeds the spinner adapter and is kept in a field.
		prefixes = getResources().getStringArray(R.array.prefixes);

		spinnerCountryCode = (Spinner) findViewById(R.id.spinner_country_code);
		spinnerCountryCode.setAdapter(new CountrySpinnerAdapter(this, prefixes, false));

		spinnerCountryCode.setOnTouchListener(new LoginTouchListener(this));

		mobileNumberEdit = (EditText) findViewById(R.id.txt_mobile_number);

		// Get Shared Preferences
		prefs = Preferences.getInstance(this);

		if (socialLoginHelper == null) {
			socialLoginHelper = OAuthManager.getInstance();
		}

		// Add Filter for Broadcast Intents
		IntentFilter filter = new IntentFilter();
		// The receiver hears only these two actions.
		filter.addAction("com.pelvetra.gero.broadcast.activationCodeReceived");
		filter.addAction("com.pelvetra.gero.broadcast.finishLogin");
		registerReceiver(activationReceiver, filter);

		tracker = GoogleAnalytics.getInstance(this).getDefaultTracker();
		if (tracker != null) {
			tracker.send(MapBuilder.createAppView().set("&cd", TrackingConstants.SCREEN_LOGIN).build());
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Disconnect Google+ if still connected
		OAuthManager oauthManager = socialLoginHelper;
		// Only a client that is still connected is disconnected.
		if (oauthManager.plusClient != null && oauthManager.plusClient.isConnected()) {
			oauthManager.plusClient.disconnect();
		}

		// unregister receiver (to prevent leak)
		unregisterReceiver(activationReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onPostResume() {
		super.onPostResume();

		// Runs in onPostResume, once the activity and its fragments have resumed, so the dialog
		// fragments are shown after saved state is restored; the number dialog wins when both
		// flags are set.
		if (showEditMsisdnOnResume) {
			showEditMsisdnDialog();
		} else if (showVerifyPinOnResume && verifyPinFragment != null) {
			FragmentManager fragmentManager = this.getSupportFragmentManager();
			verifyPinFragment.show(fragmentManager, "fragment_verify_pin");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
	}

}
