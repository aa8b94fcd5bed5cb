package com.pelvetra.gero.start;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCompatibility;

/**
 * Android's app-compatibility changes as a device applies them to an app of the manifest's target
 * SDK, for the one that Robolectric turns on for every app: shared preferences' listeners are told
 * of a clear() with a null key only from target SDK 30 (R) on.
 */
@Implements(className = "android.compat.Compatibility", isInAndroidSdk = false)
public class TargetSdkCompatibility extends ShadowCompatibility {
	/** SharedPreferencesImpl's CALLBACK_ON_CLEAR_CHANGE. */
	private static final long CALLBACK_ON_CLEAR_CHANGE = 119147584L;

	@Implementation
	protected static boolean isChangeEnabled(long changeId) {
		if (changeId == CALLBACK_ON_CLEAR_CHANGE) {
			return org.robolectric.RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 30;
		}
		return ShadowCompatibility.isChangeEnabled(changeId);
	}
}
