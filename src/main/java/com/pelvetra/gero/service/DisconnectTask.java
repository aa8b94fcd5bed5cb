package com.pelvetra.gero.service;

public final class DisconnectTask implements Runnable {

    final CTMService service;

    public DisconnectTask(CTMService serv) {
        this.service = serv;
    }

    @Override
    public final void run() {
        service.xmppModel.disconnectAsync();
        service.xmppModel = null;
        service.cancelRefresh();
    }
}
