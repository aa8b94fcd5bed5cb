package ph.com.calmebex.updater;

public class Constants {

	/**
	 * SERVER URLs
	 */
	public static String UPDATER_URL_STAGING = "http://staging-updater.example/v1/updates.json";
	public static String UPDATER_URL_PROD = "http://updater.example/v1/updates.json";
	
	/**
	 * Updater API key
	 */
	public static final String UPDATER_API_KEY = "YOUR_UPDATER_API_KEY";

}
