// Stand-in for Firebase Auth's AuthResult: what a successful sign-in gives back.
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
