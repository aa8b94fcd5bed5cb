/*
 * Host-side handlers for the PIN dialog: verify the typed code with the number and verification
 * URI, resend the code to a number, or cancel.
 */
package com.pelvetra.gero.ui;

public interface PinVerificationCallbacks {
    public abstract void onPinVerify(android.support.v4.app.DialogFragment fragment, String activationCode,  String msisdn, String verificationUri);
    public abstract void onPinResend(android.support.v4.app.DialogFragment fragment, String msisdn);
    public abstract void onPinCancel();
}
