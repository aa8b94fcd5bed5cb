package com.pelvetra.gero.service;

import com.pelvetra.gero.api.MessageFetcher;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.util.Preferences;

final class MessageFetchTask implements Runnable {

    private final CTMService service;
    private final String address;

    MessageFetchTask(CTMService serv, String addr) {
        this.service = serv;
        this.address = addr;
    }

    @Override
    public final void run() {
        Preferences prefs = Preferences.getInstance(service);
        String userId = prefs.getString("key_ctm_userId", "");
        String token = prefs.getString("key_ctm_token", "");
        long time = MessageThread.getEarliestMessageTime(service, address);
        MessageFetcher.fetchMessages(userId, address, time - 1, 31, token, new ArchiveResponseHandler(service));
    }
}
