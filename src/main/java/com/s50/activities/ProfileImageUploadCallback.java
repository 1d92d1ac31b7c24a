package com.s50.activities;

import android.net.Uri;
import android.widget.Toast;

import com.google.firebase.firestore.FirebaseFirestore;
import com.s50.model.StatusResponse;
import com.cydatec.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

// SAVE USER'S PROFILE IMAGE
class ProfileImageUploadCallback implements Callback<StatusResponse> {
    final Profile profile;

    ProfileImageUploadCallback(Profile profile) {
        this.profile = profile;
    }

    /**
     * On success the returned message is used as the new image URL: it goes to the session, the
     * view, the user document and a new timeline post.
     */
    @Override
    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
        StatusResponse successResponse = response.body();
        if (successResponse != null && successResponse.isSuccess()) {
            this.profile.session.setProfileImage(successResponse.getMessage());
            // Reads back from the session so the view shows exactly the stored value.
            this.profile.profilePicture.setImageURI(Uri.parse(this.profile.session.getProfileImage()));
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            // The time in milliseconds with six random digits after it, as NewPost makes it. One
            // value serves as both the post document key and its postID field.
            long postId = System.currentTimeMillis() * 1000000 + new Random().nextInt(1000000);
            Map<String, Object> postMap = new HashMap<>(); //add to timeline post
            postMap.put("userID", this.profile.session.getUserId()); //current user id
            postMap.put("content", ""); //no content
            postMap.put("type", "dp"); //profile image post
            postMap.put("createdOn", AppUtils.getUtcTimestamp()); //created timestamp
            postMap.put("imgURL", successResponse.getMessage()); //profile image url
            postMap.put("videoURL", ""); //no video in post
            postMap.put("hiddenFromTimeline", false); //not hidden from timeline
            postMap.put("privacy", 0); //privacy level
            postMap.put("postID", postId); //post id
            postMap.put("hasLikes", false); //no likes to this post
            postMap.put("hasComments", false); //no comments to this post
            postMap.put("notifications", true); //notifications enabled
            postMap.put("pinned", 0); //not pinned
            postMap.put("modifiable", false); //not modifiable by user
            // Keyed by the activity's userId, while the post uses the session's user id.
            db.collection("users").document(this.profile.userId).update("img", successResponse.getMessage()); //update image in user db
            db.collection("posts").document(String.valueOf(postId)).set(postMap); //add post to timeline database
            this.profile.progressDialog.dismiss(); //dismiss progress dialog
            AppUtils.showToast(this.profile, "Image uploaded successfully...", Toast.LENGTH_SHORT); //show success message
            this.profile.pendingUpload = false;
            return;
        }
        // The server answered without success or with an HTTP error, so the session, the image
        // and Firestore are left unchanged.
        Toast.makeText(this.profile, "Image upload failed. Try again", Toast.LENGTH_SHORT).show(); //show failure message
        this.profile.progressDialog.dismiss(); //dismiss progress dialog
        this.profile.pendingUpload = false;
    }

    /**
     * The call itself failed: close the dialog, tell the user and clear pendingUpload.
     */
    @Override
    public void onFailure(Call<StatusResponse> call, Throwable t) {
        this.profile.progressDialog.dismiss(); //dismiss progress dialog
        AppUtils.showToast(this.profile, "Some error occurred...", Toast.LENGTH_SHORT); //show error message
        this.profile.pendingUpload = false;
    }
}
