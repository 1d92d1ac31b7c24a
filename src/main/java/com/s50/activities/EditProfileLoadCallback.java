/*
 * Loads the user's own ProfileDetails for EditProfile. On success it fills the form through
 * populateFields and then swaps the progress bar for the input fields; on any failure it shows a
 * toast and closes the screen.
 */
package com.s50.activities;

import android.view.View;
import android.widget.Toast;

import com.s50.models.profile.ProfileDetails;
import com.cydatec.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class EditProfileLoadCallback implements Callback<ProfileDetails> {

    /** Reference to access fields */
    final EditProfile profile;

    /**
     * Instantiates a new callback
     * @param profile reference to access fields
     */
    EditProfileLoadCallback(EditProfile profile) {
        this.profile = profile;
    }

    /** Fills the form with the loaded profile */
    @Override
    public void onResponse(Call<ProfileDetails> call, Response<ProfileDetails> response) {
        // A null body, which an HTTP error answer also gives, goes to onFailure with a null
        // throwable.
        if (response.body() == null) {
            onFailure(call, null);
            return;
        }
        // The form is filled before it is shown, so the fields never appear empty.
        profile.populateFields(response.body());
        profile.progressBar.setVisibility(View.GONE);
        profile.inputFields.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the activity if a failure happens
     */
    @Override
    public void onFailure(Call<ProfileDetails> call, Throwable t) {
        AppUtils.showToast(profile, "Check your internet or try again.", Toast.LENGTH_SHORT);
        profile.progressBar.setVisibility(View.GONE);
        // On failure the screen closes instead of showing an empty form. The progress bar is
        // hidden first.
        profile.finish();
    }
}
