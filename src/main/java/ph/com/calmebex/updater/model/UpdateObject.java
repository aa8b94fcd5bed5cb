/*
 * Holds one update entry parsed from the update check response, with the JSON keys it is read from
 * defined as TAG_ constants. The fetch service fills the parsed fields, then sets
 * currentVersionUpdated, selected and isMandatory from the installed package versions. Instances
 * are Serializable so the service can save the whole list to a private file and read it back
 * later.
 */
package ph.com.calmebex.updater.model;

import java.io.Serializable;

public class UpdateObject implements Serializable {
	public static final String TAG_NAME = "application_name";
	public static final String TAG_URL = "url";
	public static final String TAG_PHOTO_URL = "img_url";
	public static final String TAG_FILE_SIZE = "filesize";
	public static final String TAG_CHECKSUM = "checksum";
	public static final String TAG_VERSION = "version_code";
	public static final String TAG_PACKAGE_NAME = "package_name";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_MANDATORY = "is_mandatory";
	public static final String TAG_WHITELISTED = "is_whitelisted";
	public static final String TAG_TYPE = "type";
	public static final String TAG_UPDATE = "update";
	public static final String TAG_UPDATES = "updates";
	public static final String TAG_BASELINE_VERSION = "baseline_version";
	public static final String TAG_DISABLE = "disable";

	/**
	 * These values are also the top-level keys of the response body, for the main object and the
	 * related array, and they are stored in type to mark where an entry came from.
	 */
	public static final String TYPE_MAIN = "main";
	public static final String TYPE_RELATED = "related";

	public String name;
	public String url;
	public String photoUrl;
	public long fileSize;
	public String checksum;
	public int versionCode;
	public String package_name;
	public String description;
	public boolean isWhiteListed;
	public boolean isMandatory;
	public int baseline_version;

	public int download_progress = 0;
	public boolean downloading;
	public boolean downloaded;
	/**
	 * Starts true; the service clears it for entries whose installed version is already current.
	 */
	public boolean selected = true;
	public boolean currentVersionUpdated;
	public String type;
	public boolean disableCurrentVersion;

	public UpdateObject() {
		this.downloading = false;
	}
}
