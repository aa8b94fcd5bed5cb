package com.pelvetra.gero.service;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.bf;

import com.pelvetra.gero.R;
import com.loopj.android.a.f;

import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class ReportLocationResponseHandler extends f {
    final CTMService service;

    ReportLocationResponseHandler(CTMService serv) {
        this.service = serv;
    }

    @Override
    public final void a(int statusCode, Header[] headers, String content) {
        try {
            JSONObject json = new JSONObject(content);
            if ("success".equalsIgnoreCase(json.optString("response"))) {
                String message = json.optString("msg");
                NotificationManager mgr = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                mgr.cancel(9879868);
                bf builder = new bf(service);
                builder.a("EXAMPLE").b(message).d(message).a(R.drawable.ic_stat_notification_icon).a().a(System.currentTimeMillis());
                mgr.notify(9879868, builder.b());
                service.rescheduleLocationReport();
                service.retryScheduler.schedule(new ReportLocationRetryTask(this), 1, TimeUnit.HOURS);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void a(Throwable e) {
        super.a(e);
        service.logMessage("report location, " + e.toString());
    }

    @Override
    public final void a(Throwable e, String content) {
        super.a(e, content);
        service.logMessage("report location, " + e.toString() + ", content = " + content);
    }
}
