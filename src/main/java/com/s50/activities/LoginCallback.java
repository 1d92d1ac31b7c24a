/*
 * Completes login after the server returns the user profile. It signs into Firebase with the
 * returned custom token, reads the user's document from the Firestore users collection, and hands
 * that document to SaveUserListener together with a map of profile fields. SaveUserListener stores
 * the fields and finishes login. Each failure along this chain hides Login's progress layout and
 * shows a message. An unsuccessful profile shows Login's error message instead.
 */
package com.s50.activities;

import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.s50.model.UserProfile;
import com.cydatec.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;

class LoginCallback implements Callback<UserProfile> {
    final Login login;

    LoginCallback(Login login) {
        this.login = login;
    }

    @Override
    public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
        UserProfile user = response.body();

        // A null body is treated like a connection failure.
        if (user == null) {
            onFailure(call, null);
        } else if (user.isSuccess()) {
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            HashMap<String, Object> userMap = new HashMap<>();

            userMap.put("id", user.getId());
            userMap.put("name", user.getName());
            userMap.put("img", user.getImg());
            userMap.put("username", user.getUsername());
            userMap.put("gender", user.getGender());
            userMap.put("badge", user.getBadge());
            // createdOn is set to the current time on every login, so an existing document's value
            // is replaced when it is updated.
            userMap.put("createdOn", AppUtils.getUtcTimestamp());
            // The push token comes from the local session, not from the server's profile.
            userMap.put("token", login.session.getToken());
            userMap.put("login_token", user.getLogin_token());

            Task<AuthResult> tokenVerification =
                    FirebaseAuth.getInstance().signInWithCustomToken(user.getFirebase_token());

            // The Firestore read starts only after the Firebase sign-in task succeeds, so the
            // document is read as the signed-in user.
            tokenVerification.addOnSuccessListener(authResult -> {
                Task<DocumentSnapshot> userQuery =
                        firestore.collection("users").document(String.valueOf(user.getId())).get();

                // The listener captures the map and the profile so it can save them and then call
                // completeLogin.
                userQuery.addOnSuccessListener(new SaveUserListener(this, userMap, user));

                userQuery.addOnFailureListener(e -> {
                    Toast.makeText(login, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    login.progressLayout.setVisibility(View.GONE);

                });
            });

            tokenVerification.addOnFailureListener(e -> {
                Toast.makeText(login, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                login.progressLayout.setVisibility(View.GONE);

            });
        } else {
            login.errorMessage.setVisibility(View.VISIBLE);
            login.progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(Call<UserProfile> call, Throwable t) {
        login.progressLayout.setVisibility(View.GONE);
        AppUtils.showToast(login, "Check your internet connection or try again", Toast.LENGTH_LONG);
    }
}
