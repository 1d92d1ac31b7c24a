// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: a sign-in refused
// because its token or verification code is wrong.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
