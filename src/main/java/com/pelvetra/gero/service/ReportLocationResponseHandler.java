package com.pelvetra.gero.service;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.pelvetra.gero.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class ReportLocationResponseHandler extends AsyncHttpResponseHandler {
    final CTMService service;

    ReportLocationResponseHandler(CTMService serv) {
        this.service = serv;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String content) {
        try {
            JSONObject json = new JSONObject(content);
            if ("success".equalsIgnoreCase(json.optString("response"))) {
                String message = json.optString("msg");
                NotificationManager mgr = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                mgr.cancel(9879868);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
                builder.setContentTitle("EXAMPLE").setContentText(message).setTicker(message).setSmallIcon(R.drawable.ic_stat_notification_icon).setAutoCancel(true).setWhen(System.currentTimeMillis());
                mgr.notify(9879868, builder.build());
                service.rescheduleLocationReport();
                service.scheduler.schedule(new ReportLocationRetryTask(this), 1, TimeUnit.HOURS);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure(Throwable e) {
        super.onFailure(e);
        service.logMessage("report location, " + e.toString());
    }

    @Override
    public final void onFailure(Throwable e, String content) {
        super.onFailure(e, content);
        service.logMessage("report location, " + e.toString() + ", content = " + content);
    }
}
