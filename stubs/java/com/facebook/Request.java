/*
 * Stand-in for the Facebook Android SDK 3.x, which no registry serves as a jar (only as an AAR).
 * It talks to no service: a /me request on an opened session answers with one fixed test user, on
 * the main looper; on a session that is not opened it answers with no user.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	static final GraphUser TEST_USER = new GraphUser() {
		@Override
		public String getId() {
			return "100000000000001";
		}

		@Override
		public String getName() {
			return "Test User";
		}
	};

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public static void executeBatchAsync(final Request... requests) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Request request : requests) {
					if (request.callback != null) {
						boolean opened = request.session != null && request.session.isOpened();
						request.callback.onCompleted(opened ? TEST_USER : null, new Response(request));
					}
				}
			}
		});
	}
}
