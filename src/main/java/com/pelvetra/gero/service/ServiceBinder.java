package com.pelvetra.gero.service;

import android.os.Binder;

public final class ServiceBinder extends Binder {
    public final CTMService service;

    public ServiceBinder(CTMService service) {
        this.service = service;
    }
}
