/*
 * Handles the binary response of an audio download started by AudioDownloadTask. The bytes are
 * written to a timestamp-named mp3 in a hidden folder on external storage, and the message body is
 * pointed at that file. Each outcome is announced by a broadcast restricted to this app's package,
 * carrying the task's recipient and message.
 */
package com.pelvetra.gero.service;

import android.content.Intent;
import android.os.Environment;

import com.pelvetra.gero.model.MessageStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class AudioDownloadHandler extends com.loopj.android.http.BinaryHttpResponseHandler {
	final AudioDownloadTask owner;

	AudioDownloadHandler(AudioDownloadTask task, String[] contentTypes) {
		super(contentTypes);
		owner = task;
	}

	/**
	 * Write failures set status 7 on the message and send key_saving_failed, which is separate
	 * from the network failure's key_download_failed.
	 */
	private void notifyDownloadFailed() {
		MessageStore.updateMessageStatusAndId(owner.service, owner.message, 7, null, owner.recipient);

		Intent intent = new Intent("key_saving_failed");
		intent.setPackage(owner.service.getPackageName());
		intent.putExtra("key_recipient", owner.recipient);
		intent.putExtra("key_message", owner.message);

		owner.service.sendBroadcast(intent);
	}

	@Override
	public final void onSuccess(int statusCode, byte[] binaryData) {
		File ctmdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ctm/");
		if (!ctmdir.exists()) {
			ctmdir.mkdir();
		}

		// Named by the current time in milliseconds, as /.ctm/<millis>.mp3 under the storage root,
		// so each download gets a new file.
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ctm/" + System.currentTimeMillis() + ".mp3";
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}

			// Closed in finally so the stream is released even if the write fails.
			FileOutputStream output = new FileOutputStream(filePath);
			try {
				output.write(binaryData);
			} finally {
				output.close();
			}
			// The stored body is replaced with the local path only after the bytes are written.
			MessageStore.updateBodyField(owner.service, owner.message, filePath, owner.recipient);
		} catch (FileNotFoundException e) {
			notifyDownloadFailed();
			// Returning here skips super.onSuccess and the completion broadcast.
			return;
		} catch (IOException e) {
			notifyDownloadFailed();
			return;
		}

		super.onSuccess(statusCode, binaryData);

		Intent intent = new Intent("key_download_complete");
		intent.setPackage(owner.service.getPackageName());
		intent.putExtra("key_recipient", owner.recipient);
		intent.putExtra("key_message", owner.message);
		intent.putExtra("key_file_url", filePath);
		owner.service.sendBroadcast(intent);
	}

	@Override
	@Deprecated
	public final void onFailure(Throwable error) {
		error.getLocalizedMessage();
		// A failed request marks the message with the same status 7 as a failed write.
		MessageStore.updateMessageStatusAndId(owner.service, owner.message, 7, null, owner.recipient);

		Intent intent = new Intent("key_download_failed");
		intent.setPackage(owner.service.getPackageName());
		intent.putExtra("key_recipient", owner.recipient);
		intent.putExtra("key_message", owner.message);
		owner.service.sendBroadcast(intent);
	}
}
