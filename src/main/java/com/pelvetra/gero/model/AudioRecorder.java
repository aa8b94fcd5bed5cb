/*
 * Holds one shared recorder wrapper, and every getInstance call sets the output path on it. No
 * MediaRecorder is created here, so the public recorder field is assigned by callers. stop
 * releases and clears it, and isRecording is true only while it is set and recording is true.
 */
package com.pelvetra.gero.model;

import android.content.Context;
import android.media.MediaRecorder;

public final class AudioRecorder {
    
    private static Context context;
    private static AudioRecorder instance;
    
    public MediaRecorder recorder;
    public String outputPath;
    public boolean recording;
    
    public static synchronized AudioRecorder getInstance(Context context, String outputPath) {
    	AudioRecorder.context = context;
        if (instance == null) {
            instance = new AudioRecorder();
        }
        instance.outputPath = outputPath;
        return instance;
    }
    
    /**
     * Public, so instances beyond the shared one can also be made.
     */
    public AudioRecorder() {
        this.recording = false;
        this.outputPath = null;
    }
    
    /**
     * Releases and clears the recorder. If stop throws, the recorder is still released and both
     * fields are cleared.
     */
    public void stop() {
        if (this.recorder != null) {
            try {
                recorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                recorder.release();
                recorder = null;
                recording = false;
            }
        }
    }
    
    public boolean isRecording() {
        return recorder != null ? recording : false;
    }
}
