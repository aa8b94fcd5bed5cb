/*
 * Turns a Date into display text that depends on how it relates to the current day, using the
 * default locale's DateFormat styles. Each formatter checks today first, then yesterday, then
 * falls back to a fuller date format. Both day checks use the device's current clock and default
 * time zone.
 */
package com.pelvetra.gero.util;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class CTMDateUtils extends DateUtils{
	
	
	public static boolean isToday(Date date){
		return DateUtils.isToday(date.getTime());
	}
	
	/**
	 * Moves a calendar back one day and compares year and day-of-year. On 1 January this becomes
	 * 31 December of the previous year, so the year check still matches a date from that day.
	 */
	public static boolean wasYesterday(Date yesterdateDate){
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR,-1);

        Calendar dateDate = Calendar.getInstance();
        dateDate.setTime(yesterdateDate);

        return yesterday.get(Calendar.YEAR) == dateDate.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == dateDate.get(Calendar.DAY_OF_YEAR);
    }
    
	public static String formatDate(Date originalDate){
    	return isToday(originalDate)?DateFormat.getTimeInstance(DateFormat.SHORT).format(originalDate):
    			wasYesterday(originalDate)?"Yesterday"+" "+DateFormat.getTimeInstance(DateFormat.SHORT).format(originalDate):
    				DateFormat.getDateTimeInstance(
    			DateFormat.MEDIUM,DateFormat.SHORT).format(originalDate);
    }
	public static String formatDateConversation(Date originalDate){
		return isToday(originalDate)?DateFormat.getTimeInstance(DateFormat.SHORT).format(originalDate):
					DateFormat.getDateInstance(DateFormat.MEDIUM).format(originalDate);
    }
	public static String formatDate2(Date originalDate){
    	return isToday(originalDate)?"Today":	wasYesterday(originalDate)?"Yesterday":DateFormat.getDateInstance(DateFormat.LONG).format(originalDate);
    }
	public static String formatTime(Date originalDate){
    	return DateFormat.getTimeInstance(DateFormat.SHORT).format(originalDate);
    }

}
