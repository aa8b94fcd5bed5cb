/*
 * Stand-in for the Facebook Android SDK 3.x, which no registry serves as a jar (only as an AAR).
 * It talks to no service: openForRead behaves like a login that the user completes at once. The
 * session becomes OPENED with an access token made for it, and the callback is called on the main
 * looper.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setRequestCode(int requestCode) {
			return this;
		}
	}

	public static final class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Session build() {
			return new Session(context);
		}
	}

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private String accessToken;

	public Session(Context currentContext) {
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	public static synchronized void setActiveSession(Session session) {
		activeSession = session;
	}

	public synchronized SessionState getState() {
		return state;
	}

	public synchronized boolean isOpened() {
		return state.isOpened();
	}

	/** Null until the session is opened. */
	public synchronized String getAccessToken() {
		return accessToken;
	}

	public synchronized void openForRead(OpenRequest openRequest) {
		if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED) {
			throw new UnsupportedOperationException(
					"Session: an attempt was made to open an already opened session.");
		}
		state = SessionState.OPENING;
		final StatusCallback callback = openRequest == null ? null : openRequest.callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (Session.this) {
					state = SessionState.OPENED;
					// names its user, as the Google stand-in's tokens do, and differs per session
					byte[] raw = (Request.TEST_USER.getId() + "|" + UUID.randomUUID()).getBytes(java.nio.charset.Charset.forName("UTF-8"));
					accessToken = "standin." + android.util.Base64.encodeToString(raw,
							android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
				}
				if (callback != null) {
					callback.call(Session.this, SessionState.OPENED, null);
				}
			}
		});
	}

	/** The login completes without an activity, so there is never a result to handle. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode,
			Intent data) {
		return false;
	}
}
