/*
 * Copies an activation code delivered by broadcast into the PIN verification fragment, then hands
 * the display update to the activity's UI thread through ActivationCodeRunnable.
 */
package com.pelvetra.gero.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ActivationCodeReceiver extends BroadcastReceiver {
    ActivationCodeReceiver(PinVerificationFragment fragment){
        super();
        this.fragment = fragment;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent){
		if ("com.pelvetra.gero.broadcast.activationCodeReceived".equals(intent.getAction())){
			fragment.activationCode = intent.getStringExtra("key_activation_code");
			// The code is stored on the fragment before the post, so the runnable reads it from
			// there. The fragment registers this receiver in onAttach and unregisters it in
			// onDetach, which keeps getActivity() available here.
			fragment.getActivity().runOnUiThread(new ActivationCodeRunnable(this));
		}
    }
    
    final PinVerificationFragment fragment;
}
