package com.pelvetra.gero.adapter;

import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvetra.views.RoundedSmartImageView;

/**
 * Views of one MessageAdapter row, filled in newView. A row layout holds only some of these ids,
 * so the fields of the views it lacks stay null.
 */
final class MessageViewHolder {
    LinearLayout bubbleReceived;
    TextView msgReceived;
    TextView dateReceived;
    LinearLayout bubbleSent;
    TextView msgSent;
    TextView dateSent;
    ImageButton resendButton;
    ImageButton sentPlayButton;
    ImageButton receivedPlayButton;
    SeekBar sentSeekBar;
    SeekBar receivedSeekBar;
    LinearLayout sentCell;
    RelativeLayout sentCellBody;
    ProgressBar receivedProgress;
    ProgressBar sentProgress;
    TextView sentStatus;
    TextView durationView;
    TextView contactName;
    RoundedSmartImageView contactPhoto;
    TextView groupActionText;
    CheckBox checkBox;

    /**
     * Cursor position last bound to this row. The avatar and name lookups compare it before
     * touching the views, since rows are recycled.
     */
    int position;
    boolean sentViaSms;
    boolean sending;
    /**
     * While set, fadeViews leaves the sent date and status shown.
     */
    boolean pinned;
    /**
     * The avatar URL now shown in contactPhoto, or null for the default image.
     */
    String photoUrl;
}
