/*
 * Retrofit callback for the lifestyle fetch started by EditLifeStyle. A body hides the spinner,
 * reveals the input fields and passes the data to showLifeStyle, while a missing body or a network
 * failure shows a toast and leaves the screen.
 */
package com.s50.activities;

import android.view.View;
import android.widget.Toast;

import com.matrimony.profile.model.LifeStyle;
import com.cydatec.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fills the lifestyle edit form from the fetched data.
 */
class LifeStyleCallback implements Callback<LifeStyle> {
    final EditLifeStyle activity;
    LifeStyleCallback(EditLifeStyle activity) {
        this.activity = activity;
    }
    @Override
    public void onResponse(Call<LifeStyle> call, Response<LifeStyle> response) {
        // A null body, such as a non-2xx reply, goes through onFailure with a null Throwable, so
        // it gets the same toast and exit.
        if (response.body() == null) {
            onFailure(call, null);
            return;
        }
        activity.progressBar.setVisibility(View.GONE);
        activity.inputFields.setVisibility(View.VISIBLE);
        activity.showLifeStyle(response.body());
    }

    @Override
    public void onFailure(Call<LifeStyle> call, Throwable t) {
        activity.progressBar.setVisibility(View.GONE);
        AppUtils.showToast(activity, "Check your internet connection", Toast.LENGTH_SHORT);
        activity.onBackPressed();
    }
}
