/*
 * Stores the profile map built by LoginCallback in the user's Firestore document once that
 * document has been read. On success it calls Login.completeLogin with the profile. On failure it
 * shows the error and hides the progress layout.
 */
package com.s50.activities;

import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;

import com.s50.model.UserProfile;

import java.util.HashMap;

class SaveUserListener implements OnSuccessListener<DocumentSnapshot> {
    final LoginCallback loginCallback;
    final HashMap<String, Object> userMap;
    final UserProfile user;

    SaveUserListener(LoginCallback callback, HashMap<String, Object> map, UserProfile profile) {
        loginCallback = callback;
        userMap = map;
        user = profile;
    }

    @Override
    public void onSuccess(DocumentSnapshot documentSnapshot) {
        boolean alreadyExists = documentSnapshot.exists();
        DocumentReference docRef = documentSnapshot.getReference();

        Task<Void> savingDocument;

        // update() fails on a document that does not exist, so a first login uses set() to create
        // the document with exactly these fields.
        if (alreadyExists) {
            savingDocument = docRef.update(userMap);
        } else {
            savingDocument = docRef.set(userMap);
        }

        savingDocument.addOnSuccessListener(aVoid -> {
            // Login completes only after the write succeeds, not after the read.
            loginCallback.login.completeLogin(user);
        });
        savingDocument.addOnFailureListener(e -> {
            Toast.makeText(loginCallback.login, e.getMessage(), Toast.LENGTH_SHORT).show();
            loginCallback.login.progressLayout.setVisibility(View.GONE);
        });
    }
}
