/*
 * Composes a new post or edits an existing one, with the mode chosen by intent extras. With
 * "isPhotoUpload", the cropper opens at once. The cropped image is compressed to WEBP, at most 500
 * by 500, and shown, and sharing sends it as a multipart upload handled by CreatePostCallback. A
 * text post is written as a Firestore document in "posts" under a time-based id. With "isEdit",
 * the "content" array supplies the id and the current text; saving updates the document and adds a
 * record under its "modifications" subcollection. The share item's enabled state comes from
 * submitDisabled, and leaving opens Main except when editing.
 */
package com.s50.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.s50.R;
import com.s50.api.ApiClient;
import com.cydatec.utils.AppUtils;
import com.cydatec.utils.SessionManager;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import id.zelory.compressor.Compressor;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Random;

public class NewPost extends AppCompatActivity {

    AlertDialog progressDialog;

    /**
     * Read by onPrepareOptionsMenu; starting true means the share item begins disabled.
     */
    boolean submitDisabled = true;
    /**
     * From the "content" extra: index 0 is the post id and index 1 is the text before editing; it
     * must hold at least two entries.
     */
    String[] contentParts = null;
    boolean isEdit = false;
    boolean isPhotoUpload = false;

    ImageView postImage;
    RelativeLayout imageSection;
    ImageView removeImage;
    /**
     * Keeps a second successful crop result from replacing the first one loaded.
     */
    boolean imageCropped = false;
    /**
     * Stays null until compression succeeds; onOptionsItemSelected passes it to uploadImage.
     */
    File compressedImage;

    SimpleDraweeView profileImage;
    TextView nameView;
    EditText postText;
    SessionManager session;
    FirebaseFirestore firestore;

    private void loadCroppedImage(Uri resultUri) {
        postImage.setImageURI(resultUri);
        imageSection.setVisibility(View.VISIBLE);
        // Reset first so that a failed compression leaves no file from an earlier attempt behind.
        compressedImage = null;
        try {
            Compressor compressor = new Compressor(this);
            compressor.setMaxWidth(500);
            compressor.setMaxHeight(500);
            compressor.setQuality(100);
            compressor.setCompressFormat(Bitmap.CompressFormat.WEBP);
            compressedImage = compressor.compressToFile(new File(resultUri.getPath()));
        } catch (Exception e) {
            // without a picture to upload the post cannot be shared: leave as a failed crop does
            AppUtils.showToast(this, "Some error occurred...", Toast.LENGTH_SHORT);
            onBackPressed();
        }
    }

    /**
     * The non-cancelable dialog is stored in progressDialog so that code outside this method can
     * close it. The request carries the image bytes in a "file" part under the file's name, sends
     * the name again as a separate body, and identifies the user by session id and login token.
     */
    private void uploadImage(File image) {
        AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(this);
        View customView = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        TextView progressText = customView.findViewById(R.id.progressText);
        progressText.setText(getString(R.string.posting));
        progressDialogBuilder.setView(customView);
        progressDialog = progressDialogBuilder.create();
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), image);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", image.getName(), requestFile);
        RequestBody name = RequestBody.create(MediaType.parse("multipart/form-data"), image.getName());
        new ApiClient().getService().uploadPostImage(session.getUserId(), session.getLoginToken(), body, name)
                .enqueue(new CreatePostCallback(this));
    }

    private void populateEditText() {
        postText.setText(contentParts[1]);
        // The watcher is added after setText, so filling in the old text does not trigger it.
        postText.addTextChangedListener(new ChangeTextWatcher(this));
    }

    /**
     * The crop has no fixed aspect ratio. Its result comes back in onActivityResult under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropper() {
        CropImage.ActivityBuilder cropBuilder = CropImage.activity();
        cropBuilder.setGuidelines(CropImageView.Guidelines.OFF);
        cropBuilder.setActivityTitle("Choose Picture");
        cropBuilder.setAutoZoomEnabled(true);
        cropBuilder.setCropMenuCropButtonTitle("UPLOAD");
        cropBuilder.start(NewPost.this);
    }

    private void createPost() {
        AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(this);
        View customView = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        TextView progressText = customView.findViewById(R.id.progressText);
        progressText.setText(getString(R.string.posting));
        progressDialogBuilder.setView(customView);
        progressDialog =  progressDialogBuilder.create();
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The fixed-width pattern in GMT with Locale.US gives ASCII digits, so these strings sort
        // in time order, which the createdOn ordering in Profile relies on.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String timeStamp = simpleDateFormat.format(new Date());

        // The time in milliseconds with six random digits after it: positive, in time order, and
        // two posts share one only in the same millisecond with the same digits
        long postId = System.currentTimeMillis() * 1000000 + new Random().nextInt(1000000);

        // This id is both the document id and the postID field.
        HashMap<String, Object> post = new HashMap<>();
        post.put("userID", session.getUserId());
        // The text is trimmed, so leading and trailing whitespace is never stored.
        post.put("content", postText.getText().toString().trim());
        post.put("type", "text");
        post.put("createdOn", timeStamp);
        post.put("imgURL", "");
        post.put("videoURL", "");
        post.put("hiddenFromTimeline", false);
        post.put("privacy", 0);
        post.put("postID", postId);
        post.put("hasLikes", false);
        post.put("hasComments", false);
        post.put("notifications", true);
        post.put("pinned", 0);
        post.put("modifiable", true);
        // Success closes the dialog and calls onBackPressed, which for a new post opens Main and
        // finishes; on failure the screen stays with the typed text kept.
        firestore.collection("posts").document(postId + "")
                .set(post)
                .addOnSuccessListener(aVoid -> {
                    progressDialog.dismiss();
                    onBackPressed();
                })
                .addOnFailureListener(e -> {
                    progressDialog.dismiss();
                    AppUtils.showToast(this, "Some error occurred...", Toast.LENGTH_SHORT);
                });
    }

    /**
     * Uses update rather than set, so only content, modified and lastModifiedOn change and every
     * other field of the post stays. A Firestore update on a missing document fails and ends in
     * the failure listener.
     */
    private void updatePost() {
        AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(this);
        View customView = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        TextView progressText = customView.findViewById(R.id.progressText);
        progressText.setText(getString(R.string.updating));
        progressDialogBuilder.setView(customView);
        progressDialog =  progressDialogBuilder.create();
        progressDialog.setCancelable(false);
        progressDialog.show();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String updatedOn = simpleDateFormat.format(new Date());
        HashMap<String, Object> updatedPost = new HashMap<>();
        String newContent = postText.getText().toString().trim();
        updatedPost.put("content", newContent);
        updatedPost.put("modified", true);
        updatedPost.put("lastModifiedOn", updatedOn);
        String postId = contentParts[0];
        // Captured before the update so the modification record can hold both the old and the new
        // text.
        String originalPost = contentParts[1];

        firestore.collection("posts").document(postId)
                .update(updatedPost)
                .addOnSuccessListener(aVoid -> {
                    // Keep a record of the edit
                    HashMap<String, Object> activity = new HashMap<>();
                    activity.put("originalContent", originalPost);
                    activity.put("newContent", newContent);
                    activity.put("modifiedBy", session.getUserId());
                    activity.put("modifiedOn", updatedOn);
                    firestore.collection("posts").document(postId).collection("modifications").document().set(activity);
                    progressDialog.dismiss();
                    onBackPressed();
                })
                .addOnFailureListener(e -> {
                    progressDialog.dismiss();
                    AppUtils.showToast(this, "Some error occurred...", Toast.LENGTH_SHORT);
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only crop results are handled here. A successful crop is loaded once; any other result
        // code, such as a cancelled crop, sends the user to Main and ends this screen.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                if (!imageCropped) {
                    loadCroppedImage(result.getUri());
                    imageCropped = true;
                }
            } else {
                startActivity(new Intent(NewPost.this, Main.class));
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Edits simply finish and return to whatever opened them; new posts start Main first.
        // Successful create and update calls, and the remove-image button, also end the screen
        // through here.
        if (!isEdit) {
            startActivity(new Intent(NewPost.this, Main.class));
        }
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up leaves the way back does: the timeline header finished Main when it opened this
        // screen, so the system would find no Main to go up to.
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("isPhotoUpload", false)) {
            // The cropper starts before setContentView, but its result is only delivered after
            // onCreate has returned, so the views found below exist by then.
            startCropper();
            isPhotoUpload = true;
        }
        setContentView(R.layout.activity_new_post);
        postImage = findViewById(R.id.postImage);
        imageSection = findViewById(R.id.ImgSection);
        removeImage = findViewById(R.id.removeImage);
        // Removing the image leaves the screen rather than turning it into a text post.
        removeImage.setOnClickListener((view -> onBackPressed()));
        isEdit = intent.getBooleanExtra("isEdit",false);
        // Rebuilds the menu once isEdit is known, so onPrepareOptionsMenu can retitle the item to
        // "SAVE".
        invalidateOptionsMenu();
        postText = findViewById(R.id.post);
        if (!isEdit) {
            // New posts get EmptyTextWatcher here; edits get ChangeTextWatcher in
            // populateEditText, after the old text is filled in.
            postText.addTextChangedListener(new EmptyTextWatcher(this));
        } else {
            actionBar.setTitle("Edit Post");
            contentParts =  intent.getStringArrayExtra("content");
            populateEditText();
        }
        nameView = findViewById(R.id.name);
        profileImage = findViewById(R.id.dp);
        firestore = FirebaseFirestore.getInstance();
        session = new SessionManager(this);
        nameView.setText(session.getName());
        profileImage.setImageURI(Uri.parse(session.getProfileImage()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If both isEdit and isPhotoUpload are set, updatePost wins; a photo upload wins over a
        // plain text post.
        if (item.getItemId() == R.id.share) {
            if (isEdit) {
                updatePost();
            } else if (isPhotoUpload) {
                uploadImage(compressedImage);
            } else {
                createPost();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isEdit) {
            // Assumes the share item is the first entry of menu_share.
            menu.getItem(0).setTitle("SAVE");
        }
        if (submitDisabled) {
            menu.getItem(0).setEnabled(false);
        } else {
            menu.getItem(0).setEnabled(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
