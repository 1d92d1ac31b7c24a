/*
 * Shows the signed-in user's own profile and posts. Profile details come from the API through
 * ProfileDetailsCallback. Posts come from the Firestore "posts" collection, filtered by userID,
 * newest createdOn first, ten at a time. Each page is wrapped into the list backing
 * PostTimelineAdapter. A full page attaches a scroll listener and builds a cursor query for the
 * next page, and that listener calls loadPosts(false) at the bottom. Changing the picture runs
 * through a storage-permission check, a square cropper, compression to WEBP and a multipart
 * upload. Back and outside taps collapse the two bottom sheets before the screen closes.
 */
package com.s50.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.s50.R;
import com.s50.adapters.PostTimelineAdapter;
import com.s50.api.ApiClient;
import com.s50.model.post.Post;
import com.s50.model.post.PostDetails;
import com.cydatec.utils.SessionManager;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import id.zelory.compressor.Compressor;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.util.ArrayList;

public class Profile extends AppCompatActivity {

    TextView nameView, educationView, infoView, locationView,
            followersView, summaryView;
    TextView titleView;
    ImageView badge;
    SimpleDraweeView profilePicture;
    /**
     * Set when a crop result is accepted and cleared when compression fails; while set, further
     * crop results start no new upload.
     */
    boolean pendingUpload = false;
    ProgressBar loadingIndicator;
    ProgressBar postsProgressBar;
    BottomSheetBehavior profileSheet;
    AlertDialog progressDialog;

    RecyclerView postsList;
    private PostTimelineAdapter postsAdapter;
    /**
     * Shared by reference with postsAdapter; a fresh load clears it and each page appends to it.
     */
    private ArrayList<PostDetails> posts = new ArrayList<>();
    String ownerImage;
    String ownerName;
    View postOptionsView;
    BottomSheetBehavior postOptionsSheet;
    /**
     * Holds only the most recent page, which rebuildPostList converts and appends.
     */
    ArrayList<Post> loadedPosts = new ArrayList<>();
    private boolean hasMore = false;
    private boolean loadingMore = false;
    /**
     * Cursor query for the page after the last full page; null until a first full page arrives.
     */
    private Query nextQuery = null;
    FirebaseFirestore firestore;
    SessionManager session;
    String userId;
    NestedScrollView scrollView;
    /**
     * Attached to scrollView only after a full page, so a profile with fewer than ten posts never
     * triggers paging.
     */
    NestedScrollView.OnScrollChangeListener scrollListener;

    /**
     * Appends the current page instead of rebuilding from scratch. Each Post is wrapped with two
     * null values, and clearing loadingMore lets the scroll listener ask for the next page.
     */
    private void rebuildPostList() {
        for (int i = 0; i < loadedPosts.size(); i++) {
            PostDetails postDetails = new PostDetails(null, null, loadedPosts.get(i));
            posts.add(postDetails);
        }
        loadingMore = false;
        postsAdapter.notifyDataSetChanged();
        postsProgressBar.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Uses the same multipart layout as NewPost's upload: the image bytes in a "file" part plus
     * the file name. ProfileImageUploadCallback receives the answer.
     */
    private void uploadImageFile(File image) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), image);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", image.getName(), requestFile);
        RequestBody name = RequestBody.create(MediaType.parse("multipart/form-data"), image.getName());
        ApiClient client = new ApiClient();
        client.getService()
                .uploadProfilePicture(session.getUserId(), session.getLoginToken(), body, name)
                .enqueue(new ProfileImageUploadCallback(this));
    }

    private void uploadProfileImage(Uri resultUri) {
        AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(this);
        View customView = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        TextView progressText = customView.findViewById(R.id.progressText);
        progressText.setText(getString(R.string.uploading_image));
        progressDialogBuilder.setView(customView);
        progressDialog =  progressDialogBuilder.create();
        // Unlike the post dialogs, this one is not set non-cancelable.
        progressDialog.show();
        File image = null;
        try {
            Compressor compressor = new Compressor(this);
            // A 300 by 300 limit matches the square crop.
            compressor.setMaxWidth(300);
            compressor.setMaxHeight(300);
            compressor.setQuality(100);
            compressor.setCompressFormat(Bitmap.CompressFormat.WEBP);
            image = compressor.compressToFile(new File(resultUri.getPath()));
        } catch (Exception e) {
            progressDialog.dismiss();
            Toast.makeText(this, "Image upload failed. Try again", Toast.LENGTH_SHORT).show();
            // Cleared so that a later crop can try the upload again.
            pendingUpload = false;
            return;
        }
        uploadImageFile(image);
    }

    /**
     * A fresh load clears the shown posts and runs the first-page query; no results shows the
     * noPosts view. Otherwise the next page runs only when hasMore is set and a cursor exists, and
     * the spinner is hidden when either is missing.
     */
    void loadPosts(final boolean isFreshLoad) {
        Task<QuerySnapshot> task = null;
        OnSuccessListener<QuerySnapshot> handler = null;

        Query query = firestore.collection("posts")
                .whereEqualTo("userID", session.getUserId())
                .orderBy("createdOn", Query.Direction.DESCENDING)
                .limit(10);
        if (!isFreshLoad) {
            if (!hasMore) {
                loadingIndicator.setVisibility(View.GONE);
                return;
            }
            if (nextQuery == null) {
                loadingIndicator.setVisibility(View.GONE);
                return;
            }
            task = nextQuery.get();
            handler = result -> handlePostsPage(result);
        } else {
            posts.clear();
            task = query.get();
            handler = result -> {
                if (result.size() == 0) {
                    postsProgressBar.setVisibility(View.GONE);
                    findViewById(R.id.noPosts).setVisibility(View.VISIBLE);
                } else {
                    handlePostsPage(result);
                }
            };
        }
        task.addOnSuccessListener(handler);
        task.addOnFailureListener(e -> {
            // Clearing loadingMore on failure lets the next scroll to the bottom retry.
            loadingMore = false;
            loadingIndicator.setVisibility(View.GONE);
        });
    }

    private void handlePostsPage(QuerySnapshot result) {
        // Cleared so that only this page is appended; otherwise earlier pages would be added
        // again.
        loadedPosts.clear();
        loadedPosts.addAll(result.toObjects(Post.class));
        // A full page means there may be more posts to load on scroll
        if (result.size() == 10) {
            scrollView.setOnScrollChangeListener(scrollListener);
            hasMore = true;
            nextQuery = firestore.collection("posts")
                    .whereEqualTo("userID", session.getUserId())
                    .orderBy("createdOn", Query.Direction.DESCENDING)
                    .startAfter(result.getDocuments().get(9))
                    .limit(10);
        } else {
            hasMore = false;
            findViewById(R.id.noMorePosts).setVisibility(View.VISIBLE);
        }
        rebuildPostList();
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(
                        this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void loadProfile() {
        ApiClient client = new ApiClient();
        client.getService().getProfile(session.getUserId(), session.getLoginToken())
                .enqueue(new ProfileDetailsCallback(this));
    }

    /**
     * The callback gets the main layout as its fade background and is attached only to the post
     * options sheet, not to profileSheet.
     */
    private void setupBottomSheet() {
        RelativeLayout fadeBackground = findViewById(R.id.mainRelativeLayout);
        ProfileSheetCallback profileSheetCallback = new ProfileSheetCallback(fadeBackground);
        postOptionsSheet.setBottomSheetCallback(profileSheetCallback);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the cropper only once storage permission is held; otherwise it asks for
            // permission first.
            case R.id.uploadImage: {
                if (!hasStoragePermission()) {
                    requestStoragePermission();
                } else {
                    startCropper();
                }
                break;
            }
            case R.id.back: {
                finish();
                break;
            }
            case R.id.viewProfile:
            // Both buttons open the same CompleteProfile screen.
            case R.id.editProfile: {
                startActivity(new Intent(Profile.this, CompleteProfile.class));
                break;
            }
        }
    }

    final void loadAd() {
        LinearLayout adContainer = findViewById(R.id.adView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // A shimmer placeholder fills the container while the banner loads; ProfileAdListener
        // receives the container, placeholder, ad view and layout parameters.
        View shimmerAd = LayoutInflater.from(this).inflate(R.layout.shimmer_ad, null);
        adContainer.addView(shimmerAd);
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.b3));
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
        adView.setAdListener(new ProfileAdListener(adContainer, shimmerAd,
                adView, layoutParams));
    }
    private void startCropper() {
        CropImage.ActivityBuilder cropBuilder = CropImage.activity();
        cropBuilder.setGuidelines(CropImageView.Guidelines.OFF);
        // The fixed 1:1 ratio gives a square picture, matching the square compression limit.
        cropBuilder.setAspectRatio(1, 1);
        cropBuilder.setFixAspectRatio(true);
        cropBuilder.setActivityTitle("Upload Picture");
        cropBuilder.setAutoZoomEnabled(true);
        cropBuilder.setCropMenuCropButtonTitle("UPLOAD");
        cropBuilder.start(Profile.this);
    }

    private void requestStoragePermission() {
        // When a rationale is due, only the toast is shown and no request is made; otherwise the
        // request uses code 1001, which onRequestPermissionsResult matches.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store " +
                        "images. Please allow this permission in App Settings.",
                    Toast.LENGTH_LONG)
                    .show();
        } else {
            String permissions[] = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
            ActivityCompat.requestPermissions(this, permissions, 1001);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch outside the expanded post options sheet collapses it and is consumed
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (postOptionsSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                Rect outRect = new Rect();
                postOptionsView.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    postOptionsSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    // Returning false without calling super keeps the touch from reaching the
                    // views beneath, so the tap that closes the sheet does nothing else.
                    return false;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // Only successful crops act; a cancelled crop is ignored and the screen stays as it
            // was.
            if (resultCode == RESULT_OK) {
                if (!pendingUpload) {
                    pendingUpload = true;
                    uploadProfileImage(result.getUri());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // If both sheets are expanded, the first press collapses the profile sheet, the second the
        // post options sheet, and only a third closes the screen.
        if (profileSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            profileSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            if (postOptionsSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                postOptionsSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        session = new SessionManager(this);
        firestore = FirebaseFirestore.getInstance();
        View dataBottomSheet = findViewById(R.id.bottomSheet);
        postOptionsView = findViewById(R.id.postOptions);
        profileSheet = BottomSheetBehavior.from(dataBottomSheet);
        postOptionsSheet = BottomSheetBehavior.from(postOptionsView);
        postsProgressBar = findViewById(R.id.postsProgress);
        loadingIndicator = findViewById(R.id.progressBar);
        // Keeps the session user id as a string.
        userId = String.valueOf(session.getUserId());
        titleView = findViewById(R.id.title);
        titleView.setText(session.getName());
        nameView = findViewById(R.id.name);
        summaryView = findViewById(R.id.summary);
        locationView = findViewById(R.id.location);
        educationView = findViewById(R.id.edu);
        infoView = findViewById(R.id.inf);
        followersView = findViewById(R.id.followers);
        profilePicture = findViewById(R.id.profilePicture);
        badge = findViewById(R.id.badge);
        scrollView = findViewById(R.id.nestedScrollView);
        // Loads the next page once the scroll reaches the bottom
        scrollListener = (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            View view = v.getChildAt(v.getChildCount() - 1);
            if (view != null) {
                // The bottom is reached when scrollY is at least the content height minus the view
                // height. With content 3000 pixels tall in a 1200-pixel view, it fires at scrollY
                // 1800 or more, only while scrolling down and when no page is already loading.
                if ((scrollY >= view.getMeasuredHeight() -
                        v.getMeasuredHeight()) && scrollY > oldScrollY && !loadingMore) {
                    loadingIndicator.setVisibility(View.VISIBLE);
                    loadPosts(false);
                    // Firestore listeners run later on the main thread, so this flag is set before
                    // any result of the call above arrives.
                    loadingMore = true;
                }
            }
        };
        postsList = findViewById(R.id.posts);
        postsList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the posts list itself, so pages appended later show after
        // notifyDataSetChanged.
        postsAdapter = new PostTimelineAdapter(this, posts, false, this);
        postsList.setAdapter(postsAdapter);
        loadProfile();
        setupBottomSheet();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                        int[] grantResults) {
        switch (requestCode) {
            case 1001: {
                // Permission granted opens the cropper. A denial shows the rationale toast when
                // it is due; asking again here would loop once the user chose not to be asked.
                if (grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCropper();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestStoragePermission();
                }
            }
        }
    }
}
