package com.pelvetra.gero.service;

import android.content.Intent;

import com.loopj.android.a.f;

import org.apache.http.client.HttpResponseException;

final class UnauthorizedErrorHandler extends f {

    private final CTMService service;

    UnauthorizedErrorHandler(CTMService serv) {
        this.service = serv;
    }

    @Override
    public final void a(Throwable e) {
        super.a(e);
        HttpResponseException ex = e instanceof HttpResponseException ? (HttpResponseException) e : null;
        if (ex != null && ex.getStatusCode() == 401) {
            Intent intent = new Intent("com.pelvetra.gero.broadcast.loggedOut");
            service.sendBroadcast(intent);
        }
    }

    @Override
    public final void a(Throwable e, String responseBody) {
        super.a(e, responseBody);
        HttpResponseException ex = e instanceof HttpResponseException ? (HttpResponseException) e : null;
        if (ex != null && ex.getStatusCode() == 401) {
            Intent intent = new Intent("com.pelvetra.gero.broadcast.loggedOut");
            service.sendBroadcast(intent);
        }
    }
}
