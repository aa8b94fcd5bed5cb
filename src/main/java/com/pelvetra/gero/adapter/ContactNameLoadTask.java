/*
 * Looks up the display name for one number in run() and posts it as a Message to a
 * ContactNameHandler, which caches it and updates the row. run() copies the constructor arguments
 * into the fields that the handler reads, and does so before the message is sent.
 */
package com.pelvetra.gero.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvetra.gero.model.Contact;

import java.lang.ref.WeakReference;

final class ContactNameLoadTask implements Runnable {

    private Context contextCopy;
    int positionCopy;
    String numberCopy;
    WeakReference holderRef;

    final MessageAdapter adapter;
    final Context context;
    final int position;
    final String number;
    final MessageViewHolder holder;

    ContactNameLoadTask(final MessageAdapter adapter1, final Context c,
            final int i, final String s, final MessageViewHolder messageviewholder) {
        super();
        adapter = adapter1;
        context = c;
        position = i;
        number = s;
        holder = messageviewholder;
        // The handler is created in the constructor, so it binds to the constructing thread's
        // Looper, and replies arrive on that thread.
        handler = (Handler) (new ContactNameHandler(this));
    }

    final Handler handler;

    public final void run() {
        contextCopy = context;
        positionCopy = position;
        numberCopy = number;
        holderRef = new WeakReference(holder);

        final String s1 = Contact.getDisplayName(contextCopy, numberCopy);
        final Message message = Message.obtain();
        message.obj = s1;
        handler.sendMessage(message);
    }

}
