package com.pelvetra.gero.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.activity.ComposeMessageActivity;
import com.pelvetra.gero.activity.EditSnLinkActivity;
import com.pelvetra.gero.activity.MessageThreadActivity;
import com.pelvetra.gero.activity.OauthWebViewActivity;
import com.pelvetra.gero.activity.SongSearchActivity;
import com.pelvetra.gero.fragment.AttachedMusicDialogFragment;
import com.pelvetra.gero.model.Song;
import com.pelvetra.gero.start.AppHost;
import com.pelvetra.gero.start.AppRun;
import com.pelvetra.gero.util.Preferences;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * The other build's screens that nothing in the app opens: each is started by its intent, as
 * another app would, from a signed-in main screen, and does its job against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherBuildScreensTest extends AppRun {

	/** Signs in as the number, opens the main screen and waits for the service's connection. */
	private void signedInMain(String msisdn) throws Exception {
		String[] account = storeSession(msisdn);
		host = new AppHost(System.out);
		host.launch();
		onlineMain();
	}

	/** Starts a screen by its intent from the screen on top, as another app would. */
	private <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		host.current().startActivity(intent.setClassName(context, type.getName()));
		T screen = host.runUntilScreen(5000, type);
		assertNotNull(screen);
		return screen;
	}

	/** Whom the number's account has linked on the server as its account of the network, if anyone. */
	private static String link(String msisdn, String network) throws Exception {
		synchronized (serverState(server, "state")) {
			Object social = ((Map<?, ?>) serverState(serverAccount(msisdn), "links")).get(network);
			return social == null ? null : (String) serverState(social, "owner");
		}
	}

	/** Whether a message with the body has reached the archive of the number's account on the server. */
	private static boolean archiveHas(String msisdn, String body) throws Exception {
		synchronized (serverState(server, "state")) {
			for (Object record : (List<?>) serverState(serverAccount(msisdn), "archive")) {
				if (body.equals(serverState(record, "body"))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void composedMessageReachesTheRecipient() throws Exception {
		server.signInByNumber("639170000302");
		signedInMain("639170000301");
		ComposeMessageActivity compose = open(ComposeMessageActivity.class, new Intent());
		EditText to = (EditText) compose.getWindow().getDecorView().findViewWithTag("autoCompleteTextView1");
		to.setText("09170000302,");
		((EditText) compose.findViewById(R.id.et_message)).setText("Hello from compose");
		compose.findViewById(R.id.btn_send).performClick();
		assertNotNull(host.runUntilScreen(5000, MessageThreadActivity.class));
		assertTrue(host.runUntil(5000, () -> archiveHas("639170000302", "Hello from compose")));
	}

	@Test
	public void composeSendsOnlyWithARecipient() throws Exception {
		signedInMain("639170000303");
		ComposeMessageActivity compose = open(ComposeMessageActivity.class, new Intent());
		EditText to = (EditText) compose.getWindow().getDecorView().findViewWithTag("autoCompleteTextView1");
		View send = compose.findViewById(R.id.btn_send);
		((EditText) compose.findViewById(R.id.et_message)).setText("Hello");
		assertFalse(send.isEnabled());
		// a name that is no number is dropped, and still nobody gets the message
		to.setText("bob,");
		assertEquals("", to.getText().toString());
		assertFalse(send.isEnabled());
		to.setText("09170000304,");
		assertTrue(AppHost.texts(compose.findViewById(R.id.row_layout)).contains("+639170000304"));
		assertTrue(send.isEnabled());
	}

	@Test
	public void songSearchPagesPlaysAPreviewAndReturnsTheChosenSong() throws Exception {
		signedInMain("639170000311");
		AppHost.mediaPlayerPlaysFiles();
		SongSearchActivity search = open(SongSearchActivity.class, new Intent().putExtra("save", true));
		((EditText) search.findViewById(R.id.et_search)).setText("harbor");
		search.findViewById(R.id.btn_search).performClick();
		// four songs match: the first page holds three, the list asks for the second at its end
		ListView list = (ListView) search.findViewById(android.R.id.list);
		assertTrue(host.runUntil(5000, () -> list.getCount() - list.getFooterViewsCount() == 4));
		shadowOf(list).findItemContainingText("Night Harbor").findViewById(R.id.btn_preview).performClick();
		assertTrue(host.runUntil(5000, () -> shadowOf(((ImageButton) shadowOf(list).findItemContainingText("Night Harbor")
				.findViewById(R.id.btn_preview)).getDrawable()).getCreatedFromResId() == R.drawable.btn_paused));
		shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText("Night Harbor"));
		host.step();
		assertTrue(search.isFinishing() || search.isDestroyed());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		Intent result = shadowOf(search).getResultIntent();
		Song song = (Song) result.getSerializableExtra("data");
		assertEquals("Marco Reyes", song.artist);
		assertEquals("Jazz", song.genre);
		assertTrue(result.getBooleanExtra("save", false));
		// the caller shows the song it got in the attached music dialog, plays it and removes it
		SongCaller caller = Robolectric.buildActivity(SongCaller.class).setup().get();
		Bundle args = new Bundle();
		args.putSerializable("song", song);
		args.putBoolean("save", true);
		AttachedMusicDialogFragment attached = new AttachedMusicDialogFragment();
		attached.setArguments(args);
		attached.show(caller.getSupportFragmentManager(), "music");
		host.step();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).startsWith("Night Harbor | Marco Reyes | Jazz | Change | Remove"));
		ImageButton play = (ImageButton) dialog.findViewById(R.id.song_play_btn);
		play.performClick();
		assertTrue(host.runUntil(5000, () -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.btn_paused));
		shadowOf(dialog).clickOnItem(1);
		assertEquals("Night Harbor", caller.removed.title);
		assertTrue(caller.removedSave);
	}

	@Test
	public void emptySearchAsksNothingAndASearchWithoutMatchesShowsNoSongs() throws Exception {
		signedInMain("639170000312");
		SongSearchActivity search = open(SongSearchActivity.class, new Intent());
		Dialog before = ShadowDialog.getLatestDialog();
		search.findViewById(R.id.btn_search).performClick();
		host.step();
		assertSame(before, ShadowDialog.getLatestDialog());
		assertEquals(View.GONE, search.findViewById(R.id.empty).getVisibility());
		((EditText) search.findViewById(R.id.et_search)).setText("polka");
		search.findViewById(R.id.btn_search).performClick();
		assertTrue(host.runUntil(5000, () -> search.findViewById(R.id.view_header).getVisibility() == View.VISIBLE));
		assertEquals(View.VISIBLE, search.findViewById(R.id.empty).getVisibility());
		ListView list = (ListView) search.findViewById(android.R.id.list);
		assertEquals(0, list.getCount() - list.getFooterViewsCount());
	}

	@Test
	public void editSnLinkRelinksAndUnlinksTheAccount() throws Exception {
		// the number's account has a Twitter account linked from before
		String[] account = server.signInByNumber("639170000321");
		HttpURLConnection link = (HttpURLConnection) new URL(server.baseUrl() + "/sn_link").openConnection();
		link.setRequestProperty("Authorization", account[1]);
		link.setDoOutput(true);
		link.getOutputStream().write(("ctm_id=" + account[0] + "&type=twitter&access_token=earlier-handle").getBytes("UTF-8"));
		assertEquals(200, link.getResponseCode());
		signedInMain("639170000321");
		Preferences prefs = Preferences.getInstance(context);
		assertTrue(host.runUntil(5000, () -> prefs.getString("key_profile_twitter_display", null) != null));
		String display = prefs.getString("key_profile_twitter_display", null);
		EditSnLinkActivity edit = open(EditSnLinkActivity.class,
				new Intent().putExtra("type", "twitter").putExtra("account_name", display));
		assertEquals(display, ((TextView) edit.findViewById(R.id.linked_account_display)).getText().toString());
		// relink: the user signs in to Twitter as another account, which replaces the earlier one
		edit.findViewById(R.id.linked_account_edit_btn).performClick();
		OauthWebViewActivity web = host.runUntilScreen(5000, OauthWebViewActivity.class);
		assertNotNull(web);
		WebView page = (WebView) web.findViewById(R.id.webView1);
		// the browser tells the page's client of each page that it starts and finishes
		shadowOf(page).performSuccessfulPageLoadClientCallbacks();
		Map<String, String> input = new HashMap<>();
		input.put("user", "new-handle");
		host.submitForm(page, input);
		assertTrue(host.runUntil(5000, () -> edit.isDestroyed()));
		assertEquals("new-handle", link("639170000321", "twitter"));
		// unlink: the server drops the link, and the caller finds no Twitter account any more
		EditSnLinkActivity again = open(EditSnLinkActivity.class,
				new Intent().putExtra("type", "twitter").putExtra("account_name", prefs.getString("key_profile_twitter_display", null)));
		again.findViewById(R.id.linked_account_unlink_btn).performClick();
		assertTrue(host.runUntil(5000, () -> link("639170000321", "twitter") == null
				&& prefs.getString("key_profile_twitter_display", null) == null));
	}

	/** What asks for a song (in the other build, its profile screen): it shows the song that it got. */
	public static class SongCaller extends FragmentActivity implements AttachedMusicDialogFragment.AttachedMusicActionListener {
		Song removed;
		boolean removedSave;

		@Override
		public void onBuySongSelected(DialogFragment dialog, Song song) {
		}

		@Override
		public void onChangeSongSelected(DialogFragment dialog, boolean save) {
		}

		@Override
		public void onRemoveSongSelected(DialogFragment dialog, Song song, boolean save) {
			removed = song;
			removedSave = save;
		}
	}
}
