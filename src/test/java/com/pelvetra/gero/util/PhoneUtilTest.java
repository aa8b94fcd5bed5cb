package com.pelvetra.gero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Number normalisation as sign-in, the contact screens and the import apply it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneUtilTest {

	@Test
	public void aLeadingZeroBecomesTheProfileCountryCodeUnlessTheNumberIsLocal() {
		Context context = RuntimeEnvironment.getApplication();
		Preferences.getInstance(context).putString("key_profile_country_code", "63");

		assertEquals("639171234567", PhoneUtil.normalizeForCountry("0917-123 4567", context));
		assertEquals("639175551234", PhoneUtil.normalizeForCountry("2814+63 917 555 1234", context));
		assertEquals("0812345678", PhoneUtil.normalizeForCountry("0812345678", context));
		assertEquals("001234567890", PhoneUtil.normalizeForCountry("001234567890", context));
		assertEquals("63012345678901", PhoneUtil.normalizeForCountry("0012345678901", context));

		Preferences.getInstance(context).putString("key_profile_country_code", "1");
		assertEquals("19171234567", PhoneUtil.normalizeForCountry("09171234567", context));
	}

	@Test
	public void aTypedCountryCodeIsRecognisedAndStripped() {
		for (String typed : new String[] { "09171234567", "639171234567", "+639171234567" }) {
			assertTrue(PhoneUtil.isSameCountry("+63", typed));
			assertEquals("9171234567", PhoneUtil.stripCountryCode(typed));
		}
		assertFalse(PhoneUtil.isSameCountry("+1", "09171234567"));
	}
}
