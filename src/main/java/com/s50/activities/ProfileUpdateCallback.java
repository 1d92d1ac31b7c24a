/*
 * Handles the server's reply to EditProfile's profile update: a reply with no body counts as a
 * failure, an unsuccessful status dismisses the progress dialog and shows the server's message,
 * and success hands on to saveToFirestore with the dialog still showing.
 */
package com.s50.activities;

import android.widget.Toast;

import com.s50.model.StatusResponse;
import com.cydatec.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ProfileUpdateCallback implements Callback<StatusResponse> {

    final EditProfile profile;

    ProfileUpdateCallback(EditProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
        StatusResponse status = response.body();
        if (status == null) {
            // A null Throwable is acceptable here because onFailure never reads it.
            onFailure(call, null);
            return;
        }
        if (!status.isSuccess()){
            profile.progressDialog.dismiss();
            AppUtils.showToast(profile, status.getMessage(), Toast.LENGTH_SHORT);
            return;
        }
        profile.saveToFirestore();
    }

    @Override
    public void onFailure(Call<StatusResponse> call, Throwable t) {
        profile.progressDialog.dismiss();
        AppUtils.showToast(profile, "Check your internet or try again.", Toast.LENGTH_SHORT);
    }
}
