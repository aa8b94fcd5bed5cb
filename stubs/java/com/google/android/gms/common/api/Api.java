/*
 * Stand-in for Google Play services (common.api), which no registry serves as a jar. It only names
 * an API (such as Plus.API) given to GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.common.api;

public final class Api {
	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
