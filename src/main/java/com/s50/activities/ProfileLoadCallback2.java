package com.s50.activities;

import android.view.View;

import com.s50.models.profile.ProfileDetails;
import com.cydatec.utils.AppUtils;

import i.b_2;
import i.d_2;
import i.E;

class ProfileLoadCallback2 implements d_2<ProfileDetails> {

    /** Reference to access fields */
    final EditProfile profile;

    /**
     * Instantiates a new callback
     * @param profile reference to access fields
     */
    ProfileLoadCallback2(EditProfile profile) {
        this.profile = profile;
    }

    /** Fills the form with the loaded profile */
    @Override
    public void a(b_2<ProfileDetails> call, E<ProfileDetails> response) {
        // The form is filled before it is shown, so the fields never appear empty.
        profile.populateFields(response.a());
        profile.progressBar.setVisibility(View.GONE);
        profile.inputFields.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the activity if a failure happens
     */
    @Override
    public void a(b_2<ProfileDetails> call, Throwable t) {
        AppUtils.showToast(profile, "Check your internet or try again.", 0);
        profile.progressBar.setVisibility(View.GONE);
        // On failure the screen closes instead of showing an empty form. The progress bar is
        // hidden first.
        profile.finish();
    }
}
