/*
 * Handles getFamilyInfo for EditFamilyInfo. A body shows the form and fills it through
 * showFamilyInfo; a missing body or a network failure hides the progress bar and leaves through
 * onBackPressed.
 */
package com.s50.activities;

import android.view.View;
import android.widget.Toast;

import com.matrimony.profile.model.FamilyInfo;
import com.cydatec.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fills the family info edit form from the fetched data.
 */
class FamilyInfoCallback implements Callback<FamilyInfo> {
    final EditFamilyInfo activity;
    FamilyInfoCallback(EditFamilyInfo activity) {
        this.activity = activity;
    }
    @Override
    public void onResponse(Call<FamilyInfo> call, Response<FamilyInfo> response) {
        if (response.body() == null) {
            onFailure(call, null);
            return;
        }
        // Here the fields become visible before showFamilyInfo fills them, but both steps run in
        // the same callback on the main thread.
        activity.progressBar.setVisibility(View.GONE);
        activity.inputFields.setVisibility(View.VISIBLE);
        activity.showFamilyInfo(response.body());
    }

    @Override
    public void onFailure(Call<FamilyInfo> call, Throwable t) {
        activity.progressBar.setVisibility(View.GONE);
        AppUtils.showToast(activity, "Check your internet connection", Toast.LENGTH_SHORT);
        activity.onBackPressed();
    }
}
