package com.pelvetra.gero.constants;

import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings: server addresses, timeouts and links, read once from the settings file
 * app_config.properties that ships with the app.
 */
public final class AppConfig {

	private static final Properties settings = load();

	public static final String primaryServerUrl = settings.getProperty("primaryServerUrl");
	public static final String secondaryServerUrl = settings.getProperty("secondaryServerUrl");
	public static final String tertiaryServerUrl = settings.getProperty("tertiaryServerUrl");
	public static final String apiBaseUrl = settings.getProperty("apiBaseUrl");
	public static final String xmppHost = settings.getProperty("xmppHost");
	public static final int xmppPort = Integer.parseInt(settings.getProperty("xmppPort"));
	public static final String xmppDomain = settings.getProperty("xmppDomain");
	public static final boolean useCompression = Boolean.parseBoolean(settings.getProperty("useCompression"));
	public static final boolean useSandbox = Boolean.parseBoolean(settings.getProperty("useSandbox"));
	public static final boolean useSsl = Boolean.parseBoolean(settings.getProperty("useSsl"));
	public static final int timeoutMs = Integer.parseInt(settings.getProperty("timeoutMs"));
	public static final int retryLimit = Integer.parseInt(settings.getProperty("retryLimit"));
	public static final String termsUrl = settings.getProperty("termsUrl");
	public static final String privacyUrl = settings.getProperty("privacyUrl");
	public static final String homeUrl = settings.getProperty("homeUrl");
	public static final String updaterUrl = settings.getProperty("updaterUrl");
	public static final String locationConfigUrl = settings.getProperty("locationConfigUrl");
	public static final String songSearchUrl = settings.getProperty("songSearchUrl");
	public static final String migrationLoginUrl = settings.getProperty("migrationLoginUrl");
	public static final String twitterRequestTokenUrl = settings.getProperty("twitterRequestTokenUrl");
	public static final String twitterAccessTokenUrl = settings.getProperty("twitterAccessTokenUrl");
	public static final String twitterAuthorizeUrl = settings.getProperty("twitterAuthorizeUrl");
	public static final String linkedinRequestTokenUrl = settings.getProperty("linkedinRequestTokenUrl");
	public static final String linkedinAccessTokenUrl = settings.getProperty("linkedinAccessTokenUrl");
	public static final String linkedinAuthorizeUrl = settings.getProperty("linkedinAuthorizeUrl");

	private AppConfig() {
	}

	/** A value of the settings file by its key, for the other constants classes. */
	static String setting(String key) {
		return settings.getProperty(key);
	}

	private static Properties load() {
		Properties properties = new Properties();
		try {
			InputStream in = AppConfig.class.getClassLoader().getResourceAsStream("app_config.properties");
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("app_config.properties is missing", e);
		}
		return properties;
	}
}
