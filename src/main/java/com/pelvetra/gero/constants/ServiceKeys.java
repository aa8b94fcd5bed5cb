package com.pelvetra.gero.constants;

/** The Twitter consumer key and secret of the app, from the settings file. */
public final class ServiceKeys {

	public static final String primaryKey = AppConfig.setting("twitterConsumerKey");
	public static final String secondaryKey = AppConfig.setting("twitterConsumerSecret");

	private ServiceKeys() {
	}
}
