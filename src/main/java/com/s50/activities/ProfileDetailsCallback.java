package com.s50.activities;

import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.s50.models.profile.ProfileDetails;
import com.cydatec.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// SHOW PROFILE DETAILS RECEIVED FROM SERVER
class ProfileDetailsCallback implements Callback<ProfileDetails> {
    /**
     * Filled by the successful callback below; name and image URL are stored on the activity as
     * well as shown.
     */
    final Profile profile;

    ProfileDetailsCallback(Profile profile) {
        this.profile = profile;
    }

    @Override
    public void onResponse(Call<ProfileDetails> call, Response<ProfileDetails> response) {
        ProfileDetails resource = response.body();
        if (resource == null) {
            onFailure(call, null);
            return;
        }
        this.profile.loadAd();
        this.profile.ownerName = resource.getName();
        this.profile.ownerTag = resource.getImg();
        this.profile.nameView.setText(this.profile.ownerName);
        this.profile.summaryView.setText(resource.getSummary());
        AppUtils.setBadge(this.profile.badge, resource.getBadge());
        this.profile.educationView.setText(AppUtils.appendBoldSuffix("Studied  ", resource.getEducation()));
        this.profile.locationView.setText(AppUtils.appendBoldSuffix("Lives in  ", resource.getLocation()));
        this.profile.infoView.setText(AppUtils.appendBoldSuffix("About  ", resource.getInfo()));
        this.profile.followersView.setText(AppUtils.appendBoldSuffix("Followed by  ", resource.getFollowers()));
        // Uses the same URL just stored in ownerTag, so the shown image and the stored value
        // match.
        this.profile.profilePicture.setImageURI(Uri.parse(resource.getImg()));
        this.profile.loadingIndicator.setVisibility(View.GONE); //hide loader
        this.profile.loadPosts(true);
    }

    /**
     * With no details there is nothing to show, so the activity closes after the error toast.
     */
    @Override
    public void onFailure(Call<ProfileDetails> call, Throwable t) {
        AppUtils.showToast(profile, "There is some problem, try again.", Toast.LENGTH_SHORT); //show error message
        this.profile.finish();
    }
}
