/*
 * On the UI thread, copies the activation code stored by ActivationCodeReceiver into the PIN
 * field. It skips this when that field has not been created.
 */
package com.pelvetra.gero.activity;

// Referenced classes of package com.pelvetra.gero.activity:
//            PINVerificationActivity

final class SetActivationCodeTask implements Runnable {
    final ActivationCodeReceiver receiver;

    SetActivationCodeTask(ActivationCodeReceiver activationcodereceiver) {
        receiver = activationcodereceiver;
    }

    @Override
    public final void run() {
        if (receiver.activity.pinEditText != null) {
            receiver.activity.pinEditText.setText(receiver.activity.activationCode);
        }
    }
}
