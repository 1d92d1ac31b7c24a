/*
 * Retrofit callback that fills the Profile screen once its details arrive. A body loads the ad and
 * stores the owner's name and image on the activity. It then fills the text views with labelled
 * values, shows the picture, hides the loader and starts the post load. A missing body or a
 * network error shows a toast and closes the screen.
 */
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
        ProfileDetails details = response.body();
        // A null body, such as a non-2xx reply or an empty one, is treated the same as a network
        // failure.
        if (details == null) {
            onFailure(call, null);
            return;
        }
        this.profile.loadAd();
        this.profile.ownerName = details.getName();
        this.profile.ownerImage = details.getImg();
        this.profile.nameView.setText(this.profile.ownerName);
        this.profile.summaryView.setText(details.getSummary());
        AppUtils.setBadge(this.profile.badge, details.getBadge());
        // Each of these lines pairs a fixed label with the server value through appendBoldSuffix,
        // for example "Studied  " followed by the education text.
        this.profile.educationView.setText(AppUtils.appendBoldSuffix("Studied  ", details.getEducation()));
        this.profile.locationView.setText(AppUtils.appendBoldSuffix("Lives in  ", details.getLocation()));
        this.profile.infoView.setText(AppUtils.appendBoldSuffix("About  ", details.getInfo()));
        this.profile.followersView.setText(AppUtils.appendBoldSuffix("Followed by  ", details.getFollowers()));
        // Uses the same URL just stored in ownerImage, so the shown image and the stored value
        // match.
        this.profile.profilePicture.setImageURI(Uri.parse(details.getImg()));
        this.profile.loadingIndicator.setVisibility(View.GONE); //hide loader
        // Runs last, so posts are requested only after the header is filled and the loader hidden.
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
