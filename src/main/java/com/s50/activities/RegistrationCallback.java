/*
 * Final step of CompleteRegistration. It receives the server's UserProfile and, on success, stores
 * it in SessionManager and mirrors it into Firestore. Once that write succeeds, it swaps the
 * verification layouts for the invite layout. A rejected registration shows the server's message
 * and a network error shows a generic toast. Those two paths dismiss the progress dialog at once,
 * the success path only after the Firestore write.
 */
package com.s50.activities;

import android.view.View;
import android.widget.Toast;

import com.s50.R;
import com.s50.model.UserProfile;
import com.cydatec.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;

/**
 * Handles the registration response. On success it saves the session, writes the users document
 * with the fields a login writes, and then shows the invite layout in place of the verification
 * steps.
 */
class RegistrationCallback implements Callback<UserProfile> {
    final CompleteRegistration activity;

    RegistrationCallback(CompleteRegistration activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
        UserProfile user = response.body();

        // isSuccess separates a created account from a rejected one, whose server message is shown
        // instead.
        if (user.isSuccess()) {
            // The session is saved before the Firestore write starts, so it is already stored
            // while the write is pending.
            activity.session.saveUserSession(user.getId(), user.getName(), user.getUsername(), user.getImg(),
                    user.getStatus(), user.getGender(), user.getLogin_token(), user.getBadge());
            HashMap<String, Object> userMap = new HashMap<>();

            userMap.put("id", user.getId());
            userMap.put("name", user.getName());
            userMap.put("img", user.getImg());
            userMap.put("username", user.getUsername());
            userMap.put("gender", user.getGender());
            userMap.put("badge", user.getBadge());
            userMap.put("createdOn", AppUtils.getUtcTimestamp());
            // The token is read from the session, not the response, while login_token comes from
            // the server.
            userMap.put("token", activity.session.getToken());
            userMap.put("login_token", user.getLogin_token());

            // The document id is the numeric user id as text, the same key Main uses in the
            // Realtime Database; set replaces any existing document with this map.
            activity.database.collection("users").document(String.valueOf(user.getId())).set(userMap)
                    .addOnSuccessListener(aVoid -> {
                        activity.progressDialog.dismiss();
                        activity.step3Layout.setVisibility(View.GONE);
                        activity.findViewById(R.id.layout_verification).setVisibility(View.GONE);
                        activity.inviteLayout.setVisibility(View.VISIBLE);
                    });
        } else {
            activity.progressDialog.dismiss();
            AppUtils.showToast(activity, user.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onFailure(Call<UserProfile> call, Throwable t) {
        activity.progressDialog.dismiss();
        AppUtils.showToast(activity, "Check your internet connection or try again", Toast.LENGTH_SHORT);
    }
}
