/*
 * Uploads a recorded voice file as a multipart POST to the secondary server's voice_upload
 * endpoint. It lists the recipients as a JSON string and sends the device hash as resource. The
 * service token goes with the request, and the response goes to a VoiceUploadResponseHandler that
 * acts on this task's message ids and recipient.
 */
package com.pelvetra.gero.service;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONArray;

import com.pelvetra.gero.api.ApiClient;
import com.pelvetra.gero.constants.AppConfig;
import com.pelvetra.gero.util.Preferences;

final class VoiceUploadTask implements Runnable {
	final CTMService service;
	final String path;
	final JSONArray recipients;
	final ArrayList messageIds;
	final String recipient;

	VoiceUploadTask(CTMService service, String path, JSONArray recipients, ArrayList messageIds, String recipient) {
		this.service = service;
		this.path = path;
		this.recipients = recipients;
		this.messageIds = messageIds;
		this.recipient = recipient;
	}

	@Override
	public final void run() {
		Preferences prefs = Preferences.getInstance(service);
		String user = prefs.getString("key_ctm_userId", "");
		// nick is null when no profile number is stored, and is then left out of the request.
		String nick = prefs.getString("key_profile_msisdn", null);

		String sessionId = service.getToken();
		String voiceFilePath = path;
		String screenName = service.getDeviceHash();
		final String recipientsString = recipients.toString();

		VoiceUploadResponseHandler handler = new VoiceUploadResponseHandler(this, messageIds);
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();

		// Putting a File into RequestParams throws FileNotFoundException when the file cannot be
		// opened. The request is then never sent, so the handler reports neither success nor
		// failure.
		try {
			params.put("user", user);
			params.put("voice_file", new File(voiceFilePath));
			params.put("resource", screenName);
			params.put("recipients", recipientsString);
			if (nick != null) {
				params.put("nick", nick);
			}

			ApiClient.postWithOptionalAuth(AppConfig.secondaryServerUrl + "/message/voice_upload", sessionId, params, handler);
		} catch (FileNotFoundException e) {
			// missing voice file: nothing is uploaded
		}
	}
}
