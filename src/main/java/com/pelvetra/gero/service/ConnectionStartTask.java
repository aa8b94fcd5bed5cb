package com.pelvetra.gero.service;

import com.pelvetra.gero.connection.ConnectTask;
import com.pelvetra.gero.connection.ConnectionState;
import com.pelvetra.gero.connection.XmppModel;
import com.pelvetra.gero.constants.AppConfig;

import java.util.concurrent.Executors;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smackx.ping.PingManager;

final class ConnectionStartTask implements Runnable {
    private final CTMService service;

    ConnectionStartTask(CTMService serv) {
        this.service = serv;
    }

    @Override
    public final void run() {
        if (service.xmppModel == null) {
            service.xmppModel = new XmppModel(service, service, AppConfig.xmppDomain,
                    AppConfig.xmppHost, AppConfig.xmppPort);
        }

        if (service.xmppModel.state == ConnectionState.IDLE) {
            try {
                XmppModel model = service.xmppModel;
                String utext = service.getOwnerId();
                String uresource = service.getToken();
                String ustatus = service.getDeviceHash();

                if (model.connection != null && model.connection.isConnected()) {
                    throw new IllegalStateException("");
                } else {
                    SmackConfiguration.DEBUG_ENABLED = false;
                    model.username = utext;
                    model.resource = uresource;
                    model.statusMessage = ustatus;
                    model.state = ConnectionState.CONNECTING;
                    model.connectionHandler = new ConnectTask(model);

                    if (model.eventExecutor == null) {
                        model.eventExecutor = Executors.newSingleThreadExecutor();
                    }
                    if (model.scheduler == null || model.scheduler.isShutdown()) {
                        model.scheduler = Executors.newScheduledThreadPool(1);
                    }
                    model.pollFuture = model.eventExecutor.submit(model.connectionHandler);
                    SmackConfiguration.setDefaultPacketReplyTimeout(40000);
                    PingManager.setDefaultPingInterval(30);
                }
            } catch (IllegalStateException e) {
            }
        }
    }
}
