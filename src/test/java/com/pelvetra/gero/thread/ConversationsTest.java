package com.pelvetra.gero.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.activity.MainActivity;
import com.pelvetra.gero.activity.MessageThreadActivity;
import com.pelvetra.gero.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The conversations tab (archive load, filter, refresh, badge, retry) and a thread opened from it. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest extends ThreadJobs {

	@Test
	public void theArchiveFillsTheTabAndARowOpensItsThreadMarkedRead() throws Exception {
		connectOther("639170001002");
		textsReadElsewhere("639170001001", "first from bob", "second from bob");
		launchSignedIn("639170001001");
		MainActivity main = host.runUntilScreen(15000, MainActivity.class);
		ListView list = conversations(main).getListView();
		assertTrue(host.runUntil(15000, () -> {
			layout(list);
			return rowWith(list, "second from bob") != null;
		}));
		TextView badge = (TextView) main.findViewById(R.id.tv_badge);
		assertTrue(host.runUntil(5000, () -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString())));
		host.print(main);

		click(list, rowWith(list, "second from bob"));
		MessageThreadActivity thread = host.runUntilScreen(5000, MessageThreadActivity.class);
		assertNotNull(thread);
		ListView messages = (ListView) thread.findViewById(android.R.id.list);
		assertTrue(host.runUntil(15000, () -> {
			layout(messages);
			return rowWith(messages, "first from bob") != null && rowWith(messages, "second from bob") != null;
		}));
		host.print(thread);
		// opening the thread reads it: here, and in the server's archive
		assertTrue(host.runUntil(10000, () -> "0".equals(field("thread", "unread_count", "thread_id = ?", "639170001002"))));
		Object me = serverAccount("639170001001");
		assertTrue(host.runUntil(10000, () -> ((java.util.List<?>) serverState(me, "archive")).stream()
				.allMatch(record -> "read".equals(serverStateQuiet(record, "status")))));
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void anOpenThreadGetsWhatAnotherDeviceTookWhileTheAppWasOffline() throws Exception {
		connectOther("639170001022");
		textsReadElsewhere("639170001021", "before the trip");
		launchSignedIn("639170001021");
		MainActivity main = onlineMain();
		MessageThreadActivity thread = openThread(main, "before the trip");
		thread.onBackPressed();
		host.runUntilScreen(5000, MainActivity.class);
		// offline, the account's phone takes two texts; back online, the list shows the newest
		android.net.NetworkInfo network = networkGoes();
		textsReadElsewhere("639170001021", "on the road", "arrived");
		setNetwork(network);
		host.systemBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		// the thread, opened again, fetches the changes since what it holds (get_deltas)
		thread = openThread(main, "arrived");
		ListView messages = (ListView) thread.findViewById(android.R.id.list);
		assertTrue(host.runUntil(10000, () -> {
			layout(messages);
			return rowWith(messages, "on the road") != null && rowWith(messages, "before the trip") != null;
		}));
		assertEquals(3, count("messages", "recipient = ?", "639170001022"));
		host.print(thread);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void textsThatAnotherDeviceRelayedBySmsKeepTheirOwnStatusInTheThread() throws Exception {
		launchSignedIn("639170001041");
		MainActivity main = onlineMain();
		// the account's phone texts a number that has no account: the server relays it by SMS
		other = connect("639170001041", "phone", otherReceived);
		otherSends("639189990041", "by sms");
		MessageThreadActivity thread = openThread(main, "by sms");
		thread.onBackPressed();
		host.runUntilScreen(5000, MainActivity.class);
		// offline, the phone sends two more with no credits left: the server archives them failed
		android.net.NetworkInfo network = networkGoes();
		Object account = serverAccount("639170001041");
		synchronized (serverState(server, "state")) {
			((java.util.Map<String, Long>) serverState(account, "credits")).put("group", 0L);
		}
		otherSends("639189990041", "no credit");
		otherSends("639189990041", "no credit again");
		assertTrue(host.runUntil(10000, () -> ((java.util.List<?>) serverStateQuiet(account, "archive")).stream()
				.filter(record -> "failed".equals(serverStateQuiet(record, "status"))).count() == 2));
		setNetwork(network);
		host.systemBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		// the thread, opened again, fetches the changes since the relayed text (get_deltas): the
		// text after that text's sent_via_sms action has its own status, failed
		openThread(main, "no credit again");
		assertTrue(host.runUntil(10000, () -> "3".equals(field("messages", "status", "body = ?", "no credit"))));
		assertEquals("4", field("messages", "status", "body = ?", "by sms"));
	}

	@Test
	public void scrollingUpAThreadLoadsItsOlderMessages() throws Exception {
		connectOther("639170001032");
		String[] texts = new String[35];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = "text " + (i + 1);
		}
		textsReadElsewhere("639170001031", texts);
		launchSignedIn("639170001031");
		MessageThreadActivity thread = openThread(onlineMain(), "text 35");
		// the thread opens with the newest 30
		assertTrue(host.runUntil(10000, () -> count("messages", "recipient = ?", "639170001032") == 30));
		ListView messages = (ListView) thread.findViewById(android.R.id.list);
		host.passTime(1000);
		drag(messages, 100, 400);
		assertTrue(host.runUntil(10000, () -> {
			host.passTime(100);
			return count("messages", "recipient = ?", "639170001032") == 35;
		}));
		messages.setSelection(0);
		assertTrue(host.runUntil(5000, () -> {
			layout(messages);
			return rowWith(messages, "text 1") != null;
		}));
		host.print(thread);
	}

	/** A finger on the view moves down from one height to another, and lets go. */
	private static void drag(View view, int fromY, int toY) {
		long time = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int y = fromY + 10; y <= toY; y += 10) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** A finger pulls the list down from its top, further than the refresh needs, and lets go. */
	private void pull(ViewGroup swipe) {
		host.passTime(2000);
		drag(swipe, 10, 600);
		// the spinner (the layout's image) moves into place, and the refresh starts at its end
		for (int i = 0; i < swipe.getChildCount(); i++) {
			if (swipe.getChildAt(i) instanceof android.widget.ImageView) {
				host.drawAnimationEnd(swipe.getChildAt(i));
			}
		}
	}

	private static boolean retryShown(ListView list) {
		layout(list);
		View retry = list.findViewById(R.id.btn_retry);
		return retry != null && retry.isShown();
	}

	@Test
	public void anArchiveErrorShowsTheRetryRowThatLoadsItAgainAsAPullDoesAndTheFilterSwitchesToGroups() throws Exception {
		connectOther("639170001012");
		textsReadElsewhere("639170001011", "while you were away");
		server.archiveDown(true);
		launchSignedIn("639170001011");
		MainActivity main = host.runUntilScreen(15000, MainActivity.class);
		ListView list = conversations(main).getListView();
		assertTrue(host.runUntil(15000, () -> service().isConnected()));
		// the network changes: the app signs in again and loads the archive, which is down
		host.systemBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		// (the screen shows the error a second after it)
		assertTrue(host.runUntil(15000, () -> {
			host.passTime(100);
			return retryShown(list);
		}));
		host.print(main);
		// the archive is back: the retry row loads it
		server.archiveDown(false);
		list.findViewById(R.id.btn_retry).performClick();
		assertTrue(!retryShown(list));
		assertTrue(host.runUntil(15000, () -> {
			host.passTime(100);
			layout(list);
			return rowWith(list, "while you were away") != null;
		}));
		host.print(main);
		// pulling the list down loads the archive again: down, the retry row comes back
		server.archiveDown(true);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
		pull(swipe);
		assertTrue(host.runUntil(15000, () -> {
			host.passTime(100);
			return retryShown(list) && !swipe.isRefreshing();
		}));
		// back up, a pull loads it
		server.archiveDown(false);
		pull(swipe);
		assertTrue(host.runUntil(15000, () -> {
			host.passTime(100);
			layout(list);
			return !retryShown(list) && rowWith(list, "while you were away") != null && !swipe.isRefreshing();
		}));

		// the Groups filter shows the (empty) group list instead, All the conversations again
		((android.widget.RadioButton) main.findViewById(R.id.button_groups)).performClick();
		host.step();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.lv_groups).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.group_empty).getVisibility());
		host.print(main);
		((android.widget.RadioButton) main.findViewById(R.id.button_all)).performClick();
		host.step();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.group_empty).getVisibility());
	}
}
