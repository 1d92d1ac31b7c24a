/*
 * Retrofit callback for the lifestyle save started by EditLifeStyle, sharing that activity's
 * progressDialog. onResponse does not read the StatusResponse body, so any reply shows the updated
 * toast and goes back.
 */
package com.s50.activities;

import android.widget.Toast;

import com.s50.model.StatusResponse;
import com.cydatec.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Both outcomes dismiss the progress dialog. Only a saved update leaves the edit screen.
 */
class LifeStyleUpdateCallback implements Callback<StatusResponse> {
    final EditLifeStyle activity;
    LifeStyleUpdateCallback(EditLifeStyle activity) {
        this.activity = activity;
    }
    @Override
    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
        activity.progressDialog.dismiss();
        AppUtils.showToast(activity, "Life Style Updated...", Toast.LENGTH_SHORT);
        activity.onBackPressed();
    }

    @Override
    public void onFailure(Call<StatusResponse> call, Throwable t) {
        activity.progressDialog.dismiss();
        // The activity stays open, so the user's edits remain in the form for another try.
        AppUtils.showToast(activity, "Some error occurred", Toast.LENGTH_SHORT);
    }
}
