/*
 * Firebase phone-auth callbacks for CompleteRegistration, writing straight into that activity's
 * fields. Automatic verification calls signIn(true), and a failure dismisses the dialog with a
 * toast. A sent code stores the verification id and resend token on the activity for its later
 * steps.
 */
package com.s50.activities;

import android.widget.Toast;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.cydatec.utils.AppUtils;

/**
 * Keeps the verification id and resend token when the code is sent. An instant verification
 * registers straight away.
 */
class PhoneVerificationCallback extends PhoneAuthProvider.OnVerificationStateChangedCallbacks {
    final CompleteRegistration activity;

    PhoneVerificationCallback(CompleteRegistration activity) {
        this.activity = activity;
    }

    @Override
    public void onVerificationCompleted(PhoneAuthCredential credential) {
        // The credential is not passed on; only the flag true reaches signIn.
        activity.signIn(true);
    }

    @Override
    public void onVerificationFailed(FirebaseException e) {
        activity.progressDialog.dismiss();
        AppUtils.showToast(activity, "Verification failed, try again.", Toast.LENGTH_SHORT);
    }

    @Override
    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
        // Both values replace any kept from an earlier send.
        activity.verificationId = verificationId;
        activity.resendToken = token;
        activity.progressDialog.dismiss();
    }
}
