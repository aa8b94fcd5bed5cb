package com.pelvetra.gero.util;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The message list's date headers and bubble times.
 */
@RunWith(RobolectricTestRunner.class)
public class CTMDateUtilsTest {

	@Test
	public void headersSayTodayYesterdayOrTheLongDate() {
		long now = System.currentTimeMillis();
		// The framework's clock (DateUtils.isToday) and the JVM's (Calendar) are the same on a device.
		SystemClock.setCurrentTimeMillis(now);
		Date threeDaysAgo = new Date(now - 3 * 24 * 3600 * 1000L);

		assertEquals("Today", CTMDateUtils.formatDate2(new Date(now)));
		assertEquals("Yesterday", CTMDateUtils.formatDate2(new Date(now - 24 * 3600 * 1000L)));
		assertEquals(DateFormat.getDateInstance(DateFormat.LONG).format(threeDaysAgo),
				CTMDateUtils.formatDate2(threeDaysAgo));
		assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(threeDaysAgo),
				CTMDateUtils.formatTime(threeDaysAgo));
	}
}
