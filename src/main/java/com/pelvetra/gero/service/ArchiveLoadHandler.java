package com.pelvetra.gero.service;

import android.content.Intent;

import com.pelvetra.gero.util.Preferences;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

final class ArchiveLoadHandler extends AsyncHttpResponseHandler {
    Runnable onComplete;
    final CTMService service;
    String archiveKey;

    public ArchiveLoadHandler(CTMService serv, Runnable onFinish, String key) {
        this.service = serv;
        this.onComplete = onFinish;
        archiveKey = key;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String content) {
        service.singleExecutor.submit(new ArchiveSyncTask(this, statusCode, content));
    }

    @Override
    public final void onFailure(Throwable e) {
        e.printStackTrace();
        service.logMessage("ArchiveHandler failure " + e.toString());
        Preferences.getInstance(service).putBoolean("key_archive_loading", false);
        Intent doneIntent = new Intent("com.pelvetra.gero.broadcast.archiveEnd");
        service.sendBroadcast(doneIntent);
        Intent refreshError = new Intent("com.pelvetra.gero.broadcast.refreshError");
        service.sendBroadcast(refreshError);
        if (onComplete != null) {
            service.singleExecutor.submit(onComplete);
        }
    }

    @Override
    public final void onFailure(Throwable e, String content) {
        e.printStackTrace();
        service.logMessage("ArchiveHandler failure " + e.toString() + ", content = " + content);
        Preferences.getInstance(service).putBoolean("key_archive_loading", false);
        Intent doneIntent = new Intent("com.pelvetra.gero.broadcast.archiveEnd");
        service.sendBroadcast(doneIntent);
        Intent refreshError = new Intent("com.pelvetra.gero.broadcast.refreshError");
        service.sendBroadcast(refreshError);
        if (onComplete != null) {
            service.singleExecutor.submit(onComplete);
        }
    }
}
