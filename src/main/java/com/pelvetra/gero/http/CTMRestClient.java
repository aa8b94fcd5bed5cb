/*
 * Builds the app's HTTP requests to its backend services and sends them through one shared
 * asynchronous client, and each result goes to the caller's response handler. Nested classes group
 * the public calls by service. Each call assembles form parameters and a URL (from AppConfig, or a
 * URI the caller passes) and hands them to one of the private get, post, delete or upload helpers.
 * The helpers add an Authorization header in the overloads that take a token, and they first point
 * the shared retry policy at the request's handler. The client and the policy are static, so every
 * request shares their configuration and retry state.
 */
package com.pelvetra.gero.http;

import com.pelvetra.gero.constants.AppConfig;
import com.pelvetra.gero.api.RetryPolicy;
import com.pelvetra.gero.util.MsisdnUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class CTMRestClient {
	/**
	 * Created once per process and used by every request, so the timeout and retry handler set in
	 * the static block apply to all calls.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Starts with AppConfig.retryLimit, and every helper except upload sets the limit back to that
	 * value before sending.
	 */
	private static RetryPolicy retryHandler = new RetryPolicy(AppConfig.retryLimit);

	static {
		// The static block runs once when the class loads, before any helper can be reached, and
		// applies AppConfig.timeoutMs to every request.
		client.setTimeout(AppConfig.timeoutMs);
		// The cast below requires the wrapped Apache client to be a DefaultHttpClient. Installing
		// the policy there lets it decide, for every request, whether a failed attempt is retried.
		HttpClient httpClient = client.getHttpClient();
		((DefaultHttpClient) httpClient).setHttpRequestRetryHandler(retryHandler);
	}

	/**
	 * Unauthenticated GET; the client encodes params into the query string.
	 */
	private static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// Records the caller's handler on the shared policy. Because the policy is shared, it
		// holds the handler of the most recently sent request.
		retryHandler.setMaxRetries(AppConfig.retryLimit);
		retryHandler.setResponseHandler(responseHandler);
		client.get(url, params, responseHandler);
	}

	/**
	 * Same as the plain GET, but it sends authToken unchanged as the Authorization header value.
	 */
	private static void get(String url, String authToken, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		retryHandler.setMaxRetries(AppConfig.retryLimit);
		retryHandler.setResponseHandler(responseHandler);
		Header[] headers = { new BasicHeader("Authorization", authToken) };
		client.get(null, url, headers, params, responseHandler);
	}

	private static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		retryHandler.setMaxRetries(AppConfig.retryLimit);
		retryHandler.setResponseHandler(responseHandler);
		client.post(url, params, responseHandler);
	}

	/**
	 * Authenticated POST; the params go out as a form body, and the form-encoded content type is
	 * named explicitly.
	 */
	private static void post(String url, String authToken, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		retryHandler.setMaxRetries(AppConfig.retryLimit);
		retryHandler.setResponseHandler(responseHandler);
		Header[] headers = { new BasicHeader("Authorization", authToken) };
		client.post(null, url, headers, params, "application/x-www-form-urlencoded", responseHandler);
	}

	/**
	 * DELETE with the Authorization header; params may be null, as removePhoto and
	 * getCredits-style callers pass.
	 */
	private static void delete(String url, String authToken, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		retryHandler.setMaxRetries(AppConfig.retryLimit);
		retryHandler.setResponseHandler(responseHandler);
		Header[] headers = { new BasicHeader("Authorization", authToken) };
		client.delete(null, url, headers, params, responseHandler);
	}

	/**
	 * POST used for file parts. Unlike the other helpers it leaves the retry limit as last set. A
	 * null token sends the request with no Authorization header. Otherwise the content type passed
	 * is null, so the type comes from the body the params build, which can be multipart when a
	 * File is included.
	 */
	private static void upload(String url, String authToken, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		retryHandler.setResponseHandler(responseHandler);
		if (authToken != null) {
			Header[] headers = { new BasicHeader("Authorization", authToken) };
			client.post(null, url, headers, params, null, responseHandler);
		} else {
			client.post(url, params, responseHandler);
		}
	}

	
	//methods for each service

	
	
	public static class Migration {
		/**
		 * Sends username and password as a form POST to /migrate/auth without an Authorization
		 * header.
		 */
		public static void authV5Min(String username, String password, AsyncHttpResponseHandler responseHandler) {
			RequestParams params = new RequestParams();
			params.put("username", username);
			params.put("password", password);
			String url = AppConfig.primaryServerUrl + "/migrate/auth";
			post(url, params, responseHandler);
		}
	}
	
	
	public static class ProfileManagement {
		/**
		 * POSTs the new password to /me/{ctmId}/password; for example, ctmId 42 gives
		 * primaryServerUrl + "/me/42/password".
		 */
		public static void setPassword(String password, String ctmId, String authToken, AsyncHttpResponseHandler responseHandler) {
			RequestParams params = new RequestParams();
			params.put("password", password);
			String url = AppConfig.primaryServerUrl + "/me/" + ctmId + "/password";
			post(url, authToken, params, responseHandler);
		}

		/**
		 * Needs no token; MsisdnUtil.formatNumber normalizes the number before it is sent.
		 */
		public static void resetPassword(String msisdn, AsyncHttpResponseHandler responseHandler) {
			RequestParams params = new RequestParams();
			params.put("msisdn", MsisdnUtil.formatNumber(msisdn));
			String url = AppConfig.primaryServerUrl + "/reset_password/";
			post(url, params, responseHandler);
		}

		/**
		 * Authenticated GET of the same /me/{ctmId}/profile path that setProfile posts to.
		 */
		public static void getProfile(String ctmId, String authToken, AsyncHttpResponseHandler responseHandler) {
			RequestParams params = new RequestParams();
			String url = AppConfig.primaryServerUrl + "/me/" + ctmId + "/profile";
			get(url, authToken, params, responseHandler);
		}

		/**
		 * Reads name and status as String and photo as File from profileParams; a value of another
		 * type throws ClassCastException. The text fields are posted first, with either one left
		 * out when it is null.
		 */
		public static void setProfile(String ctmId, HashMap<String, Object> profileParams, String authToken, AsyncHttpResponseHandler responseHandler) throws FileNotFoundException {
			RequestParams params = new RequestParams();
			String name = (String) profileParams.get("name");
			String status = (String) profileParams.get("status");
			File photo = (File) profileParams.get("photo");

			if (name != null) params.put("name", name);
			if (status != null) params.put("status", status);

			if (params != null) {
				String url = AppConfig.primaryServerUrl + "/me/" + ctmId + "/profile";
				post(url, authToken, params, responseHandler);
			}

			// canRead is false for a missing or unreadable file, and then no upload is made.
			// Otherwise the photo joins the same params, so the upload repeats name and status,
			// and both requests report to the same responseHandler.
			if (photo != null && photo.canRead()) {
				params.put("photo", photo);
				if (params != null) {
					String url = AppConfig.primaryServerUrl + "/me/" + ctmId + "/profile";
					upload(url, authToken, params, responseHandler);
				}
			}
		}

		/**
		 * DELETE of /me/{ctmId}/profile/photo with no params.
		 */
		public static void removePhoto(String ctmId, String authToken, AsyncHttpResponseHandler responseHandler){
			String url = AppConfig.primaryServerUrl + "/me/" + ctmId + "/profile/photo";
			delete(url, authToken, null, responseHandler);
		}
		
		/**
		 * Unlike the other /me calls, the id goes in the ctm_id parameter and the path is /me/
		 * itself.
		 */
		public static void deleteAccount(String ctmId, String authToken, AsyncHttpResponseHandler responseHandler) {
			RequestParams params = new RequestParams();
			params.put("ctm_id",ctmId);
			String url = AppConfig.primaryServerUrl + "/me/";
			delete(url, authToken, params, responseHandler);
		}
		
		public static void getCredits(String ctmId, String authToken, AsyncHttpResponseHandler responseHandler) {
			String url = AppConfig.primaryServerUrl + "/me/" + ctmId + "/credits";
			get(url, authToken, null, responseHandler);
		}

	}

	public static class Registration {
		/**
		 * Unauthenticated GET of /me. type is always set, and user is added only when msisdn is
		 * not null, after it is formatted.
		 */
		public static void getAuthMethods(String accountType, String msisdn, AsyncHttpResponseHandler responseHandler) {
			RequestParams params = new RequestParams();
			params.put("type", accountType);
			if (msisdn != null) {
				params.put("user", MsisdnUtil.formatNumber(msisdn));
			}
			String url = AppConfig.primaryServerUrl + "/me";
			get(url, params, responseHandler);
		}

		/**
		 * The endpoint is used exactly as given rather than being built from AppConfig.primaryServerUrl.
		 */
		public static void postPinRequest(String pinRequestUri, String msisdn, AsyncHttpResponseHandler responseHandler) {
			RequestParams params = new RequestParams();
			params.put("msisdn", MsisdnUtil.formatNumber(msisdn));
			params.put("client", "android");
			post(pinRequestUri, params, responseHandler);
		}

		/**
		 * Sends no token. The overload below is identical except that it sends authToken as the
		 * Authorization header.
		 */
		public static void postPinVerification(String pinVerificationUri, String msisdn, String enteredPin, AsyncHttpResponseHandler responseHandler) {
			RequestParams params = new RequestParams();
			params.put("msisdn", MsisdnUtil.formatNumber(msisdn));
			params.put("pin", enteredPin);
			params.put("client", "android");
			post(pinVerificationUri, params, responseHandler);
		}
		
		public static void postPinVerification(String pinVerificationUri, String msisdn, String enteredPin, String authToken , AsyncHttpResponseHandler responseHandler) {
			RequestParams params = new RequestParams();
			params.put("msisdn", MsisdnUtil.formatNumber(msisdn));
			params.put("pin", enteredPin);
			params.put("client", "android");
			post(pinVerificationUri,authToken, params, responseHandler);
		}		

		/**
		 * Posts to the registrationUri the caller gives, adding access_token_secret only when
		 * tokenSecret is not null.
		 */
		public static void registerSnLinkedAccount(String registrationUri, String accessToken, String tokenSecret, AsyncHttpResponseHandler responseHandler) {
			RequestParams params = new RequestParams();
			params.put("access_token", accessToken);
			params.put("client", "android");
			if (tokenSecret != null) {
				params.put("access_token_secret", tokenSecret);
			}
			post(registrationUri, params, responseHandler);
		}
	}

	public static class SnManagement {
		/**
		 * Links a social account to ctmId via POST /sn_link; the next overload also sends
		 * access_token_secret.
		 */
		public static void linkSnAccount(String ctmId, String type, String accessToken, String authToken, AsyncHttpResponseHandler responseHandler) {
			RequestParams params = new RequestParams();
			params.put("ctm_id", ctmId);
			params.put("type", type);
			params.put("access_token", accessToken);
			String url = AppConfig.primaryServerUrl + "/sn_link";
			post(url, authToken, params, responseHandler);
		}

		public static void linkSnAccount(String ctmId, String type, String accessToken, String authToken, String accessTokenSecret, AsyncHttpResponseHandler responseHandler) {
			RequestParams params = new RequestParams();
			params.put("ctm_id", ctmId);
			params.put("type", type);
			params.put("access_token", accessToken);
			params.put("access_token_secret", accessTokenSecret);
			String url = AppConfig.primaryServerUrl + "/sn_link";
			post(url, authToken, params, responseHandler);
		}

		/**
		 * Unlinking uses the same /sn_link path with DELETE and identifies the link by ctm_id and
		 * type.
		 */
		public static void unlinkSnAccount(String ctmId, String type, String authToken, AsyncHttpResponseHandler responseHandler) {
			RequestParams params = new RequestParams();
			params.put("ctm_id", ctmId);
			params.put("type", type);
			String url = AppConfig.primaryServerUrl + "/sn_link";
			delete(url, authToken, params, responseHandler);
		}

		/**
		 * MSISDN linking mirrors the social pair: POST /msisdn_link adds a link and DELETE removes
		 * one, with the number formatted first.
		 */
		public static void linkMsisdnAccount(String ctmId, String msisdn, String authToken, AsyncHttpResponseHandler responseHandler) {
			RequestParams params = new RequestParams();
			params.put("ctm_id", ctmId);
			params.put("msisdn", MsisdnUtil.formatNumber(msisdn));
			String url = AppConfig.primaryServerUrl + "/msisdn_link";
			post(url, authToken, params, responseHandler);
		}

		public static void unlinkMsisdn(String ctmId, String msisdn, String authToken, AsyncHttpResponseHandler responseHandler) {
			RequestParams params = new RequestParams();
			params.put("ctm_id", ctmId);
			params.put("msisdn", MsisdnUtil.formatNumber(msisdn));
			String url = AppConfig.primaryServerUrl + "/msisdn_link";
			delete(url, authToken, params, responseHandler);
		}
	}

	
	public static class SmartMusic {
		public static void searchByTitle(String query,String page, AsyncHttpResponseHandler responseHandler) {
			search(query,"title",page,responseHandler);
		}
		public static void searchByArtist(String query, String page, AsyncHttpResponseHandler responseHandler) {
			search(query, "artist", page, responseHandler);
		}
		public static void searchByGenre(String query, String page, AsyncHttpResponseHandler responseHandler) {
			search(query,"genre", page, responseHandler);
		}
		public static void searchAll(String query, String page, AsyncHttpResponseHandler responseHandler) {
			search(query,"",page,responseHandler);
		}
		/**
		 * Posts the query to songSearchUrl + "/search/" + field and adds page only when it is not
		 * null. For example, searchByArtist gives "/search/artist", while searchAll passes an
		 * empty field, so its path ends in "/search/".
		 */
		private static void search(String query, String field, String page, AsyncHttpResponseHandler responseHandler) {
			RequestParams params = new RequestParams();
			params.put("query", query);
			if (page != null) params.put("page", page);
			String url = AppConfig.songSearchUrl + "/search/"+field;
			post(url, params, responseHandler);
		}
	}
	
	public static class Archive {
		/**
		 * POSTs owner and timestamp, with the Authorization header, to the tertiary server's
		 * /ctm/v6/get_sequential. The timestamp is sent as given.
		 */
		public static void getOfflineMessages(String ctmId,String timestamp, String authToken, AsyncHttpResponseHandler responseHandler) {
			RequestParams params = new RequestParams();
			params.put("owner", ctmId);
			params.put("timestamp", timestamp);
			String url = AppConfig.tertiaryServerUrl + "/ctm/v6/get_sequential";
			post(url, authToken, params, responseHandler);
		}
	}	
}
