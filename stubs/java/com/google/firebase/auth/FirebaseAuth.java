// Stand-in for Firebase Auth's FirebaseAuth: a custom token signs in when it is not empty, a
// phone credential only with the code PhoneAuthProvider sent for its verification id. Results
// come through play-services Tasks on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        // Any non-empty token signs in here, where Firebase Auth has its servers check the token's
        // signature.
        return signIn(token != null && !token.isEmpty(), "The custom token is empty.");
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        return signIn(PhoneAuthProvider.getInstance().codeMatches(credential), "The verification code is invalid.");
    }

    private Task<AuthResult> signIn(boolean accepted, String refusal) {
        TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        mainHandler.post(() -> {
            if (accepted) result.setResult(new AuthResult());
            else result.setException(new FirebaseAuthInvalidCredentialsException(refusal));
        });
        return result.getTask();
    }
}
