// Stand-in for Firebase Auth's PhoneAuthProvider: verifyPhoneNumber makes a random 6-digit code
// for a new verification id and logs it (tag "PhoneAuthProvider"), as the SMS would bring it,
// then calls onCodeSent on the main looper.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static PhoneAuthProvider instance;

    private final SecureRandom random = new SecureRandom();
    // verification id -> the code sent for it
    private final Map<String, String> sentCodes = new HashMap<>();

    public static synchronized PhoneAuthProvider getInstance() {
        if (instance == null) instance = new PhoneAuthProvider();
        return instance;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * This stub ignores the timeout and activity and never calls onVerificationCompleted or
     * onVerificationFailed, where Firebase sends a real SMS, can verify on its own and reports
     * failures.
     */
    public synchronized void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                               OnVerificationStateChangedCallbacks callbacks) {
        String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        // Codes stay valid for the life of the process in this stub, unlike Firebase, where they
        // expire.
        sentCodes.put(verificationId, code);
        Log.i("PhoneAuthProvider", "SMS to " + phoneNumber + ": your verification code is " + code);
        new Handler(Looper.getMainLooper()).post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    synchronized boolean codeMatches(PhoneAuthCredential credential) {
        return credential.smsCode != null && credential.smsCode.equals(sentCodes.get(credential.verificationId));
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
