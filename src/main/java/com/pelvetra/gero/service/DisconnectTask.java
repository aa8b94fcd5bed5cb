package com.pelvetra.gero.service;

public final class DisconnectTask implements Runnable {

    final CTMService service;

    public DisconnectTask(CTMService serv) {
        this.service = serv;
    }

    @Override
    public final void run() {
        // the log-out after a termination reaches here when the termination has disconnected already
        if (service.xmppModel == null) {
            return;
        }
        service.xmppModel.disconnectAsync();
        service.xmppModel = null;
        service.cancelRefresh();
    }
}
