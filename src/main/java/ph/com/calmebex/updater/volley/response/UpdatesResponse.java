/*
 * Plain holder that UpdatesRequest fills with status code, decoded body text and PackageManager.
 */
package ph.com.calmebex.updater.volley.response;

import android.content.pm.PackageManager;

import java.util.Map;

public class UpdatesResponse {

    // Response body
    public String body;

    // Response headers
    public Map headers;


    public PackageManager packageManager;

    public int statusCode;

}
