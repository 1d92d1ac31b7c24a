package com.s50.activities;

import android.net.Uri;

import com.s50.models.profile.ProfileDetails;
import com.cydatec.utils.AppUtils;

import i.b_2;
import i.d_2;

// SHOW PROFILE DETAILS RECEIVED FROM SERVER
class ProfileLoadCallback3 implements d_2<ProfileDetails> {
    /**
     * Filled by the successful callback below; name and image URL are stored on the activity as
     * well as shown.
     */
    final Profile profile;

    ProfileLoadCallback3(Profile profile) {
        this.profile = profile;
    }

    @Override
    public void a(b_2<ProfileDetails> call, i.E<ProfileDetails> response) {
        ProfileDetails resource = response.a();
        this.profile.hideProgress();
        this.profile.userName = resource.getName();
        this.profile.imageUrl = resource.getImg();
        this.profile.nameText.setText(this.profile.userName);
        this.profile.summaryText.setText(resource.getSummary());
        AppUtils.toggleVisibility(this.profile.badgeView, resource.getBadge());
        this.profile.educationText.setText(AppUtils.appendBoldSuffix("Studied  ", resource.getEducation()));
        this.profile.locationText.setText(AppUtils.appendBoldSuffix("Lives in  ", resource.getLocation()));
        this.profile.aboutText.setText(AppUtils.appendBoldSuffix("About  ", resource.getInfo()));
        this.profile.followersText.setText(AppUtils.appendBoldSuffix("Followed by  ", resource.getFollowers()));
        // Uses the same URL just stored in imageUrl, so the shown image and the stored value
        // match.
        this.profile.profileImage.setImageURI(Uri.parse(resource.getImg()));
        this.profile.progressBar.setVisibility(8); //hide loader
        Profile.access$300(this.profile, true);
    }

    /**
     * With no details there is nothing to show, so the activity closes after the error toast.
     */
    @Override
    public void a(b_2<ProfileDetails> call, Throwable t) {
        AppUtils.showToast(profile, "There is some problem, try again.", 0); //show error message
        this.profile.finish();
    }
}
