/*
 * Finishes post creation after NewPost's server upload call returns. On a successful status it
 * writes a text post document to the Firestore posts collection, using the response message as the
 * image URL, and then leaves the screen. On any failure it dismisses NewPost's progress dialog and
 * shows a toast. It reads NewPost's session and post text and resets its imageCropped flag, so
 * NewPost's progressDialog must be set before the call is enqueued.
 */
package com.s50.activities;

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

class CreatePostCallback implements Callback<StatusResponse> {
    final NewPost newPost;


    CreatePostCallback(NewPost post) {
        newPost = post;
    }

    @Override
    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
        // Retrofit returns a null body for non-2xx responses and for empty bodies, so these cases
        // fall into the same error branch as an unsuccessful status.
        StatusResponse serverResponse = response.body();
        if (serverResponse != null && serverResponse.isSuccess()) {
            // Prepare to add post to database
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            // The time in milliseconds with six random digits after it: positive, in time order, and
            // two posts share one only in the same millisecond with the same digits. The same value
            // is used as the document id and as the postID field.
            long postID = System.currentTimeMillis() * 1000000 + new Random().nextInt(1000000);
            Map<String, Object> data = new HashMap<>();

            data.put("userID", newPost.session.getUserId());
            data.put("content", newPost.postText.getText().toString());
            data.put("type", "text");
            data.put("createdOn", AppUtils.getUtcTimestamp());
            // The server's status message is stored as the uploaded image's location.
            data.put("imgURL", serverResponse.getMessage());
            data.put("videoURL", "");
            data.put("hiddenFromTimeline", false);
            data.put("privacy", 0);
            data.put("postID", postID);
            data.put("hasLikes", false);
            data.put("hasComments", false);
            data.put("notifications", true);
            data.put("pinned", 0);
            data.put("modifiable", false);

            // set() creates or overwrites the document named by postID. The screen is closed
            // through onBackPressed only after that write succeeds.
            firestore.collection("posts").document(String.valueOf(postID)).set(data).addOnSuccessListener(aVoid -> {
                newPost.progressDialog.dismiss();
                newPost.imageCropped = false;
                newPost.onBackPressed();
            }).addOnFailureListener(e -> {
                // The dialog is dismissed here and not before the write, so it stays up during
                // both the upload and the Firestore write.
                newPost.progressDialog.dismiss();
                AppUtils.showToast(newPost, "Some error occurred...", Toast.LENGTH_SHORT);
                newPost.imageCropped = false;
            });
        } else {
            AppUtils.showToast(newPost, "Some error occurred...", Toast.LENGTH_SHORT);
            newPost.progressDialog.dismiss();
        }
    }

    @Override
    public void onFailure(Call<StatusResponse> call, Throwable t) {
        newPost.progressDialog.dismiss();
        AppUtils.showToast(newPost, "Some error occurred...", Toast.LENGTH_SHORT);
        newPost.imageCropped = false;
    }
}
