package com.pelvetra.gero.util;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The message list's date headers, from the stored microsecond timestamps.
 */
@RunWith(RobolectricTestRunner.class)
public class CTMDateUtilsTest {

	@Test
	public void headersSayTodayOrYesterday() {
		long now = System.currentTimeMillis();
		// The framework's clock (DateUtils.isToday) and the JVM's (Calendar) are the same on a device.
		SystemClock.setCurrentTimeMillis(now);
		// stored as milliseconds * 1000 + 999; the header formatter divides by 1000
		long stored = (now - 24 * 3600 * 1000L) * 1000 + 999;

		assertEquals("Today", CTMDateUtils.formatDate2(new Date((now * 1000 + 999) / 1000)));
		assertEquals("Yesterday", CTMDateUtils.formatDate2(new Date(stored / 1000)));
	}
}
