package com.pelvetra.gero.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.activity.ContactPickerActivity;
import com.pelvetra.gero.activity.MainActivity;
import com.pelvetra.gero.activity.MessageThreadActivity;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.start.AppHost;
import com.pelvetra.gero.start.AppRun;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** Compose to one or several recipients, and share the app or invite by SMS, from the start. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest extends AppRun {

	@Test
	public void composeToTwoRecipientsReachesEach() throws Exception {
		server.signInByNumber("639170000202");
		server.signInByNumber("639170000203");
		host = ContactsTest.signedIn(server, "639170000201", new String[][] {
				{ "0917 000 0202", "Ann Lee" }, { "09170000203", "Bob Cruz" }, { "09181234567", "Cara" } });
		MainActivity main = onlineMain();
		ContactsTest.importPhoneBook(host, main, 3);
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(0));
		host.step();
		shadowOf(main).clickMenuItem(R.id.action_compose_message);
		ContactPickerActivity picker = host.runUntilScreen(5000, ContactPickerActivity.class);
		pick(host, picker, "Ann");
		pick(host, picker, "Bob");
		// the recipients' bubbles
		assertTrue(AppHost.texts(picker.findViewById(R.id.row_layout)).contains("Ann Lee | Bob Cruz"));
		picker.findViewById(R.id.add).performClick();
		MessageThreadActivity thread = host.runUntilScreen(5000, MessageThreadActivity.class);
		((EditText) thread.findViewById(R.id.et_message)).setText("Hello both");
		host.step();
		thread.findViewById(R.id.btn_send).performClick();
		assertTrue(host.runUntil(10000, () -> server.archiveOf("639170000202").contains("incoming 639170000201: Hello both")
				&& server.archiveOf("639170000203").contains("incoming 639170000201: Hello both")));
	}

	@Test
	public void shareOffersTheSystemChooserAndTheSmsInviteReachesTheServer() throws Exception {
		List<String> sms = new ArrayList<>();
		server.setSmsListener((from, to, text) -> sms.add(to + ": " + text));
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		String[] account = storeSession("639170000211");
		host = new AppHost(new PrintStream(new TeeOutputStream(System.out, printed), true));
		com.pelvetra.gero.model.ContactTest.PhoneBook.rows = new String[][] { { "09170000212", "Dan Uy" } };
		org.robolectric.Robolectric.setupContentProvider(com.pelvetra.gero.model.ContactTest.PhoneBook.class, android.provider.ContactsContract.AUTHORITY);
		host.launch();
		MainActivity main = onlineMain();
		ContactsTest.importPhoneBook(host, main, 1);
		// Share: the system's chooser with the app's text
		shadowOf(main).clickMenuItem(R.id.action_share);
		host.step();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		host.step();
		assertTrue(printed.toString().contains("the app asks the system for Intent { act=android.intent.action.CHOOSER"));
		// SMS: the picker in invite mode, a pick, the server's SMS share and the dialog that closes it
		shadowOf(main).clickMenuItem(R.id.action_share);
		host.step();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		ContactPickerActivity picker = host.runUntilScreen(5000, ContactPickerActivity.class);
		pick(host, picker, "Dan");
		picker.findViewById(R.id.add).performClick();
		assertTrue(host.runUntil(10000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing() && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
						.contains(context.getString(R.string.msg_invite_sent))));
		assertEquals(1, sms.size());
		assertTrue(sms.get(0).startsWith("639170000212: "));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(5000, () -> host.current() == main));
	}

	/** Copies what the host prints to a second stream. */
	static final class TeeOutputStream extends java.io.OutputStream {
		private final java.io.OutputStream one;
		private final java.io.OutputStream two;

		TeeOutputStream(java.io.OutputStream one, java.io.OutputStream two) {
			this.one = one;
			this.two = two;
		}

		@Override
		public void write(int b) throws java.io.IOException {
			one.write(b);
			two.write(b);
		}
	}

	/** Types a name in the picker's search and taps the first result. */
	static void pick(AppHost host, ContactPickerActivity picker, String name) {
		((EditText) picker.findViewById(R.id.et_search)).setText(name);
		host.step();
		ListView results = (ListView) picker.findViewById(R.id.lv_search);
		// the first row is the list's header
		View row = results.getAdapter().getView(1, null, results);
		results.performItemClick(row, 1, results.getItemIdAtPosition(1));
		host.step();
	}
}
