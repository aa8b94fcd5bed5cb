/*
 * Dialog button handler that resets the fragment's recording on any button, passing false to
 * resetRecording.
 */
package com.pelvetra.gero.ui;

import android.content.DialogInterface;

final class ResetRecordingClickListener implements
		DialogInterface.OnClickListener {

	final VoiceRecordingFragment owner;

	ResetRecordingClickListener(VoiceRecordingFragment host) {
		this.owner = host;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.resetRecording(false);
	}

}
