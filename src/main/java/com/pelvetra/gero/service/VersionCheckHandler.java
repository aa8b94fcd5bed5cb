package com.pelvetra.gero.service;

import com.pelvetra.gero.util.Preferences;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the version check: stores the minimum version and the day of the check, which
 * checkForUpdate reads on later calls that day, and asks for an update when this build is older.
 */
final class VersionCheckHandler extends AsyncHttpResponseHandler {
    final CTMService service;

    VersionCheckHandler(CTMService serv) {
        this.service = serv;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String content) {
        Preferences pref = Preferences.getInstance(service);
        try {
            JSONObject json = new JSONObject(content);
            int minVersion = json.optInt("minimum_version");
            pref.putInt("key_minimum_version", minVersion);
            pref.putLong("key_last_update", new Date().getTime());
            // checked today now, so this only compares against the stored minimum
            service.checkForUpdate();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
