package com.pelvetra.gero.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelvetra.gero.R;
import com.pelvetra.gero.activity.LoginActivity;
import com.pelvetra.gero.activity.MainActivity;
import com.pelvetra.gero.activity.OauthWebViewActivity;
import com.pelvetra.gero.activity.PINVerificationActivity;
import com.pelvetra.gero.model.CTMContentProvider;
import com.pelvetra.gero.service.CTMService;
import com.pelvetra.gero.start.AppHost;
import com.pelvetra.gero.start.AppRun;
import com.pelvetra.gero.util.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import replacement.server.ReplacementServer;

/** Sign-in as a user meets it: by number and SMS PIN, by a social network, and the SMS the app reads. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppRun {
	/** The SMS that the server "sends", as [from, to, text]. */
	private static final ConcurrentLinkedQueue<String[]> sent = new ConcurrentLinkedQueue<>();

	@BeforeClass
	public static void listenToSms() {
		server.setSmsListener((from, to, text) -> sent.add(new String[] { from, to, text }));
	}

	@Before
	public void openApp() throws Exception {
		sent.clear();
		// a phone: the SMS receiver is registered only where there is telephony
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		host = new AppHost(System.out);
	}

	// ---------------------------------------------------------------------------------------
	// Jobs

	@Test
	public void signsInByNumberAndPin() throws Exception {
		LoginActivity login = openLogin();
		enterNumber(login, "63", "9170000201");
		assertTrue(host.runUntil(10000, () -> !sent.isEmpty()));
		PINVerificationActivity pinScreen = host.runUntilScreen(10000, PINVerificationActivity.class);
		assertNotNull(pinScreen);
		String[] sms = sent.poll();
		assertEquals("639170000201", sms[1]);
		String pin = sms[2].replace(ReplacementServer.ACTIVATION_TEXT, "");
		((EditText) pinScreen.findViewById(R.id.et_pin_code)).setText(pin);
		pinScreen.findViewById(R.id.btn_verify).performClick();
		AlertDialog prompt = waitForDialog(context.getString(R.string.prompt_import_contacts));
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNotNull(host.runUntilScreen(15000, MainActivity.class));
		Preferences prefs = Preferences.getInstance(context);
		assertEquals(server.signInByNumber("639170000201")[0], prefs.getString("key_ctm_userId", null));
		assertNotNull(prefs.getString("key_ctm_token", null));
		assertTrue(host.runUntil(15000, () -> host.service(CTMService.class).isConnected()));
	}

	@Test
	public void smsFillsThePinField() throws Exception {
		enterNumber(openLogin(), "63", "9170000202");
		PINVerificationActivity pinScreen = host.runUntilScreen(10000, PINVerificationActivity.class);
		assertTrue(host.runUntil(10000, () -> !sent.isEmpty()));
		String[] sms = sent.poll();
		receiveSms(sms[0], sms[2]);
		assertEquals(sms[2].replace(ReplacementServer.ACTIVATION_TEXT, ""),
				((EditText) pinScreen.findViewById(R.id.et_pin_code)).getText().toString());
	}

	@Test
	public void signsInWithFacebook() throws Exception {
		openLogin().findViewById(R.id.btn_fb).performClick();
		skipNumberAndFinish();
	}

	@Test
	public void signsInWithGooglePlus() throws Exception {
		openLogin().findViewById(R.id.btn_google).performClick();
		skipNumberAndFinish();
	}

	@Test
	public void signsInWithTwitter() throws Exception {
		openLogin().findViewById(R.id.btn_twitter).performClick();
		authorize("twitter.user");
		skipNumberAndFinish();
	}

	@Test
	public void signsInWithLinkedIn() throws Exception {
		openLogin().findViewById(R.id.btn_linkedin).performClick();
		authorize("linkedin.user");
		skipNumberAndFinish();
	}

	@Test
	public void linksANumberAfterASocialSignIn() throws Exception {
		openLogin().findViewById(R.id.btn_twitter).performClick();
		authorize("number.linker");
		AlertDialog numberDialog = waitForDialog(context.getString(R.string.title_link_mobile_number));
		((EditText) numberDialog.findViewById(R.id.txt_mobile_number)).setText("9170000203");
		numberDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog pinDialog = waitForDialog(context.getString(R.string.title_verify_pin));
		assertTrue(host.runUntil(10000, () -> !sent.isEmpty()));
		String[] sms = sent.poll();
		assertEquals("639170000203", sms[1]);
		((EditText) pinDialog.findViewById(R.id.et_pin_code)).setText(sms[2].replace(ReplacementServer.ACTIVATION_TEXT, ""));
		pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForDialog(context.getString(R.string.prompt_import_contacts)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNotNull(host.runUntilScreen(15000, MainActivity.class));
		Preferences prefs = Preferences.getInstance(context);
		// the number belongs to the Twitter account on the server, and the profile shows it
		assertEquals(server.signInByNumber("639170000203")[0], prefs.getString("key_ctm_userId", null));
		assertEquals("639170000203", prefs.getString("key_profile_msisdn", null));
		assertTrue(prefs.getBoolean("key_profile_msisdn_verified", false));
	}

	@Test
	public void relayedSmsIsStoredAsAChatMessage() throws Exception {
		String[] me = server.signInByNumber("639170000204");
		// the friend's number holds the relay's prefix too: only the leading one is taken off
		String[] friend = storeSession("639285550311");
		host.launch();
		onlineMain();
		// the friend's device shares by SMS to this user's number; the relay texts it on
		post("/message/share/sms", friend[1], "ctm_id=" + friend[0] + "&recipient=639170000204");
		assertTrue(host.runUntil(10000, () -> !sent.isEmpty()));
		String[] sms = sent.poll();
		assertEquals("5550639285550311", sms[0]);
		receiveSms(sms[0], sms[2]);
		assertTrue(host.runUntil(10000, () -> sms[2].equals(lastMessage("639285550311"))));
	}

	// ---------------------------------------------------------------------------------------
	// The checks of the number sign-in

	@Test
	public void emptyOrInvalidNumberIsRefused() throws Exception {
		LoginActivity login = openLogin();
		enterNumber(login, "63", "");
		waitForDialog(context.getString(R.string.err_reg_invalid_number));
		enterNumber(login, "63", "12");
		waitForDialog(context.getString(R.string.err_reg_invalid_number));
		assertTrue(sent.isEmpty());
	}

	@Test
	public void wrongPinIsRefusedAndCleared() throws Exception {
		enterNumber(openLogin(), "63", "9170000206");
		PINVerificationActivity pinScreen = host.runUntilScreen(10000, PINVerificationActivity.class);
		EditText pinField = (EditText) pinScreen.findViewById(R.id.et_pin_code);
		pinField.setText("99999");
		pinScreen.findViewById(R.id.btn_verify).performClick();
		waitForDialog(context.getString(R.string.error_incorrect_pin));
		assertEquals("", pinField.getText().toString());
		assertEquals(null, Preferences.getInstance(context).getString("key_ctm_token", null));
	}

	@Test
	public void pinRequestsMaxOut() throws Exception {
		LoginActivity login = openLogin();
		enterNumber(login, "63", "9170000207");
		PINVerificationActivity pinScreen = host.runUntilScreen(10000, PINVerificationActivity.class);
		for (int i = 0; i < 4; i++) {
			int before = sent.size();
			pinScreen.findViewById(R.id.btn_resend).performClick();
			assertTrue(host.runUntil(10000, () -> sent.size() > before));
		}
		shadowOf(pinScreen).clickMenuItem(android.R.id.home);
		host.runUntil(5000, () -> host.current() == login);
		enterNumber(login, "63", "9170000207");
		waitForDialog(context.getString(R.string.err_pin_code_maxed_out));
		assertEquals(5, sent.size());
	}

	@Test
	public void noNetworkStopsTheSignIn() throws Exception {
		LoginActivity login = openLogin();
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		network.setActiveNetworkInfo(null);
		login.findViewById(R.id.btn_next).performClick();
		waitForDialog(context.getString(R.string.err_no_internet));
	}

	// ---------------------------------------------------------------------------------------
	// The user's acts

	/** Starts the app signed out, which opens the login screen. */
	private LoginActivity openLogin() throws Exception {
		host.launch();
		LoginActivity login = host.runUntilScreen(15000, LoginActivity.class);
		assertNotNull(login);
		return login;
	}

	/** Signs in on the provider's page that the app opens, and allows the app. */
	private void authorize(String user) throws Exception {
		OauthWebViewActivity page = host.runUntilScreen(10000, OauthWebViewActivity.class);
		assertNotNull(page);
		WebView web = (WebView) page.findViewById(R.id.webView1);
		// the browser tells the page's client of each page that it starts and finishes
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		Map<String, String> input = new HashMap<>();
		input.put("user", user);
		host.submitForm(web, input);
	}

	/** Picks the country code, types the number, taps Next and confirms the number. */
	private void enterNumber(LoginActivity login, String countryCode, String number) throws Exception {
		Spinner spinner = (Spinner) login.findViewById(R.id.spinner_country_code);
		String[] prefixes = login.getResources().getStringArray(R.array.prefixes);
		for (int i = 0; i < prefixes.length; i++) {
			if (prefixes[i].equals(countryCode)) {
				spinner.setSelection(i);
			}
		}
		((EditText) login.findViewById(R.id.txt_mobile_number)).setText(number);
		login.findViewById(R.id.btn_next).performClick();
		host.step();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits for an alert that shows the given text. */
	private AlertDialog waitForDialog(String text) throws Exception {
		assertTrue("no dialog \"" + text + "\"", host.runUntil(15000, () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog instanceof AlertDialog && dialog.isShowing()
					&& AppHost.texts(dialog.getWindow().getDecorView()).contains(text);
		}));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Skips linking a number after a social sign-in, declines the import and reaches the main screen. */
	private void skipNumberAndFinish() throws Exception {
		waitForDialog(context.getString(R.string.title_link_mobile_number)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForDialog(context.getString(R.string.prompt_import_contacts)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNotNull(host.runUntilScreen(15000, MainActivity.class));
		assertNotNull(Preferences.getInstance(context).getString("key_ctm_token", null));
		assertTrue(host.runUntil(15000, () -> host.service(CTMService.class).isConnected()));
	}

	// ---------------------------------------------------------------------------------------
	// What the phone network and other devices do

	/** The phone receives an SMS: Android broadcasts SMS_RECEIVED with its PDU. */
	private void receiveSms(String from, String text) {
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { pdu(from, text) });
		intent.putExtra("format", "3gpp");
		context.sendBroadcast(intent);
		host.step();
	}

	/** A GSM SMS-DELIVER PDU in the 7-bit alphabet (its ASCII letters, digits and signs). */
	private static byte[] pdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no service centre
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(from.length());
		pdu.write(0x81);
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0); // protocol
		pdu.write(0); // 7-bit alphabet
		byte[] time = { 0x42, 0x10, 0x10, 0, 0, 0, 0 };
		pdu.write(time, 0, time.length);
		pdu.write(text.length());
		byte[] packed = new byte[(text.length() * 7 + 7) / 8];
		for (int i = 0; i < text.length(); i++) {
			int septet = text.charAt(i) & 0x7f;
			int bit = i * 7;
			packed[bit / 8] |= (byte) (septet << (bit % 8));
			if (bit % 8 > 1) {
				packed[bit / 8 + 1] |= (byte) (septet >> (8 - bit % 8));
			}
		}
		pdu.write(packed, 0, packed.length);
		return pdu.toByteArray();
	}

	/** Another device's call to the server, with its token. */
	private static void post(String path, String token, String form) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		post.setRequestProperty("Authorization", token);
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		assertEquals(200, post.getResponseCode());
	}

	/** The body of the newest message stored on the device in a thread. */
	private String lastMessage(String recipient) {
		try (Cursor cursor = context.getContentResolver().query(CTMContentProvider.messagesUri, new String[] { "body" },
				"recipient = ?", new String[] { recipient }, "_id DESC")) {
			return cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("body")) : null;
		}
	}
}
