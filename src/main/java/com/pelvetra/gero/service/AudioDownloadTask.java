/*
 * Starts an authenticated GET for an audio file. It passes the stored token (an empty string when
 * none is saved) and a handler that accepts only the listed audio and octet-stream content types;
 * that handler reads these fields back.
 */
package com.pelvetra.gero.service;

import com.pelvetra.gero.api.ApiClient;
import com.pelvetra.gero.util.Preferences;

final class AudioDownloadTask implements Runnable {
	final CTMService service;
	final String url;
	final String message;
	final String recipient;

	AudioDownloadTask(CTMService service, String url, String message, String recipient) {
		this.service = service;
		this.url = url;
		this.message = message;
		this.recipient = recipient;
	}

	@Override
	public final void run() {
		ApiClient.getWithAuth(url, Preferences.getInstance(service).getString("key_ctm_token", ""), null, new AudioDownloadHandler(this, new String[] {
				"application/octet-stream", "audio/mp4", "audio/mpeg", "audio/mp4a-latm", "audio/m4a", "audio/mp3"
		}));
	}
}
