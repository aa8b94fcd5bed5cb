/*
 * Handles a tap on a sent voice message's play control, treating the record's text as a local
 * audio file path. When the file exists, it toggles playback through MessageAdapter using the
 * row's button, seek bar and position label. When the file is missing, it stops any running
 * playback. Unless the type is 8, it then asks the action listener to resend to the recipient with
 * the record's sender.
 */
package com.pelvetra.gero.adapter;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvetra.gero.model.MessageRecord;

import java.io.File;

final class SentPlayClickListener implements View.OnClickListener {

    final MessageAdapter adapter;
    final String recipient;
    final MessageRecord record;

    final int type;

    final ImageButton playButton;
    final SeekBar seekBar;

    final TextView positionText;

    SentPlayClickListener(final MessageAdapter adapter1,
            final String s, final MessageRecord urls, final int t,
            final ImageButton imagebutton, final SeekBar seekbar,
            final TextView textview) {
        super();

        adapter = adapter1;
        recipient = s;
        record = urls;
        type = t;
        playButton = imagebutton;
        seekBar = seekbar;
        positionText = textview;
    }

    public final void onClick(final View view) {
        // activeRecipient is set, and startVoicePlayback is signalled, on every tap whether or not
        // the file exists.
        adapter.activeRecipient = recipient;

        if (adapter.actionListener != null) {
            adapter.actionListener.startVoicePlayback();
        }

        String urls = record.text;

        Log.d(".adapter.MessageAdapter", "urls = " + record);

        // Null, empty and nonexistent paths all count as missing. For example, a path whose file
        // was deleted takes this branch.
        if ((urls == null) || (urls.length() == 0)
                || (!(new File(urls)).exists())) {

            if (adapter.player.playing) {
                adapter.player.stop();
                // The list is rebound after stopping so the rows reflect the stopped player.
                adapter.notifyDataSetChanged();
            }

            adapter.selectedNumber = recipient;

            if ((adapter.actionListener != null)
                    && (type != 8)) {
                adapter.actionListener.onResendRequested(recipient,
                        record.sender);
            }
        } else {

            Log.d(".adapter.MessageAdapter", "urls.getLocalUrl()"
                    + record.text);

            MessageAdapter.togglePlayback(adapter, recipient, record.text,
                    playButton, seekBar, positionText);
        }
    }

}
