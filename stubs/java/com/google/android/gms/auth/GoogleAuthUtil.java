/*
 * Stand-in for Google Play services (auth), which no registry serves as a jar. It talks to no
 * service: getToken grants every request at once and returns a token made from the account and
 * the scope ("standin." + URL-safe Base64 of "account|scope"), so the same request always gets the
 * same token and a test server can tell who it is for.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;

public final class GoogleAuthUtil {
	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope, Bundle extras)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (accountName == null || scope == null) {
			throw new GoogleAuthException("account and scope are required");
		}
		byte[] raw = (accountName + "|" + scope).getBytes("UTF-8");
		return "standin." + Base64.encodeToString(raw, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}
}
