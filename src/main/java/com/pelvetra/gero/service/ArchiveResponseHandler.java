package com.pelvetra.gero.service;

import android.content.Intent;

import com.pelvetra.gero.util.Preferences;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

final class ArchiveResponseHandler extends AsyncHttpResponseHandler {
    final CTMService service;
    boolean refresh = false;
    Runnable onDone = null;
    String archiveCursor = null;

    public ArchiveResponseHandler(CTMService serv) {
        this.service = serv;
        this.refresh = false;
    }

    public ArchiveResponseHandler(CTMService serv, Runnable onRefresh, String cursor) {
        this.service = serv;
        this.refresh = true;
        this.onDone = onRefresh;
        this.archiveCursor = cursor;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String content) {
        service.singleExecutor.submit(new ArchiveImportTask(this, statusCode, content));
    }

    @Override
    public final void onFailure(Throwable e) {
        e.printStackTrace();
        service.logMessage("archive response failure = " + e.getLocalizedMessage());
        Preferences.getInstance(service).putBoolean("key_archive_loading", false);
        if (this.refresh) {
            Intent intent = new Intent("com.pelvetra.gero.broadcast.refreshError");
            service.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("com.pelvetra.gero.broadcast.loadOlderError");
            service.sendBroadcast(intent);
        }
        if (onDone != null) {
            service.singleExecutor.submit(onDone);
        }
    }

    @Override
    public final void onFailure(Throwable e, String content) {
        service.logMessage("archive response failure = " + content);
        Preferences.getInstance(service).putBoolean("key_archive_loading", false);
        if (this.refresh) {
            Intent intent = new Intent("com.pelvetra.gero.broadcast.refreshError");
            service.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("com.pelvetra.gero.broadcast.loadOlderError");
            service.sendBroadcast(intent);
        }
        if (onDone != null) {
            service.singleExecutor.submit(onDone);
        }
    }

}
