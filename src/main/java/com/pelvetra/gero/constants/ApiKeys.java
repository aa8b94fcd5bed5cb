package com.pelvetra.gero.constants;

/** The LinkedIn API key and secret of the app, from the settings file. */
public final class ApiKeys {

	public static final String apiKey = AppConfig.setting("linkedinConsumerKey");
	public static final String apiSecret = AppConfig.setting("linkedinConsumerSecret");

	private ApiKeys() {
	}
}
