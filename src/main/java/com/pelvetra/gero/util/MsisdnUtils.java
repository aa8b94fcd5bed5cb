package com.pelvetra.gero.util;

import android.content.Context;

public final class MsisdnUtils {

	/**
	 * The "2814" prefix is checked on the raw text before non-digits are removed. "2814+63 917"
	 * becomes "63917". Null returns null.
	 */
	public static String normalizeNumber(String source) {
		if (source != null) {
			if (source.startsWith("2814")) {
				source = source.substring(4, source.length());
			}
			source = source.replaceAll("[^\\d]", "");
		}
		return source;
	}

	/**
	 * True for "08" prefixes of any length, or "00"/"01" prefixes up to 12 characters.
	 */
	public static boolean isValidNumber(String number) {
		return number != null && number.length() > 0
				&& (number.startsWith("08")
						|| ((number.startsWith("00") || number.startsWith("01")) && number
								.length() <= 12));
	}
	
	/**
	 * target must not be null. The comparison is exact, with no normalizing.
	 */
	public static boolean isOwnNumber(Context context,
			String target) {
		String secretUserId = Preferences.getInstance(context).getString("key_ctm_userId", "");
		if (target.equals(secretUserId)
				|| target.equals(Preferences.getInstance(context).getString("key_profile_msisdn", ""))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * source must not be null. "09171234567" becomes "9171234567"; replaceFirst drops only the
	 * first "63".
	 */
	public static String stripCountryCode(String source) {
		String result = source;
		if (result.startsWith("09")) {
			result = result.replaceFirst("0", "");
		} else if (result.startsWith("63")) {
			result = result.replaceFirst("63", "");
		} else if (result.startsWith("+63")) {
			result = result.replace("+63", "");
		}
		
		return result;
	}
	
	/**
	 * Both arguments must not be null.
	 */
	public static boolean isPhilippineNumber(String ownNumber,
			String number) {
		boolean philippineNumber = false;
		// determine if own number is philippine number
		if (ownNumber.replace("+", "").startsWith("63")) {
			// determine if current number is a local philippine number
			if (number.startsWith("63")
					|| number.startsWith("09")
					|| number.startsWith("+63")) {
				philippineNumber = true;
			}
		}
		return philippineNumber;
	}
	
	/**
	 * Example: "09171234567" is not valid, so it becomes "639171234567". Valid "00"/"01" numbers
	 * and "08" prefixes stay unchanged; null passes through.
	 */
	public static String toInternationalFormat(String targetNumber, Context context) {
		String normalizedNumber = MsisdnUtils.normalizeNumber(targetNumber);
		if (normalizedNumber != null && 
				normalizedNumber.matches("^0[^8]([0-9]*)") &&
				!MsisdnUtils.isValidNumber(normalizedNumber)) {
			String countryCode = Preferences.getInstance(context).getString(
					"key_profile_country_code", "63");
			normalizedNumber = normalizedNumber.replaceFirst("^0", countryCode);
		}
		return normalizedNumber;
	}
}
