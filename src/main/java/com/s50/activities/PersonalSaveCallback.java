package com.s50.activities;

import android.widget.Toast;

import com.s50.model.StatusResponse;
import com.cydatec.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * After a successful server save, saveToFirestore continues the work and keeps the dialog open. On
 * failure, an HTTP error or an unsuccessful answer included, the dialog closes and the screen stays.
 */
class PersonalSaveCallback implements Callback<StatusResponse> {
    final EditPersonalDetails activity;

    PersonalSaveCallback(EditPersonalDetails activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
        if (response.body() == null || !response.body().isSuccess()) {
            onFailure(call, null);
            return;
        }
        activity.saveToFirestore();
    }

    @Override
    public void onFailure(Call<StatusResponse> call, Throwable t) {
        activity.progressDialog.dismiss();
        AppUtils.showToast(activity, "Check your internet connection.", Toast.LENGTH_SHORT);
    }
}
