package com.pelvetra.gero.adapter;

import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * One step of the playback progress loop. updatePlaybackProgress posts a new one after each
 * update while the clip plays.
 */
final class PlaybackProgressUpdater implements Runnable {

    final MessageAdapter adapter;
    final SeekBar seekBar;
    final ImageButton playButton;
    final String messageId;
    final String playingId;
    final TextView positionText;

    PlaybackProgressUpdater(final MessageAdapter adapter1, final SeekBar seekbar,
            final ImageButton imagebutton, final String s, final String s1,
            final TextView textview) {
        super();
        adapter = adapter1;
        seekBar = seekbar;
        playButton = imagebutton;
        messageId = s;
        playingId = s1;
        positionText = textview;
    }

    public final void run() {
        MessageAdapter.refreshPlaybackProgress(adapter, seekBar, playButton, messageId, playingId,
                positionText);
    }
}
