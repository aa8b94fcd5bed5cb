/*
 * Finds the photo URI for one number in run() and posts it as a Message to an AvatarHandler. run()
 * fills the copy fields that the handler reads before it sends the message.
 */
package com.pelvetra.gero.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.util.Preferences;

import java.lang.ref.WeakReference;

final class AvatarLoadTask implements Runnable {

    private Context contextCopy;
    int positionCopy;
    String numberCopy;
    WeakReference holderRef;

    final MessageAdapter adapter;
    final Context context;
    final int position;
    final String number;
    final MessageViewHolder holder;

    AvatarLoadTask(final MessageAdapter adapter1, final Context c,
            final int i, final String s,
            final MessageViewHolder messageviewholder) {
        super();
        adapter = adapter1;
        context = c;
        position = i;
        number = s;
        holder = messageviewholder;
        // The no-argument Handler constructor binds to the constructing thread's Looper. The task
        // must therefore be built on a thread that has one, and results arrive there whichever
        // thread runs run().
        handler = (Handler) (new AvatarHandler(this));
    }

    final Handler handler;

    public final void run() {
        contextCopy = context;
        positionCopy = position;
        numberCopy = number;
        // The holder is held weakly so the view can be reclaimed during the lookup; AvatarHandler
        // checks for null.
        holderRef = new WeakReference(holder);

        final Message message = Message.obtain();
        String photoUri = null;

        final String userId;

        final Preferences prefs = Preferences.getInstance(contextCopy);

        if (prefs != null) {
            userId = prefs.getString("key_ctm_userId", null);
            photoUri = prefs.getString(
                    "key_profile_pic_thumb_uri", null);
        } else {
            userId = null;
        }

        // The user's own number, compared ignoring case, uses the stored profile thumbnail instead
        // of a contact lookup.
        if (userId != null && (numberCopy.equalsIgnoreCase(userId))) {
            message.obj = photoUri;
        } else {
            message.obj = Contact.getPhotoUri(contextCopy, numberCopy);
        }
        handler.sendMessage(message);
    }
}
