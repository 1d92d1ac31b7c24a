/*
 * Receives the personal-details fetch for EditPersonalDetails. It hides the spinner, reveals the
 * input fields, and fills them only when the returned height is present and not "-"; otherwise the
 * fields stay unfilled. A missing body goes to onFailure, which shows a connection toast and
 * leaves the screen.
 */
package com.s50.activities;

import android.view.View;
import android.widget.Toast;

import com.matrimony.profile.model.PersonalDetails;
import com.cydatec.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PersonalFetchCallback implements Callback<PersonalDetails> {
    final EditPersonalDetails activity;
    PersonalFetchCallback(EditPersonalDetails activity) {
        this.activity = activity;
    }
    @Override
    public void onResponse(Call<PersonalDetails> call, Response<PersonalDetails> response) {
        activity.progressBar.setVisibility(View.GONE);
        // The fields are shown before the body is checked; on a null body, onFailure leaves the
        // screen anyway.
        activity.inputFields.setVisibility(View.VISIBLE);
        PersonalDetails personalDetails = response.body();
        if (personalDetails == null) {
            onFailure(call, null);
            return;
        }
        if (personalDetails.getHeight() != null && !personalDetails.getHeight().equals("-")) {
            activity.populateFields(personalDetails);
        }
    }

    @Override
    public void onFailure(Call<PersonalDetails> call, Throwable t) {
        activity.progressBar.setVisibility(View.GONE);
        AppUtils.showToast(activity, "Check your internet connection", Toast.LENGTH_SHORT);
        activity.onBackPressed();
    }
}
