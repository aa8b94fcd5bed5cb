package com.pelvetra.gero.start;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.server.ReplacementServer;

/**
 * The README's start: the replacement server, then the app under Robolectric from its launcher,
 * followed through the screens that it opens until it rests on one, each screen printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) throws Exception {
		ReplacementServer server = new ReplacementServer();
		server.start();
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		AppHost host = new AppHost(System.out);
		Activity launcher = host.launch();
		Activity[] last = { launcher };
		long[] since = { System.currentTimeMillis() };
		// the app rests when no other screen has come for three seconds after the launcher's
		host.runUntil(60000, () -> {
			if (host.current() != last[0]) {
				last[0] = host.current();
				since[0] = System.currentTimeMillis();
			}
			return last[0] != null && last[0] != launcher && System.currentTimeMillis() - since[0] > 3000;
		});
		host.close();
	}
}
