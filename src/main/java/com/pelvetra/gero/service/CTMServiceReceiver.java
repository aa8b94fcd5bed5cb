package com.pelvetra.gero.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.pelvetra.gero.connection.ConnectionState;
import com.pelvetra.gero.constants.AppConfig;
import com.pelvetra.gero.constants.LocationBroadcasts;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.model.MessageStore;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.util.Preferences;

import java.util.Date;

final class CTMServiceReceiver extends BroadcastReceiver {
    final CTMService service;

    CTMServiceReceiver(CTMService serv) {
        this.service = serv;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (service.xmppModel != null) {
                service.xmppModel.disconnectAsync();
                service.cancelRefresh();
                ConnectivityManager manager = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    NetworkInfo info = manager.getActiveNetworkInfo();
                    if (info != null && info.isConnected() && service.isLoggedIn()) {
                        service.reconnect();
                    }
                }
            }
        } else if (action.equals("com.pelvetra.gero.broadcast.beginImportContacts")) {
            if (service.xmppModel != null) {
                service.syncContacts();
            }
        } else if (action.equals("com.pelvetra.gero.broadcast.newBroadcastReceived")) {
        } else if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Bundle bundle = intent.getExtras();
            String combined = "";
            if (bundle != null) {
                Object o[] = (Object[]) bundle.get("pdus");
                SmsMessage[] messages = new SmsMessage[o.length];
                for (int x = 0; x < messages.length; x++) {
                    messages[x] = SmsMessage.createFromPdu((byte[]) o[x]);
                    if(messages[x]  == null || messages[x].getOriginatingAddress() == null)
                        return;
                    if(messages[x].getOriginatingAddress().startsWith("5550") && AppConfig.useSsl)
                    {
                        // message relayed through the short code: the rest of the address is the sender
                        String contactNumber = messages[x].getOriginatingAddress().substring("5550".length());

                        if (contactNumber.startsWith("07") && contactNumber.length() <= 8) {
                            continue;
                        }
                        combined += messages[x].getMessageBody().toString();

                        MessageStore.insertIncomingSms(context, contactNumber, combined, MessageThread.generateId(), new Date((new Date().getTime() * 1000) + 999));
                    }
                    else
                    {
                        if("+15550100199".equals(messages[x].getOriginatingAddress())
                                || "EXAMPLE".equals(messages[x].getOriginatingAddress())
                                || "5550".equals(messages[x].getOriginatingAddress())
                                || "15550100199".equals(messages[x].getOriginatingAddress()))
                        {
                            combined += messages[x].getMessageBody().toString();

                            String code = combined.replace("Your Example activation code is: ", "");

                            Intent codeIntent = new Intent("com.pelvetra.gero.broadcast.activationCodeReceived");
                            codeIntent.putExtra("key_activation_code", code);
                            service.sendBroadcast(codeIntent);
                        }
                    }
                }
            }
        } else if (intent.getAction().equals("com.pelvetra.gero.broadcast.checkForSyncPending")) {
            service.singleExecutor.submit(new SyncPendingTask(this));
        } else if (intent.getAction().equals("com.pelvetra.gero.broadcast.markAsRead")) {
            String address = intent.getStringExtra("key_recipient");
            int id = service.notificationIds.get(address);
            NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(id);
            service.singleExecutor.submit(new ThreadRefreshTask(this, address));
        } else if (intent.getAction().equals("com.pelvetra.gero.broadcast.retryFailed")) {
            if (service.xmppModel.state == ConnectionState.CONNECTED) {
                service.singleExecutor.submit(new ServiceRefreshTask(this));
            } else {
                Preferences.getInstance(service).putBoolean(TrackingConstants.keyRetryFailed, true);
                service.notifyFailedMessages();
            }
        } else if (intent.getAction().equals("com.pelvetra.gero.broadcast.checkForUpdate")) {
            service.checkForUpdate();
        } else if (intent.getAction().equals(LocationBroadcasts.startLocationAction)) {
            service.startLocationReporting();
        } else {
            //restart location timer
            service.rescheduleLocationReport();
        }
    }
}
