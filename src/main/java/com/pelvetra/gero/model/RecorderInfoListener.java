/*
 * Stops the owning AudioRecorder when the MediaRecorder reports that the maximum duration was
 * reached, which releases the recorder and clears its fields; other info events are ignored.
 */
package com.pelvetra.gero.model;

import android.media.MediaRecorder;
import android.util.Log;

public final class RecorderInfoListener implements MediaRecorder.OnInfoListener {
	
	final AudioRecorder owner;
	
	public RecorderInfoListener(AudioRecorder audioRecorder) {
		owner = audioRecorder;
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		// 800 is MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
		if (what == 800) {
			Log.v(".model.CTMRecorder", "Maximum Duration Reached");
		    owner.stop();
		    owner.recording = false;
		}
	}

}
