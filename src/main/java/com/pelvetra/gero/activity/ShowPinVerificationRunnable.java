/*
 * Builds a fresh PinVerificationFragment on the activity and hands it the handler's pin value
 * under the msisdn key, the verification URI and initial=true. It shows the fragment as a dialog
 * when possible.
 */
package com.pelvetra.gero.activity;

import android.os.Bundle;

import com.pelvetra.gero.ui.PinVerificationFragment;

final class ShowPinVerificationRunnable implements Runnable {
	final PinRequestResponseHandler owner;
	final String pinVerificationUri;

	ShowPinVerificationRunnable(PinRequestResponseHandler pinRequestHandler, String s) {
		owner = pinRequestHandler;

		pinVerificationUri = s;
	}

	public final void run() {
		android.support.v4.app.FragmentManager fragmentmanager = owner.activity.getSupportFragmentManager();

		owner.activity.verifyPinFragment = new PinVerificationFragment();
		Bundle bundle = new Bundle();
		bundle.putString("msisdn", owner.pin);
		bundle.putString("pin_verification_uri", pinVerificationUri);
		bundle.putBoolean("initial", true);
		owner.activity.verifyPinFragment.setArguments(bundle);

		// Showing a dialog fragment after the activity's state is saved throws, so while paused
		// only showVerifyPinOnResume is set and the prepared fragment waits on the activity.
		if (owner.activity.paused) {
			owner.activity.showVerifyPinOnResume = true;

		} else {
			owner.activity.showVerifyPinOnResume = false;
			owner.activity.verifyPinFragment.show(fragmentmanager, "fragment_verify_pin");
		}
	}
}
