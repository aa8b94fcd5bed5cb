package com.pelvetra.gero.ui;

public interface PinVerificationCallbacks {
    public abstract void onPinVerify(android.support.v4.app.k fragment, String activationCode,  String msisdn, String verificationUri);
    public abstract void onPinResend(android.support.v4.app.k fragment, String msisdn);
    public abstract void onPinCancel();
}
