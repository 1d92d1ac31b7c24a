/*
 * Retrofit callback for the partner preferences fetch started by EditPartnerDetails. A body hides
 * the spinner, reveals the inputs and passes the data to populateFields, while a missing body or a
 * network failure shows a toast and leaves the screen.
 */
package com.s50.activities;

import android.view.View;
import android.widget.Toast;

import com.matrimony.profile.model.PartnerDetails;
import com.cydatec.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fills the partner preferences edit form from the fetched data.
 */
class PartnerDetailsCallback implements Callback<PartnerDetails> {
    final EditPartnerDetails activity;
    PartnerDetailsCallback(EditPartnerDetails activity) {
        this.activity = activity;
    }
    @Override
    public void onResponse(Call<PartnerDetails> call, Response<PartnerDetails> response) {
        // A null body, such as a non-2xx reply, goes through onFailure with a null Throwable, so
        // it gets the same toast and exit.
        if (response.body() == null) {
            onFailure(call, null);
            return;
        }
        activity.progressBar.setVisibility(View.GONE);
        activity.inputFields.setVisibility(View.VISIBLE);
        activity.populateFields(response.body());
    }

    @Override
    public void onFailure(Call<PartnerDetails> call, Throwable t) {
        activity.progressBar.setVisibility(View.GONE);
        AppUtils.showToast(activity, "Check your internet connection", Toast.LENGTH_SHORT);
        activity.onBackPressed();
    }
}
