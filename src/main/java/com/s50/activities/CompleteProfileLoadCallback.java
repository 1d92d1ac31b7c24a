/*
 * Takes the answer of getCompleteProfile and writes it into CompleteProfile's views and fields in
 * order: picture, name in the page and the title, about text, the ad request, then the four detail
 * lists with their adapters. A missing body takes the same path as a network failure.
 */
package com.s50.activities;

import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.s50.adapters.DetailsAdapter;
import com.matrimony.profile.model.FullProfile;
import com.cydatec.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fills CompleteProfile from the response.
 */
class CompleteProfileLoadCallback implements Callback<FullProfile> {

    final CompleteProfile profile;

    CompleteProfileLoadCallback(CompleteProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onResponse(Call<FullProfile> call, Response<FullProfile> response) {
        FullProfile fullProfile = response.body();
        if (fullProfile == null) {
            // Passes null as the throwable, so onFailure must not use t; an HTTP error answer also
            // has a null body and ends up here.
            onFailure(call, null);
            return;
        }
        // The img URL becomes a Uri for the picture view.
        this.profile.profilePicture.setImageURI(Uri.parse(fullProfile.getImg()));
        this.profile.nameView.setText(fullProfile.getName());
        this.profile.titleView.setText(fullProfile.getName());
        // "-" stands for no about text; in that case the view keeps whatever it already showed.
        if(!fullProfile.getAbout().equals("-"))
            this.profile.aboutView.setText(fullProfile.getAbout());
        // The ad is requested only after a profile has loaded.
        this.profile.loadAd();
        // The lists are stored on the activity before the adapters are made, so the activity and
        // each DetailsAdapter hold the same list objects.
        this.profile.personalItems = fullProfile.getPersonalDetails();
        this.profile.lifeStyleItems = fullProfile.getLifeStyle();
        this.profile.familyItems = fullProfile.getFamilyInfo();
        this.profile.partnerItems = fullProfile.getPartnerPreferences();
        this.profile.personalDetailsList.setAdapter(new DetailsAdapter(this.profile, this.profile.personalItems));
        this.profile.lifeStyleDetailsList.setAdapter(new DetailsAdapter(this.profile, this.profile.lifeStyleItems));
        this.profile.familyDetailsList.setAdapter(new DetailsAdapter(this.profile, this.profile.familyItems));
        this.profile.partnerDetailsList.setAdapter(new DetailsAdapter(this.profile, this.profile.partnerItems));
        // Hidden last, once every list has its adapter.
        this.profile.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Call<FullProfile> call, Throwable t) {
        // On failure only a toast is shown; the progress bar stays visible and the views keep
        // their earlier content.
        AppUtils.showToast(this.profile, "Some error occured, try again", Toast.LENGTH_SHORT);
    }
}
