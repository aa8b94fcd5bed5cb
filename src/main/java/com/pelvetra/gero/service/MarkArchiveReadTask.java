package com.pelvetra.gero.service;

import android.content.ContentValues;

import com.pelvetra.gero.db.PacketQueueManager;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.util.JsonUtil;

final class MarkArchiveReadTask implements Runnable {
    private final CTMService service;
    private final MessageThread archive;
    final String archiveId;
    final String address;

    MarkArchiveReadTask(CTMService serv, MessageThread arch, String archId, String addr) {
        this.service = serv;
        this.archive = arch;
        this.archiveId = archId;
        this.address = addr;
    }

    @Override
    public final void run() {
        // the refresh before this may have stored rows that were still unread on the server
        MessageThread.archiveThread(service, address);
        if (archive.unreadCount > 0) {
            ContentValues values = new ContentValues();
            if (archiveId != null) {
                values.put("archive_id", archiveId);
            } else {
                values.put("archive_id", JsonUtil.parseMessage(archive.lastMessage).name);
            }
            values.put("action", "read");
            values.put("address", address);
            PacketQueueManager.getInstance(service).queueArchivePacket(values);
            service.flushArchivePackets();
        }
    }
}
