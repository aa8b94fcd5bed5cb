package com.pelvetra.gero.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageButton;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvetra.gero.R;
import com.pelvetra.gero.activity.EditPhotoActivity;
import com.pelvetra.gero.activity.MainActivity;
import com.pelvetra.gero.activity.OauthWebViewActivity;
import com.pelvetra.gero.util.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The profile tab as a user meets it: name, status, photo and linked accounts, saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends SignedInRun {

	/** Starts signed in and opens the profile tab. */
	private MainActivity openProfile() throws Exception {
		MainActivity main = signedIn();
		main.getSupportActionBar().getTabAt(2).select();
		host.step();
		return main;
	}

	@Test
	public void nameIsSavedOnTheServerAndShown() throws Exception {
		MainActivity main = openProfile();
		TextView name = (TextView) main.findViewById(R.id.tv_display_name);
		name.performClick();
		host.step();
		((EditText) dialog().findViewById(R.id.display_name_txt)).setText("Maria Santos");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(10000, () -> "Maria Santos".equals(name.getText().toString())));
		assertEquals("Maria Santos", serverProfile().get("display_name").getAsString());
	}

	/** What the camera app does: a photo written where the request says. */
	private static Intent takePicture(Intent request) {
		Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
			Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			photo.eraseColor(Color.BLUE);
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return null;
	}

	/** Taps the profile photo, then "Change photo" on EditPhotoActivity, and picks a source. */
	private EditPhotoActivity choosePhotoSource(MainActivity main, int item) throws Exception {
		main.findViewById(R.id.iv_profile_image).performClick();
		EditPhotoActivity edit = host.runUntilScreen(5000, EditPhotoActivity.class);
		edit.findViewById(R.id.btn_change_photo).performClick();
		host.step();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		host.step();
		return edit;
	}

	private String serverCover() throws Exception {
		return serverProfile().getAsJsonObject("display_photo_uris").get("cover").getAsString();
	}

	@Test
	public void photoFromTheCameraIsCroppedUploadedAndRemoved() throws Exception {
		MainActivity main = openProfile();
		choosePhotoSource(main, 0);
		host.answerSystemRequest(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, ProfileTest::takePicture);
		assertTrue(host.runUntil(10000, () -> host.current() == main));
		String cover = serverCover();
		assertTrue(cover.startsWith("http"));
		assertEquals(cover, Preferences.getInstance(context).getString("key_profile_pic_cover_uri", null));

		choosePhotoSource(main, 2);
		assertTrue(host.runUntil(10000, () -> host.current() == main));
		assertEquals("", serverCover());
		assertEquals("", Preferences.getInstance(context).getString("key_profile_pic_cover_uri", ""));
	}

	@Test
	public void photoFromTheGalleryIsUploaded() throws Exception {
		MainActivity main = openProfile();
		// a picture on the device
		File picture = new File(context.getExternalFilesDir(null), "beach.jpg");
		try (OutputStream out = new FileOutputStream(picture)) {
			Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
			photo.eraseColor(Color.GREEN);
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, picture.getAbsolutePath());
		Uri picked = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		choosePhotoSource(main, 1);
		host.answerSystemRequest(Intent.ACTION_PICK, Activity.RESULT_OK, request -> new Intent().setData(picked));
		assertTrue(host.runUntil(10000, () -> host.current() == main));
		assertTrue(serverCover().startsWith("http"));
	}

	@Test
	public void failedPhotoUploadKeepsTheEditorOpen() throws Exception {
		MainActivity main = openProfile();
		EditPhotoActivity edit = choosePhotoSource(main, 0);
		server.stop();
		try {
			host.answerSystemRequest(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, ProfileTest::takePicture);
			assertTrue(host.runUntil(10000, () -> !dialogShowing()));
			assertEquals(edit, host.current());
			assertTrue(!edit.isFinishing());
		} finally {
			server.start();
		}
		assertEquals("", serverCover());
	}

	@Test
	public void statusIsSavedOnTheServerAndShown() throws Exception {
		MainActivity main = openProfile();
		main.findViewById(R.id.btn_status).performClick();
		host.step();
		((EditText) dialog().findViewById(R.id.et_status)).setText("At the beach");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView status = (TextView) main.findViewById(R.id.tv_status);
		assertTrue(host.runUntil(10000, () -> "At the beach".equals(status.getText().toString())));
		assertTrue(host.runUntil(10000, () -> "At the beach".equals(serverProfile().get("status").getAsString())));
	}

	@Test
	public void statusOverItsLengthIsCutAt200() throws Exception {
		MainActivity main = openProfile();
		main.findViewById(R.id.btn_status).performClick();
		host.step();
		String longStatus = new String(new char[250]).replace('\0', 'a');
		((EditText) dialog().findViewById(R.id.et_status)).setText(longStatus);
		assertEquals("0", ((TextView) dialog().findViewById(R.id.tv_char_count)).getText().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(10000, () -> longStatus.substring(0, 200).equals(serverProfile().get("status").getAsString())));
	}

	@Test
	public void emptyNameIsRefusedAndTheNameStays() throws Exception {
		MainActivity main = openProfile();
		TextView name = (TextView) main.findViewById(R.id.tv_display_name);
		String before = name.getText().toString();
		name.performClick();
		host.step();
		((EditText) dialog().findViewById(R.id.display_name_txt)).setText("");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String error = context.getString(R.string.error_system_or_generic);
		assertTrue(host.runUntil(10000, () -> alertSays(error)));
		assertEquals(before, name.getText().toString());
		assertEquals(before, serverProfile().get("display_name").getAsString());
	}

	private int shownImage(MainActivity main, int button) {
		return shadowOf(((ImageButton) main.findViewById(button)).getDrawable()).getCreatedFromResId();
	}

	/** Taps a network's button to unlink it and confirms. */
	private void unlink(MainActivity main, int button) throws Exception {
		main.findViewById(button).performClick();
		host.step();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void facebookAndGooglePlusLinkAndUnlink() throws Exception {
		MainActivity main = openProfile();
		main.findViewById(R.id.fb_btn).performClick();
		assertTrue(host.runUntil(10000, () -> shownImage(main, R.id.fb_btn) == R.drawable.btn_fb_linked));
		assertTrue(serverProfile().getAsJsonObject("links").has("facebook"));
		main.findViewById(R.id.google_btn).performClick();
		assertTrue(host.runUntil(10000, () -> shownImage(main, R.id.google_btn) == R.drawable.btn_googleplus_linked));
		assertTrue(serverProfile().getAsJsonObject("links").has("googleplus"));

		unlink(main, R.id.fb_btn);
		assertTrue(host.runUntil(10000, () -> shownImage(main, R.id.fb_btn) == R.drawable.btn_fb));
		unlink(main, R.id.google_btn);
		assertTrue(host.runUntil(10000, () -> shownImage(main, R.id.google_btn) == R.drawable.btn_googleplus));
		JsonObject links = serverProfile().getAsJsonObject("links");
		assertTrue(!links.has("facebook") && !links.has("googleplus") && links.has("msisdn"));
	}

	/** Taps a network's button and signs in on the provider's page that opens, allowing the app. */
	private void linkByOauth(MainActivity main, int button, String user) throws Exception {
		main.findViewById(button).performClick();
		OauthWebViewActivity page = host.runUntilScreen(10000, OauthWebViewActivity.class);
		WebView web = (WebView) page.findViewById(R.id.webView1);
		// the browser tells the page's client of each page that it starts and finishes
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		Map<String, String> input = new HashMap<>();
		input.put("user", user);
		host.submitForm(web, input);
	}

	@Test
	public void twitterAndLinkedInLinkAndUnlink() throws Exception {
		MainActivity main = openProfile();
		linkByOauth(main, R.id.twitter_btn, "maria.tw");
		assertTrue(host.runUntil(10000, () -> shownImage(main, R.id.twitter_btn) == R.drawable.btn_twitter_linked));
		assertTrue(serverProfile().getAsJsonObject("links").has("twitter"));
		linkByOauth(main, R.id.linkedin_btn, "maria.li");
		assertTrue(host.runUntil(10000, () -> shownImage(main, R.id.linkedin_btn) == R.drawable.btn_linkedin_linked));
		assertTrue(serverProfile().getAsJsonObject("links").has("linkedin"));

		unlink(main, R.id.twitter_btn);
		assertTrue(host.runUntil(10000, () -> shownImage(main, R.id.twitter_btn) == R.drawable.btn_twitter));
		unlink(main, R.id.linkedin_btn);
		assertTrue(host.runUntil(10000, () -> shownImage(main, R.id.linkedin_btn) == R.drawable.btn_linkedin));
		JsonObject links = serverProfile().getAsJsonObject("links");
		assertTrue(!links.has("twitter") && !links.has("linkedin") && links.has("msisdn"));
	}

	@Test
	public void theOnlyLinkedAccountCannotBeUnlinked() throws Exception {
		MainActivity main = openProfile();
		TextView number = (TextView) main.findViewById(R.id.tv_linked_number);
		String refused = context.getString(R.string.error_unlink_account);
		// the number alone
		number.performClick();
		host.step();
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // Unlink
		host.step();
		assertTrue(alertSays(refused));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// with Twitter linked the number goes, and then Twitter alone stays
		linkByOauth(main, R.id.twitter_btn, "only.tw");
		assertTrue(host.runUntil(10000, () -> shownImage(main, R.id.twitter_btn) == R.drawable.btn_twitter_linked));
		number.performClick();
		host.step();
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		host.step();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String none = context.getString(R.string.no_number_linked);
		assertTrue(host.runUntil(10000, () -> none.equals(number.getText().toString())));
		main.findViewById(R.id.twitter_btn).performClick();
		host.step();
		assertTrue(alertSays(refused));
		JsonObject links = serverProfile().getAsJsonObject("links");
		assertTrue(links.has("twitter") && !links.has("msisdn"));
	}

	@Test
	public void mobileNumberUnlinksAndLinksWithThePin() throws Exception {
		MainActivity main = openProfile();
		// a second link first, as an account keeps one
		main.findViewById(R.id.fb_btn).performClick();
		assertTrue(host.runUntil(10000, () -> shownImage(main, R.id.fb_btn) == R.drawable.btn_fb_linked));
		TextView number = (TextView) main.findViewById(R.id.tv_linked_number);

		number.performClick();
		host.step();
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // Unlink
		host.step();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // confirm
		String none = context.getString(R.string.no_number_linked);
		assertTrue(host.runUntil(10000, () -> none.equals(number.getText().toString())));
		assertTrue(!serverProfile().getAsJsonObject("links").has("msisdn"));

		String[] pin = new String[1];
		server.setSmsListener((from, to, text) -> pin[0] = text.substring(text.lastIndexOf(' ') + 1));
		number.performClick();
		host.step();
		((EditText) dialog().findViewById(R.id.txt_mobile_number)).setText("9170000399");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Verify
		assertTrue(host.runUntil(10000, () -> pin[0] != null && dialog().findViewById(R.id.et_pin_code) != null));
		((EditText) dialog().findViewById(R.id.et_pin_code)).setText(pin[0]);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(10000, () -> "+639170000399".equals(number.getText().toString())));
		assertEquals("639170000399", serverProfile().getAsJsonObject("links").get("msisdn").getAsString());
	}
}
