package com.s50.activities;

import android.widget.Toast;

import com.s50.model.StatusResponse;
import com.cydatec.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Both outcomes dismiss the progress dialog and leave the edit screen. Only the toast text
 * differs; an HTTP error or an unsuccessful answer counts as a failure.
 */
class PartnerUpdateCallback implements Callback<StatusResponse> {
    final EditPartnerDetails activity;
    PartnerUpdateCallback(EditPartnerDetails activity) {
        this.activity = activity;
    }
    @Override
    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
        if (response.body() == null || !response.body().isSuccess()) {
            onFailure(call, null);
            return;
        }
        activity.progressDialog.dismiss();
        AppUtils.showToast(activity, "Partner Preferences Updated...", Toast.LENGTH_SHORT);
        activity.onBackPressed();
    }

    @Override
    public void onFailure(Call<StatusResponse> call, Throwable t) {
        activity.progressDialog.dismiss();
        AppUtils.showToast(activity, "Some error occurred", Toast.LENGTH_SHORT);
        activity.onBackPressed();
    }
}
