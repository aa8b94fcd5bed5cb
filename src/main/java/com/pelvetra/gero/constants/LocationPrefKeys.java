package com.pelvetra.gero.constants;

/**
 * Preference keys of location reporting. locationAllowedKey is also the key of the settings
 * checkbox in res/xml/preferences.xml.
 */
public final class LocationPrefKeys {
	public static final String locationAllowedKey = "key_location_allowed";
	public static final String locationRequestedKey = "key_location_requested";
	public static final String locationIntervalKey = "key_location_interval";
	public static final String locationAuthMethodKey = "key_location_auth_method";
	public static final String locationUrlKey = "key_location_url";
}
