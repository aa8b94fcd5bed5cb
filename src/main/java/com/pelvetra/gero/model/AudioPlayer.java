/*
 * Keeps one shared player that plays a file from a chosen millisecond offset. setSource must come
 * before playFrom, which throws away any earlier MediaPlayer, builds a new one and registers
 * listeners that write back into this object's public player, playing and completed fields.
 */
package com.pelvetra.gero.model;

import android.content.Context;
import android.media.MediaPlayer;

public final class AudioPlayer {
    private static Context context;
    private static AudioPlayer instance;
    
    public MediaPlayer player;
    public String title;
    public boolean ready;
    public boolean playing;
    public boolean completed;
    private String path;

    /**
     * Every call replaces the stored context, but only the first call creates the instance.
     */
    public static synchronized AudioPlayer getInstance(Context context) {
    	AudioPlayer.context = context;
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    private AudioPlayer() {
        ready = false;
        playing = false;
        completed = false;
        path = null;
    }

    public void setSource(String title, String path) {
        this.title = title;
        this.path = path;
    }
    
    /**
     * Rewinds to the start and then stops; an IllegalStateException from a player in the wrong
     * state is ignored.
     */
    public void stop() {
        if (player != null) {
            try {
                playing = false;
                player.seekTo(0);
                player.stop();
            } catch (IllegalStateException e) {
            }
        }
    }
    
    public void pause() {
        player.pause();
        playing = false;
    }
    
    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }
    
    /**
     * playing and completed are set before preparing; prepare runs synchronously, so start and
     * seek happen here. If any step throws, playing is cleared and player is nulled, so
     * getDuration then returns 0.
     */
    public void playFrom(int startAt) {
        playing = true;
        completed = false;
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();

        this.player.setOnPreparedListener(new AudioPreparedListener(this, startAt));
        this.player.setOnCompletionListener(new AudioCompletionListener(this));
        try {
            this.player.setDataSource(this.path);
            this.player.prepare();
            this.player.start();
            this.player.seekTo(startAt);
        } catch (Exception e) {
        	playing = false;
        	this.player.release();
        	this.player = null;
        }
    }
}
