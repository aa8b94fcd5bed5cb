/*
 * Coordinates social logins for Twitter, LinkedIn, Google+ and Facebook through one shared
 * singleton that holds the current LoginCallback and Activity. Each login method stores both and
 * starts the provider flow: a worker thread for the two signpost providers, a GoogleApiClient
 * connection, or a Facebook session open. The flow later reports either a token or a localized
 * error. The Twitter and LinkedIn flows finish when handleTwitterCallback or
 * handleLinkedInCallback receives the redirect URI, while Facebook needs its activity results
 * forwarded through onActivityResult2. The stored activity is set to null as flows end, so a login
 * method must set it again before another flow.
 */
package com.pelvetra.gero.oauth;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import oauth.signpost.OAuthProvider;

import com.pelvetra.gero.R;
import com.pelvetra.gero.constants.ApiKeys;
import com.pelvetra.gero.constants.AppConfig;
import com.pelvetra.gero.constants.ServiceKeys;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;

import java.util.Arrays;
import java.util.List;

public final class OAuthManager implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private static OAuthManager instance = null;

	/**
	 * The instance is created lazily under the class lock, so concurrent first calls share one
	 * instance.
	 */
	public static synchronized OAuthManager getInstance() {
		if (instance == null) {
			instance = new OAuthManager();
		}
		return instance;
	}

	/**
	 * Every login method overwrites callback and activity, so results read from these fields go to
	 * the most recent login's callback.
	 */
	protected LoginCallback callback;
	Activity activity;

	/** Twitter OAuth */
	final OAuthProvider twitterOAuth = new oauth.signpost.basic.DefaultOAuthProvider(
			AppConfig.twitterRequestTokenUrl,
			AppConfig.twitterAccessTokenUrl,
			AppConfig.twitterAuthorizeUrl);
	/**
	 * The consumer keeps the request token between TwitterLoginThread and handleTwitterCallback,
	 * so both must use this same instance.
	 */
	final oauth.signpost.basic.DefaultOAuthConsumer twitterConsumer = new oauth.signpost.basic.DefaultOAuthConsumer(ServiceKeys.primaryKey,
			ServiceKeys.secondaryKey);

	// LINKED IN
	// linkedin-j's own OAuth service has LinkedIn's URLs built in; it is signpost underneath, so
	// signpost is used directly here, as for Twitter, with the URLs of the settings file.
	LinkedInRequestToken requestToken;
	final OAuthProvider linkedInOAuth = new oauth.signpost.basic.DefaultOAuthProvider(
			AppConfig.linkedinRequestTokenUrl,
			AppConfig.linkedinAccessTokenUrl,
			AppConfig.linkedinAuthorizeUrl);
	final oauth.signpost.basic.DefaultOAuthConsumer linkedInConsumer = new oauth.signpost.basic.DefaultOAuthConsumer(ApiKeys.apiKey,
			ApiKeys.apiSecret);
	final LinkedInApiClientFactory linkedInClientFactory = LinkedInApiClientFactory
			.newInstance(ApiKeys.apiKey, ApiKeys.apiSecret);

	// Google plus
	public GoogleApiClient plusClient;
	/**
	 * plusConnecting is true from connectGooglePlus until onConnected, and onConnectionFailed
	 * starts a resolution only while it is set; resolvingError marks a resolution in progress.
	 */
	private boolean plusConnecting, resolvingError;

	// FACEBOOK
	/** permissions requested on facebook login */
	private final List permissions = Arrays.asList("email");
	/**
	 * One status callback instance serves every Facebook login and reports through this manager's
	 * current callback and activity.
	 */
	private Session.StatusCallback statusCallback = new FacebookSessionCallback(this);

	/**
	 * called on ActivityOnResult whenever facebook login attempts is completed
	 */
	public void onActivityResult2(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// The activity is stored so the Facebook callbacks can read its strings; the result is
		// forwarded only when a session is active and is otherwise dropped.
		this.activity = activity;
		if (this.activity != null && Session.getActiveSession() != null) {
			Session activeSession = Session.getActiveSession();
			activeSession.onActivityResult(this.activity, requestCode,
					resultCode, data);
		}
	}

	/** Twitter handlers */
	/**
	 * exchanges the verifier of the Twitter callback uri for an access token
	 */
	public void handleTwitterCallback(Uri uri) {
		String oauth_verifier = uri.getQueryParameter("oauth_verifier");

		try {
			// Uses the request token that TwitterLoginThread left on twitterConsumer; on success
			// the consumer holds the access token and secret instead.
			twitterOAuth.retrieveAccessToken(twitterConsumer, oauth_verifier);

			String token = twitterConsumer.getToken();
			String secret = twitterConsumer.getTokenSecret();

			callback.onOAuthTokenReceived(token, secret);
		} catch (oauth.signpost.exception.OAuthNotAuthorizedException deniedEx) {
			callback.onLoginError(activity
					.getString(R.string.error_twitter_permission_denied));
		} catch (Exception ex) {
			callback.onLoginError(activity.getString(R.string.error_system_or_generic));
		}

		activity = null;
	}

	/** Google + callbacks */
	public void connectGooglePlus(LoginCallback callback, Activity activity) {
		this.activity = activity;
		this.callback = callback;

		plusConnecting = true;

		// An earlier connected client is disconnected and replaced, so each call starts a fresh
		// connection and callbacks come from the newest client.
		if (plusClient != null && plusClient.isConnected()) {
			plusClient.disconnect();
		}

		plusClient = new GoogleApiClient.Builder(this.activity)
				.addConnectionCallbacks(this).addApi(Plus.API)
				.addOnConnectionFailedListener(this)
				.addScope(new Scope("https://www.googleapis.com/auth/userinfo.profile"))
				.addScope(new Scope("https://www.googleapis.com/auth/userinfo.email"))
				.addScope(new Scope("https://www.googleapis.com/auth/plus.me")).build();

		Log.d(".oauth.OAuthManager", "mplusclient = " + plusClient);

		try {
			Log.d(".oauth.OAuthManager", "mplusclient connecting");
			plusClient.connect();
		} catch (Exception ex) {

		}
	}

	/**
	 * Reconnects an idle client and returns false, or, when the client is already connected,
	 * starts the token task and returns true; a missing or still-connecting client also returns
	 * false.
	 */
	public boolean reconnectGooglePlus() {
		boolean connected = false;
		Log.d(".oauth.OAuthManager", "AWAAAAH");
		Log.i(".oauth.OAuthManager", "connectGooglePlus");

		resolvingError = false;
		if (plusClient != null) {
			if (!plusClient.isConnected() && !plusClient.isConnecting()) {
				Log.d(".oauth.OAuthManager", "connect again");
				plusClient.connect();
			} else if (plusClient.isConnected()) {
				Log.d(".oauth.OAuthManager",
						"connected = " + Plus.AccountApi.getAccountName(plusClient));

				GooglePlusTokenTask tsk = new GooglePlusTokenTask(this);
				tsk.execute();
				connected = true;
			}
		}

		return connected;
	}

	@Override
	public void onConnected(Bundle arg0) {
		String accountName = Plus.AccountApi.getAccountName(plusClient);
		Log.i(".oauth.OAuthManager", "onConnected");
		Log.d(".oauth.OAuthManager", "mplusclient onconnected = "
				+ accountName);

		// Each successful connection starts a new token task, which reports to the callback from
		// its background thread.
		GooglePlusTokenTask tsk = new GooglePlusTokenTask(this);
		tsk.execute();

		plusConnecting = false;
	}

	@Override
	public void onConnectionSuspended(int arg0) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(".oauth.OAuthManager", "ahahahaha");
		Log.i(".oauth.OAuthManager", "onConnectionFailed");
		Log.d(".oauth.OAuthManager", "result : " + result);
		Log.d(".oauth.OAuthManager", "result.getErrorCode() : " + result.getErrorCode());

		// A resolution is started only during a connection begun by connectGooglePlus; its result
		// returns to the activity with request code 9000, and the callback is told through
		// onResolutionStarted. If the intent cannot be sent, the client simply connects again.
		if (result.hasResolution()) {
			if (plusConnecting) {
				try {
					Log.d(".oauth.OAuthManager", "ahahahaha 2");
					resolvingError = true;
					result.startResolutionForResult(activity, 9000);

					this.callback.onResolutionStarted();
				} catch (IntentSender.SendIntentException e) {
					resolvingError = false;
					plusClient.connect();
				}
			}
		} else {
			this.callback.onLoginError(activity
					.getString(R.string.error_googleplus_connection));
		}
	}

	/** linked in call backs */
	/**
	 * exchanges the verifier of the LinkedIn callback uri for an access token
	 */
	public void handleLinkedInCallback(Uri uri) {
		String oauth_verifier = uri.getQueryParameter("oauth_verifier");

		// recall the request token secret from shared prefs
		SharedPreferences prefs = activity.getSharedPreferences(
				"AppPreferences", Activity.MODE_PRIVATE);

		// The request token is rebuilt from the URI's oauth_token and the secret saved by
		// LinkedInLoginThread rather than from the requestToken field; if no secret was saved,
		// getString returns null.
		String token = uri.getQueryParameter("oauth_token");
		String tokenSecret = prefs.getString(
				"linkedin_request_token_secret", null);

		LinkedInRequestToken linkedInRequestToken = new LinkedInRequestToken(token, tokenSecret);

		try {
			// Loading the rebuilt token into the consumer lets retrieveAccessToken sign the
			// exchange; afterwards the consumer holds the access token and secret passed to the
			// callback.
			linkedInConsumer.setTokenWithSecret(linkedInRequestToken.getToken(), linkedInRequestToken.getTokenSecret());
			linkedInOAuth.retrieveAccessToken(linkedInConsumer, oauth_verifier);

			callback.onOAuthTokenReceived(linkedInConsumer.getToken(), linkedInConsumer.getTokenSecret());
		} catch (oauth.signpost.exception.OAuthNotAuthorizedException ex) {
			callback.onLoginError(activity
					.getString(R.string.error_linkedin_permission_denied));
		} catch (Exception ex) {
			callback.onLoginError(activity.getString(R.string.error_system_or_generic));
		}

		activity = null;

	}

	public void loginWithTwitter(LoginCallback callback, Activity activity) {
		this.callback = callback;
		this.activity = activity;

		// The request token fetch runs on a new thread, and errors there go to the callback passed
		// here.
		new TwitterLoginThread(this, this.activity, callback).start();
	}

	public void loginWithFacebook(LoginCallback callback, Activity activity) {
		this.callback = callback;
		this.activity = activity;

		Session session = Session.getActiveSession();
		if (session == null) { // if user has not logged in yet
			session = new Session(this.activity);
		}

		// start requesting for a new permission
		Session.OpenRequest request = new Session.OpenRequest(activity)
				.setPermissions(permissions).setCallback(statusCallback)
				.setRequestCode(8000);

		session = new Session.Builder(activity).build();
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())) {

		}
		// The new session becomes the active one so that onActivityResult2 can forward the login
		// result to it; request code 8000 tags that result.
		Session.setActiveSession(session);
		session.openForRead(request);
	}

	public void loginWithLinkedIn(LoginCallback callback, Activity activity) {
		this.callback = callback;
		this.activity = activity;

		new LinkedInLoginThread(this, this.activity, callback).start();
	}
}
