package ph.com.calmebex.updater;

public class Constants {

	/**
	 * SERVER URLs, from the app's settings file
	 */
	public static String UPDATER_URL_STAGING = com.pelvetra.gero.constants.AppConfig.updaterUrl;
	public static String UPDATER_URL_PROD = com.pelvetra.gero.constants.AppConfig.updaterUrl;
	
	/**
	 * Updater API key
	 */
	public static final String UPDATER_API_KEY = "YOUR_UPDATER_API_KEY";

}
