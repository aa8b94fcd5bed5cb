package com.pelvetra.gero.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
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
}
