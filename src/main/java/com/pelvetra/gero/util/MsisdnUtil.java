/*
 * Normalises phone numbers to digits only and rewrites a local leading 0 into the stored country
 * code.
 */
package com.pelvetra.gero.util;

import android.content.Context;

public class MsisdnUtil {

	public static String formatNumber(String number) {
		return number.replaceAll("[^\\d]", "");
	}
	
	public static String appendNumberWithPrefix(String number, Context context) {
		number = formatNumber(number);
		
		// Only a 0 followed by a digit other than 8 qualifies. For example, "0917 123" becomes
		// "0917123", then "63917123" with the default code.
		if(number.matches("^0[^8]([0-9]*)")) {
			String countryCode = PreferencesUtil.getInstance(context).getString("key_profile_country_code", "63");
			number = number.replaceFirst("^0", countryCode);
		}
		
		return number;
	}
	
	public static boolean isValid(String number) {
		// TODO improve validity checking
		return number.length() > 7;
	}
	
}
