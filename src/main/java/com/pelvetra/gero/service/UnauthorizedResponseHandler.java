package com.pelvetra.gero.service;

import android.content.Intent;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.client.HttpResponseException;

final class UnauthorizedResponseHandler extends AsyncHttpResponseHandler {

    private final CTMService service;

    UnauthorizedResponseHandler(CTMService serv) {
        this.service = serv;
    }

    @Override
    public final void onFailure(Throwable e) {
        super.onFailure(e);
        HttpResponseException ex = e instanceof HttpResponseException ? (HttpResponseException) e : null;
        if (ex != null && ex.getStatusCode() == 401) {
            Intent intent = new Intent("com.pelvetra.gero.broadcast.loggedOut");
            service.sendBroadcast(intent);
        }
    }

    @Override
    public final void onFailure(Throwable e, String responseBody) {
        HttpResponseException ex = e instanceof HttpResponseException ? (HttpResponseException) e : null;
        if (ex != null && ex.getStatusCode() == 401) {
            Intent intent = new Intent("com.pelvetra.gero.broadcast.loggedOut");
            service.sendBroadcast(intent);
        }
    }
}
