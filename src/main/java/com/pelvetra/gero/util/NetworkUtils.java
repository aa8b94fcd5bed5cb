package com.pelvetra.gero.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class NetworkUtils {

	/**
	 * True when the device has a phone radio, so it can receive SMS.
	 */
	public static boolean hasTelephony(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}
}
