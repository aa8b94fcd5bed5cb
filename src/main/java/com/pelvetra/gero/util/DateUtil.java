/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp, read as UTC, into a short display string in the
 * device's default time zone. With complete set it shows time and date; otherwise it shows only
 * the time for today and only the month and day for earlier dates.
 */
package com.pelvetra.gero.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	public static String getDate(String date, boolean complete) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
			// Appending " +0000" makes the Z pattern read the input as UTC. Input that cannot be
			// parsed is returned unchanged.
			Date d = sdf.parse(date+" +0000");
			Calendar today = Calendar.getInstance();
			today.setTime(new Date());
			
			Calendar givenDate = Calendar.getInstance();
			givenDate.setTime(d);
			
			if (complete) {
				date = new SimpleDateFormat("h:mmaa, MMM dd").format(d);
			} else {
				// Both calendars use the default time zone, so "today" follows the local date, not
				// the UTC date.
				if (givenDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) && 
						givenDate.get(Calendar.MONTH) == today.get(Calendar.MONTH) && 
						givenDate.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
					date = new SimpleDateFormat("h:mmaa").format(d);
				} else {
					date = new SimpleDateFormat("MMM dd").format(d);
				}
			}
		} catch (ParseException e) {
		}
		
		return date;
		
	}
}
