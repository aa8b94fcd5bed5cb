package com.pelvetra.gero.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.pelvetra.gero.R;
import com.pelvetra.gero.activity.ContactPickerActivity;
import com.pelvetra.gero.activity.MainActivity;
import com.pelvetra.gero.activity.MessageThreadActivity;
import com.pelvetra.gero.activity.ViewRecipientsActivity;
import com.pelvetra.gero.start.AppHost;
import com.pelvetra.gero.start.AppRun;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** Groups from the start: start one, name it, add members, rename, view the recipients, add one there, leave. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends AppRun {

	private MainActivity start(String me) throws Exception {
		server.signInByNumber("639170000302");
		server.signInByNumber("639170000303");
		server.signInByNumber("639170000304");
		host = ContactsTest.signedIn(server, me, new String[][] { { "09170000302", "Ann Lee" }, { "09170000303", "Bob Cruz" },
				{ "09170000304", "Cy Tan" } });
		MainActivity main = onlineMain();
		ContactsTest.importPhoneBook(host, main, 3);
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(0));
		host.step();
		shadowOf(main).clickMenuItem(R.id.action_start_group);
		return main;
	}

	/** Types a name into the group name dialog and saves it. */
	private void name(android.support.v4.app.FragmentActivity activity, String name) {
		host.step();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
		((EditText) dialog.getDialog().findViewById(R.id.display_name_txt)).setText(name);
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.step();
	}

	@Test
	public void startNameRenameViewAndLeaveAGroupReachTheOtherMembers() throws Exception {
		start("639170000301");
		ContactPickerActivity picker = host.runUntilScreen(5000, ContactPickerActivity.class);
		shadowOf(picker).clickMenuItem(R.id.action_set_group_name);
		name(picker, "Trip");
		ComposeTest.pick(host, picker, "Ann");
		ComposeTest.pick(host, picker, "Bob");
		picker.findViewById(R.id.add).performClick();
		MessageThreadActivity thread = host.runUntilScreen(5000, MessageThreadActivity.class);
		LinkedHashSet<String> all = new LinkedHashSet<>(Arrays.asList("639170000301", "639170000302", "639170000303"));
		assertTrue(server.groupsOf("639170000303").toString(), host.runUntil(10000, () -> all.equals(server.groupsOf("639170000303").get("Trip"))));
		// rename from the thread
		assertTrue(host.runUntil(10000, () -> {
			shadowOf(thread).clickMenuItem(R.id.action_edit_group_name);
			host.step();
			return thread.getSupportFragmentManager().findFragmentByTag("fragment_edit_name") != null;
		}));
		name(thread, "Beach trip");
		assertTrue(host.runUntil(10000, () -> server.groupsOf("639170000302").containsKey("Beach trip")));
		// the recipients, and leaving from there back through the thread
		shadowOf(thread).clickMenuItem(R.id.action_group_details);
		ViewRecipientsActivity recipients = host.runUntilScreen(5000, ViewRecipientsActivity.class);
		// the user in a row of its own, then each other member once
		String members = "GROUP MEMBERS (3) | (You) +639170000301 | +639 170 000301 | Ann Lee | +639 170 000302 | Bob Cruz | +639 170 000303";
		View list = recipients.findViewById(android.R.id.list);
		assertTrue(AppHost.texts(list), host.runUntil(5000, () -> members.equals(AppHost.texts(list))));
		// add a member from the recipients' menu: the server's group and the header count four
		shadowOf(recipients).clickMenuItem(R.id.action_add_members);
		ContactPickerActivity more = host.runUntilScreen(5000, ContactPickerActivity.class);
		ComposeTest.pick(host, more, "Cy");
		more.findViewById(R.id.add).performClick();
		assertTrue(host.runUntil(10000, () -> server.groupsOf("639170000302").get("Beach trip").size() == 4));
		assertTrue(AppHost.texts(list), host.runUntil(5000, () -> AppHost.texts(list).startsWith("GROUP MEMBERS (4) |")));
		recipients.findViewById(R.id.leave_group).performClick();
		host.step();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(5000, () -> thread.isDestroyed()));
		assertTrue(host.runUntil(10000, () -> server.groupsOf("639170000302").get("Beach trip").equals(
				new LinkedHashSet<>(Arrays.asList("639170000302", "639170000303", "639170000304")))));
		assertFalse(server.groupsOf("639170000301").containsKey("Beach trip"));
	}

	@Test
	public void aGroupStartedFromAThreadTakesTheThreadsNumber() throws Exception {
		server.signInByNumber("639170000322");
		server.signInByNumber("639170000323");
		host = ContactsTest.signedIn(server, "639170000321", new String[][] { { "09170000322", "Ann Lee" }, { "09170000323", "Bob Cruz" } });
		MainActivity main = onlineMain();
		ContactsTest.importPhoneBook(host, main, 2);
		shadowOf(main).clickMenuItem(R.id.action_compose_message);
		ContactPickerActivity picker = host.runUntilScreen(5000, ContactPickerActivity.class);
		ComposeTest.pick(host, picker, "Ann");
		picker.findViewById(R.id.add).performClick();
		MessageThreadActivity thread = host.runUntilScreen(5000, MessageThreadActivity.class);
		// the thread's menu starts a group with Ann in it; the user adds Bob
		shadowOf(thread).clickMenuItem(R.id.action_start_group);
		ContactPickerActivity members = host.runUntilScreen(5000, ContactPickerActivity.class);
		ComposeTest.pick(host, members, "Bob");
		members.findViewById(R.id.add).performClick();
		MessageThreadActivity group = host.runUntilScreen(5000, MessageThreadActivity.class);
		assertTrue(group != thread);
		LinkedHashSet<String> all = new LinkedHashSet<>(Arrays.asList("639170000321", "639170000322", "639170000323"));
		assertTrue(server.groupsOf("639170000322").toString(), host.runUntil(10000, () -> server.groupsOf("639170000322").containsValue(all)));
	}

	@Test
	public void aGroupNeedsTwoMembers() throws Exception {
		start("639170000311");
		ContactPickerActivity picker = host.runUntilScreen(5000, ContactPickerActivity.class);
		ComposeTest.pick(host, picker, "Ann");
		picker.findViewById(R.id.add).performClick();
		host.step();
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please pick at least 2 participants!"));
		assertEquals(picker, host.current());
		assertTrue(server.groupsOf("639170000311").isEmpty());
	}
}
