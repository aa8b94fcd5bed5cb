/*
 * Stand-in for Google Play services (plus), which no registry serves as a jar. A connected
 * stand-in GoogleApiClient is signed in as one fixed test account.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Account {
	private static final String TEST_ACCOUNT_NAME = "test.user@example.com";

	Account() {
	}

	public String getAccountName(GoogleApiClient client) {
		if (client == null || !client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient must be connected.");
		}
		return TEST_ACCOUNT_NAME;
	}
}
