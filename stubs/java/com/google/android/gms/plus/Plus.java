/*
 * Stand-in for Google Play services (plus), which no registry serves as a jar. It talks to no
 * service; see Account for the signed-in test account.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus {
	public static final Api API = new Api("Plus.API");

	public static final Account AccountApi = new Account();

	private Plus() {
	}
}
