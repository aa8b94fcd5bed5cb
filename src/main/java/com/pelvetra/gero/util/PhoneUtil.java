/*
 * Normalizes and compares phone numbers as digit strings, with the country code taken from stored
 * preferences.
 */
package com.pelvetra.gero.util;

import android.content.Context;

public final class PhoneUtil {
	/**
	 * Strips a leading 2814 before removing non-digits, so "2814+63 917" becomes "63917"; a
	 * "+2814" prefix is not stripped.
	 */
	public static String normalizeNumber(String num) {
		if (num == null) {
			return null;
		} else if (num.startsWith("2814")) {
			num = num.substring(4, num.length());
		}
		return num.replaceAll("[^\\d]", "");
	}
	public static String normalizeForCountry(String num, Context context) {
        num = PhoneUtil.normalizeNumber(num);

        // matches needs the whole string: a 0, a second digit other than 8, then digits. Example:
        // "09171234567" is not local, so with the default code it becomes "639171234567".
        if (num != null && num.matches("^0[^8]([0-9]*)")) {
            if (!isLocalNumber(num)) {
                num = num.replaceFirst("^0", Preferences.getInstance(context).getString("key_profile_country_code", "63"));
            }
        }
        return num;
    }
	public static boolean isCurrentUser(Context context, String number) {
		// number must be non-null.
		return number.equals(Preferences.getInstance(context).getString("key_ctm_userId", "")) ||
				number.equals(Preferences.getInstance(context).getString("key_profile_msisdn", ""));
	}

    public static boolean isSameCountry(String recipient, String registeredNumber) {
    	recipient = recipient.replace("+", "");
    	return recipient.startsWith("63") && 
    			(registeredNumber.startsWith("63") || registeredNumber.startsWith("09") || registeredNumber.startsWith("+63"));
    }
    
    /**
     * True for any 08 number, or for 00 and 01 numbers of at most 12 characters.
     */
    public static boolean isLocalNumber(String number) {
    	boolean local = false;
    	if (number != null) {
    		local = (number.length() > 0) && 
	    			(number.startsWith("08") || ((number.startsWith("00") || number.startsWith("01")) && 
	    							number.length() <= 12));
    	}
    	return local;
    }
    
    public static String stripCountryCode(String number) {
        if (number.startsWith("09")) {
            number = number.replaceFirst("0", "");
        } else if (number.startsWith("63")) {
            number = number.replaceFirst("63", "");
        } else if (number.startsWith("+63")) {
            // Example: "+639171234567" becomes "9171234567"; replace removes every "+63", not only
            // the leading one.
            number = number.replace("+63", "");
        }
        return number;
    }
}
