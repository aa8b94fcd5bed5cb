/*
 * Stand-in for Google Play services (ads), which no registry serves as a jar. A request carries
 * nothing; the stand-in AdView loads no ad.
 */
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
