/*
 * Receives the activation-code broadcast, keeps the code on the PIN screen and fills its PIN field
 * on the UI thread through SetActivationCodeTask. Other actions are ignored.
 */
package com.pelvetra.gero.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Referenced classes of package com.pelvetra.gero.activity:
//            PINVerificationActivity

final class ActivationCodeReceiver extends BroadcastReceiver {
    final PINVerificationActivity activity;

    ActivationCodeReceiver(PINVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.pelvetra.gero.broadcast.activationCodeReceived".equals(intent.getAction())) {
            // The code is stored before the task is posted, so the task reads this value. A
            // missing extra stores null.
            activity.activationCode = intent.getStringExtra("key_activation_code");
            activity.runOnUiThread(new SetActivationCodeTask(this));
        }
    }
}
