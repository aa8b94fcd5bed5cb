/*
 * Shows a song in a dialog. The header lists the song's title, artist and genre and has a
 * play/pause button that streams the song's preview. Below it, a list of Buy, Change and Remove
 * actions is passed on to the host activity. The host activity must implement
 * AttachedMusicActionListener, and the fragment's arguments must hold a serialized "song" plus the
 * "show_buy" and "save" booleans. One MediaPlayer, created in onCreateDialog, serves every tap:
 * the first tap prepares it asynchronously, later taps toggle it, and onDestroy stops and releases
 * it.
 */
package com.pelvetra.gero.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.model.Song;

public class AttachedMusicDialogFragment extends DialogFragment {

    /**
     * Set in onAttach by casting the host activity, so an activity that does not implement the
     * interface fails there with a ClassCastException.
     */
    private AttachedMusicActionListener listener;
    private Song song;
    /**
     * Created in onCreateDialog and released in onDestroy; every preview call between those two
     * points uses this same instance.
     */
    private MediaPlayer mPlayer;
    /**
     * Stays true until a tap on the play button starts loading the preview source, and is set
     * again if setting the source fails; later taps only toggle play and pause.
     */
    boolean bFirstLoad=true;
    /**
     * Set true only by the prepared callback, so playPreview never calls start on a player that is
     * still loading.
     */
    boolean bPrepared=false;

    ImageView albumArtIv;
    TextView songTitleTv;
    TextView songArtistTv;
    TextView songGenreTv;
    ImageButton playPauseBtn;
    /**
     * Read from the arguments and passed unchanged to the Change and Remove callbacks.
     */
    boolean save=false;


    /**
     * Each callback receives this fragment along with the song or the save flag.
     */
    public interface AttachedMusicActionListener{
        public void onBuySongSelected(android.support.v4.app.DialogFragment dialog, Song song);
        public void onChangeSongSelected(android.support.v4.app.DialogFragment dialog, boolean save);
        public void onRemoveSongSelected(android.support.v4.app.DialogFragment dialog, Song song, boolean save);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (AttachedMusicActionListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The themed context is used both to inflate the layout and to build the AlertDialog, so
        // both get R.style.dialog.
        ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), R.style.dialog );
        LayoutInflater flater = (LayoutInflater)ctw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = flater.inflate(R.layout.fragment_attached_music, null);


        // Must not be null: the lines below read it without a check.
        Bundle args = getArguments();

        song = (Song) args.getSerializable("song");
        final boolean showBuy = args.getBoolean("show_buy");
        save = args.getBoolean("save");

        albumArtIv = (ImageView) layout.findViewById(R.id.album_art_img);
        songTitleTv = (TextView) layout.findViewById(R.id.song_title_txt);
        songArtistTv = (TextView) layout.findViewById(R.id.song_artist_txt);
        songGenreTv = (TextView) layout.findViewById(R.id.song_genre_txt);
        playPauseBtn = (ImageButton) layout.findViewById(R.id.song_play_btn);

        songTitleTv.setText(song.title);
        songArtistTv.setText(song.artist);
        songGenreTv.setText(song.genre);

        mPlayer = new MediaPlayer();

        playPauseBtn.setImageResource(R.drawable.btn_play);
        playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //is first load? play preview of song
                if (bFirstLoad){
                    bFirstLoad = false;
                    // A second tap before preparation finishes falls through every branch:
                    // bFirstLoad is false, the player is not playing and bPrepared is still false,
                    // so the tap does nothing.
                    setPreviewSong(
                            new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    bPrepared = true;
                                    playPreview();
                                }
                            },
                            new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // bPrepared stays true after completion, so the next tap
                                    // reaches playPreview and starts the preview again.
                                    playPauseBtn.setImageResource(R.drawable.btn_play);
                                }
                            },
                            null,
                            song);

                }
                //else start/stop playing the preview of the song
                else if (mPlayer.isPlaying()) {
                    pausePreview();
                }
                else if (bPrepared) {
                    playPreview();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        // Passing the inflated layout as the custom title puts the song header above the item
        // list.
        builder.setCustomTitle(layout);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int pos) {
                // without the "Buy" item, positions are shifted by one
                if(!showBuy){ pos+=1; }

                // Example: with showBuy false, tapping "Remove" gives pos 1, which the shift makes
                // 2, so the remove case runs.
                switch (pos){
                    case 0 : //buy
                        if(AttachedMusicDialogFragment.this.listener!=null){
                            AttachedMusicDialogFragment.this.listener.onBuySongSelected(AttachedMusicDialogFragment.this, song);
                        }
                        break;
                    case 1 : //change
                        if(AttachedMusicDialogFragment.this.listener!=null){
                            AttachedMusicDialogFragment.this.listener.onChangeSongSelected(AttachedMusicDialogFragment.this, save);
                        }
                        break;
                    case 2 : //remove
                        if(AttachedMusicDialogFragment.this.listener!=null){
                            AttachedMusicDialogFragment.this.listener.onRemoveSongSelected(AttachedMusicDialogFragment.this, song, save);
                        }
                        break;
                    default :
                        break;
                }
            }
        };

        if(showBuy) {
            String[] options = new String[]{"Buy", "Change", "Remove"};
            builder.setItems(options, listener);
        }
        else{
            String[] options = new String[]{"Change", "Remove"};
            builder.setItems(options, listener);
        }

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Closing the dialog leads to onDestroy, which releases the player.
                dismiss();
            }
        });

        return builder.create();
    }

    public void setPreviewSong(
            MediaPlayer.OnPreparedListener onPreparedListener,
            MediaPlayer.OnCompletionListener onCompletionListener,
            MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener,
            Song songFile) {

        // Returns the player to the idle state so that setDataSource is legal, including on a
        // retry after an earlier failed attempt.
        mPlayer.reset();
        mPlayer.setOnPreparedListener(onPreparedListener);
        mPlayer.setOnCompletionListener(onCompletionListener);
        mPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
        try {
            mPlayer.setDataSource(songFile.previewUri);
            // Preparation runs in the background, and the prepared listener fires when it is done;
            // that listener is the one that starts playback.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // No error is shown; the button keeps its play icon and the next tap tries to load the
            // source again.
            bFirstLoad = true;
        }
    }

    public void playPreview(){
        // Only reached once bPrepared is true, either from the prepared callback or from a later
        // tap.
        mPlayer.start();
        playPauseBtn.setImageResource(R.drawable.btn_paused);
    }

    public void pausePreview(){
        mPlayer.pause();
        playPauseBtn.setImageResource(R.drawable.btn_play);
    }

    @Override
    public void onDestroy() {
        // Runs whether or not playback was ever started, and release frees the player's native
        // resources before the fragment is torn down.
        mPlayer.stop();
        mPlayer.release();
        super.onDestroy();
    }
}
