/*
 * Resolves a name for each number in a group event and posts the array to a
 * GroupAvatarLoadHandler. That handler caches the names and builds the row's sentence. run() fills
 * the copy fields that the handler reads before it sends the message. The handler is bound in the
 * constructor to the constructing thread's Looper.
 */
package com.pelvetra.gero.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.util.StringCache;

import java.lang.ref.WeakReference;

final class GroupAvatarLoadTask implements Runnable {

    private Context contextCopy;
    int positionCopy;
    String numbersCopy[];
    String actionCopy;
    WeakReference holderRef;

    final MessageAdapter adapter;
    final Context context;
    final int position;
    final String numbers[];
    final String action;
    final MessageViewHolder holder;

    GroupAvatarLoadTask(final MessageAdapter adapter1, final Context context1,
            final int position1, final String numbers1[], final String action1,
            final MessageViewHolder viewHolder) {
        super();
        adapter = adapter1;
        context = context1;
        position = position1;
        numbers = numbers1;
        action = action1;
        holder = viewHolder;
        handler = (Handler) (new GroupAvatarLoadHandler(this));
    }

    final Handler handler;

    public final void run() {
        contextCopy = context;
        positionCopy = position;
        // numbersCopy refers to the same array as numbers, so the handler pairs names with exactly
        // these entries.
        numbersCopy = numbers;
        // The result array has exactly one slot per number, and the handler relies on this to
        // index numbersCopy.
        final String aStringArray[] = new String[numbers.length];
        actionCopy = action;
        holderRef = new WeakReference(holder);

        final Message message = Message.obtain();

        for (int i = 0; i < numbers.length; i++) {
            aStringArray[i] = StringCache.getString(numbers[i]);
            // A null or empty cache entry counts as a miss. On a miss, the user's own number
            // becomes 'You ', with a trailing space, instead of a contact lookup. Each number must
            // be non-null for the equals call.
            if (aStringArray[i] == null || aStringArray[i].length() == 0) {
                if (numbers[i].equals(adapter.userId)) {
                    aStringArray[i] = "You ";
                } else {
                    aStringArray[i] = Contact.getDisplayName(contextCopy,
                            numbers[i]);
                    Log.d(".adapter.MessageAdapter", "names[" + i + "] = "
                            + aStringArray[i]);
                }
            }
        }

        message.obj = aStringArray;
        handler.sendMessage(message);
    }
}
