package com.pelvetra.gero.adapter;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvetra.gero.model.MessageRecord;

import java.io.File;

/**
 * Play button of a received voice message; the same steps as SentPlayClickListener.
 */
final class ReceivedPlayClickListener implements View.OnClickListener {

    final MessageAdapter adapter;
    final MessageRecord record;
    final String messageId;

    final int status;

    final ImageButton playButton;
    final SeekBar seekBar;

    final TextView positionText;

    ReceivedPlayClickListener(final MessageAdapter adapter1,
            final MessageRecord urls, final String s, final int i,
            final ImageButton imagebutton, final SeekBar seekbar,
            final TextView textview) {
        super();

        adapter = adapter1;
        record = urls;
        messageId = s;
        status = i;
        playButton = imagebutton;
        seekBar = seekbar;
        positionText = textview;
    }

    /**
     * record.text is the local file path and record.sender the download URL. Without a local
     * file, playback stops and a download is requested unless one is already running (status 8).
     */
    public final void onClick(final View view) {
        adapter.activeRecipient = messageId;

        if (adapter.actionListener != null) {
            adapter.actionListener.startVoicePlayback();
        }

        String urls = record.text;

        Log.d(".adapter.MessageAdapter", "urls = " + record);

        if ((urls == null) || (urls.length() == 0)
                || (!(new File(urls)).exists())) {

            if (adapter.player.playing) {
                adapter.player.stop();
                adapter.notifyDataSetChanged();
            }

            adapter.selectedNumber = messageId;

            if ((adapter.actionListener != null)
                    && (status != 8)) {
                adapter.actionListener.onResendRequested(messageId,
                        record.sender);
            }
        } else {
            MessageAdapter.togglePlayback(adapter, messageId, record.text,
                    playButton, seekBar, positionText);
        }
    }

}
