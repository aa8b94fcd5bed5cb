package com.pelvetra.gero.service;

import com.pelvetra.gero.constants.LocationPrefKeys;
import com.pelvetra.gero.util.Preferences;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class ConfigResponseHandler extends AsyncHttpResponseHandler {
    final CTMService service;

    ConfigResponseHandler(CTMService serv) {
        this.service = serv;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String content) {
        super.onSuccess(statusCode, headers, content);
        Preferences pref = Preferences.getInstance(service);
        try {
            JSONObject json = new JSONObject(content);
            long interval = json.optLong("interval");
            int authMethod = json.optInt("auth_method");
            String url = json.optString("url");
            service.logMessage("interval = " + interval);
            pref.putLong(LocationPrefKeys.locationIntervalKey, interval);
            pref.putInt(LocationPrefKeys.locationAuthMethodKey, authMethod);
            pref.putString(LocationPrefKeys.locationUrlKey, url);
            service.rescheduleLocationReport();
            if (interval > 0) {
                service.restartLocationTimer();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure(Throwable e) {
        super.onFailure(e);
    }

    @Override
    public final void onFailure(Throwable e, String content) {
        super.onFailure(e, content);
    }

}
