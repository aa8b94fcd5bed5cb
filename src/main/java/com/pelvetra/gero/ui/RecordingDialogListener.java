/*
 * Dialog button handler that discards the fragment's recording on the positive button; when
 * keepFile is false it also tells the host to discard.
 */
package com.pelvetra.gero.ui;

import android.content.DialogInterface;

final class RecordingDialogListener implements DialogInterface.OnClickListener {

	final VoiceRecordingFragment owner;
	final boolean keepFile;

	RecordingDialogListener(VoiceRecordingFragment host, boolean b) {
		this.owner = host;
		keepFile = b;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			owner.discardRecording(keepFile);

			if (!keepFile) {
				owner.host.discardRecording();
			}
		}
	}
}
