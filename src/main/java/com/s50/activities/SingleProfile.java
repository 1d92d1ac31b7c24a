/*
 * Shows another user's profile. onCreate reads the user id and name from the launching intent and
 * loads the friendship state and the profile from Firestore. Once the profile arrives, it starts
 * the first page of posts, writes a visit notification and loads a banner ad. Posts come ten at a
 * time, newest first. A full page installs a scroll listener and a startAfter query, so scrolling
 * to the bottom loads the next page. The friendship button either opens a bottom sheet or sends a
 * request. A tap outside an expanded sheet, or the back key, collapses that sheet before the
 * screen can close.
 */
package com.s50.activities;

import android.content.Intent;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.s50.R;
import com.s50.adapters.PostTimelineAdapter;
import com.s50.model.Friendship;
import com.s50.model.UserProfile;
import com.s50.model.post.Post;
import com.s50.model.post.PostDetails;
import com.s50.notifications.FcmApiProvider;
import com.s50.notifications.FcmMessage;
import com.s50.notifications.NotificationContent;
import com.s50.notifications.NotificationData;
import com.cydatec.utils.AppUtils;
import com.cydatec.utils.DatabaseHelper;
import com.cydatec.utils.NoOpCallback;
import com.cydatec.utils.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SingleProfile extends AppCompatActivity {

    TextView nameText, summaryText, locationText, educationText, infoText, followersText, friendsText,
            titleText;
    /**
     * Id of the profile being viewed, taken from the long "id" extra. It is 0 when that extra is
     * missing.
     */
    long userId;
    /**
     * Starts as the "name" extra and is replaced by the loaded profile's name. onClick passes it
     * on to CompleteProfile.
     */
    String userName;
    SimpleDraweeView profilePicture;
    ProgressBar progressBar,postsProgress;
    RecyclerView postsList;
    private SessionManager session;
    DatabaseHelper localStore;

    private PostTimelineAdapter postsAdapter;

    // Declaring firebase variables
    FirebaseFirestore firestore;
    /**
     * Holds only the most recent page. onPostsLoaded clears it before each page, and bindPosts
     * copies it into feedItems.
     */
    ArrayList<Post> userPosts = new ArrayList<>();
    /**
     * Stays null until loadUserProfile's read succeeds.
     */
    UserProfile user = null;

    /**
     * Overlay that onClick shows whenever it opens the friendship sheet.
     */
    RelativeLayout mainRelativeLayout;
    // The behaviours for bottom sheet and the component inside
    BottomSheetBehavior bottomSheetBehavior, postOptionsBehavior, friendshipBehavior;
    /**
     * dispatchTouchEvent compares taps against the on-screen bounds of these sheet views.
     */
    View postOptionsView, friendshipView;
    // Arraylist to hold the new posts on scroll
    private ArrayList<PostDetails> feedItems = new ArrayList<>();
    ImageView friendshipStatusImage,badgeImage;
    LinearLayout unfriendButton, unfollowButton, cancelRequestButton;
    NestedScrollView nestedScrollView;
    InterstitialAd interstitialAd;

    // Listener to listen for scroll
    NestedScrollView.OnScrollChangeListener scrollListener;
    // variables to handle pagination
    private boolean hasMorePosts = false, isLoading = false;
    /**
     * Cursor query for the page after the last post loaded. It is set only when a page came back
     * full.
     */
    private Query nextPageQuery = null;

    /**
     * Sets up the bottom sheet.
     */
    private void setupBottomSheets() {
        // Must run after onCreate has created the behaviors, because it attaches a callback to
        // them.
        mainRelativeLayout = findViewById(R.id.mainRelativeLayout);


        // One callback instance serves both the post options sheet and the friendship sheet.
        // bottomSheetBehavior gets no callback here.
        SingleProfileSheetCallback sheetCallback = new SingleProfileSheetCallback(this);
        postOptionsBehavior.setBottomSheetCallback(sheetCallback);
        friendshipBehavior.setBottomSheetCallback(sheetCallback);
    }

    /**
     * Loads and initialises the banner ad.
     */
    private void loadBannerAd() {
        final LinearLayout containerLayout = findViewById(R.id.adView);


        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // The shimmer placeholder is added and made visible before the ad request starts, so the
        // slot shows something while the ad loads.
        final View view = LayoutInflater.from(this).inflate(R.layout.shimmer_ad, null);
        containerLayout.addView(view);
        containerLayout.setVisibility(View.VISIBLE);

        final AdView ad = new AdView(this);
        ad.setAdSize(AdSize.BANNER);
        ad.setAdUnitId(getString(R.string.b3));
        ad.loadAd(new AdRequest.Builder().build());

        // The container, placeholder, ad and layout params all go to SingleProfileAdListener,
        // which receives the ad's load events.
        ad.setAdListener(new SingleProfileAdListener(containerLayout, view, ad, params));
    }

    /**
     * Creates and loads the interstitial ad.
     */
    private void loadInterstitialAd() {
        // Created in onCreate so that it can be loading before the Add Friend button tries to show
        // it.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.a1));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds the posts to the list
     */
    private void bindPosts() {
        // Appends instead of replacing, so each page adds to what the adapter already shows.
        // feedItems is cleared only on a first load.
        for (int i = 0; i < userPosts.size(); i++) {
            feedItems.add(new PostDetails(null, null, userPosts.get(i)));
        }
        // Clearing isLoading lets the scroll listener request the next page again.
        isLoading = false;
        postsAdapter.notifyDataSetChanged();
        postsProgress.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Loads the profile's posts, newest first, ten at a time.
     * @param firstLoad boolean value to determine if it is the first load.
     */
    private void loadPosts(boolean firstLoad) {
        // Filters on this profile's userID and orders by createdOn descending. onPostsLoaded
        // builds its next-page query with the same filter and order, which startAfter needs to
        // continue the same sequence.
        final Query baseQuery = firestore.collection("posts").whereEqualTo("userID", userId).
                orderBy("createdOn", Query.Direction.DESCENDING).limit(10L);

        Task<QuerySnapshot> postQuery;
        OnSuccessListener<QuerySnapshot> callback;

        // A later load runs only when the previous page was full and left a cursor query.
        // Otherwise the spinner is hidden and nothing is fetched.
        if (!firstLoad) {
            if (!hasMorePosts) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            if (nextPageQuery == null) {
                progressBar.setVisibility(View.GONE);
                return;
            }

            postQuery = nextPageQuery.get();

            callback = queryDocumentSnapshots -> onPostsLoaded(queryDocumentSnapshots);
        } else {
            // A first load empties the shown list so that paging starts from the newest post.
            feedItems.clear();
            postQuery = baseQuery.get();
            callback = queryDocumentSnapshots -> {
                // An empty first page shows the no-posts view and skips onPostsLoaded, so no
                // scroll listener is installed.
                if (queryDocumentSnapshots.size() == 0) {
                    postsProgress.setVisibility(View.GONE);
                    findViewById(R.id.noPosts).setVisibility(View.VISIBLE);
                    return;
                }

                onPostsLoaded(queryDocumentSnapshots);
            };
        }

        // The read is asynchronous, so this method returns before any posts are bound.
        postQuery.addOnSuccessListener(callback);
    }

    /**
     * Called after posts have been loaded and sets up the list of posts.
     * @param queryDocumentSnapshots the loaded page of posts
     */
    private void onPostsLoaded(QuerySnapshot queryDocumentSnapshots) {
        userPosts.clear();
        userPosts.addAll(queryDocumentSnapshots.toObjects(Post.class));

        // Exactly ten results, the query limit, means more may follow. For example, 10 posts
        // install paging and 7 end it. A user with exactly 10 posts gets one more fetch, which
        // comes back empty and shows noMorePosts.
        if (queryDocumentSnapshots.size() == 10) {
            // The listener is installed only once a full page exists, so a short profile never
            // triggers paging by scrolling.
            nestedScrollView.setOnScrollChangeListener(scrollListener);
            hasMorePosts = true;

            // The cursor starts after this page's last document, so the next page continues where
            // this one ended.
            nextPageQuery = firestore.collection("posts").whereEqualTo("userID", userId).
                    orderBy("createdOn", Query.Direction.DESCENDING).
                    startAfter(queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size() - 1)).limit(10L);
        } else {
            hasMorePosts = false;
            findViewById(R.id.noMorePosts).setVisibility(View.VISIBLE);
        }

        bindPosts();
    }

    /**
     * Updates the relationship view for the user
     * @param status friendshipStatus
     */
    void setFriendshipState(String status) {
        // An unknown status string leaves relation at -1. No case matches -1, so the label and
        // icon stay as they were.
        int relation = -1;
        switch (status) {
            case "none":
                relation = 0;
                break;
            case "sent":
                relation = 1;
                break;
            case "received":
                relation = 2;
                break;
            case "friends":
                relation = 3;
                break;
        }
        // The label text set here is what onClick later switches on to pick the button's action.
        switch (relation) {
            case 0:
                friendsText.setText(getString(R.string.add_friend));
                friendshipStatusImage.setImageResource(R.drawable.add_friend_filled);
                break;
            case 1:
                friendsText.setText(getString(R.string.cancel_request));
                friendshipStatusImage.setImageResource(R.drawable.request_sent_filled);
                break;
            case 2:
                friendsText.setText(getString(R.string.responsd));
                friendshipStatusImage.setImageResource(R.drawable.friends_filled);
                break;
            case 3:
                friendsText.setText(getString(R.string.friends));
                friendshipStatusImage.setImageResource(R.drawable.friends_filled);
                break;
        }
    }

    /**
     * Collapses an expanded bottom sheet when the user taps outside of it.
     * @param event input action
     * @return false if the tap collapsed a sheet, otherwise the default handling
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the press that starts a gesture is checked. At most one sheet is handled per tap,
        // and the post options sheet is checked first.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (postOptionsBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                Rect outRect = new Rect();
                postOptionsView.getGlobalVisibleRect(outRect);

                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    postOptionsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    // Returning false without calling super stops the dispatch, so the tap that
                    // closes a sheet does not reach the views beneath it.
                    return false;
                }
            } else if (friendshipBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                Rect outRect = new Rect();
                friendshipView.getGlobalVisibleRect(outRect);

                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    friendshipBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    return false;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Each back press collapses at most one expanded sheet, checked in this order. The
        // activity finishes only when none is expanded.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else if (postOptionsBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            postOptionsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else if (friendshipBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            friendshipBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else
            finish();
    }

    public void onClick(View view) {
        Intent i;
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.friendshipStatus:
                // The action is chosen by the label text currently shown, as set by
                // setFriendshipState or by sendFriendRequest's temporary "Sending..." label.
                switch (friendsText.getText().toString()){
                    case "Add Friend":
                        // The push needs the viewed user's token, so nothing is sent before the
                        // profile has loaded.
                        if (user == null)
                            break;
                        // The ad is shown only if it has finished loading. The request is sent
                        // either way.
                        if(interstitialAd.isLoaded()){
                            interstitialAd.show();
                        }
                        sendFriendRequest();
                        break;
                    case "Cancel Request":
                        // "Cancel Request" and "Friends" open the same sheet and differ only in
                        // which action button is visible.
                        unfriendButton.setVisibility(View.GONE);
                        cancelRequestButton.setVisibility(View.VISIBLE);
                        friendshipBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        mainRelativeLayout.setVisibility(View.VISIBLE);
                        break;
                    case "Friends":
                        unfriendButton.setVisibility(View.VISIBLE);
                        cancelRequestButton.setVisibility(View.GONE);
                        friendshipBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        mainRelativeLayout.setVisibility(View.VISIBLE);
                        break;
                    case "Sending...":
                        AppUtils.showToast(SingleProfile.this, "You can't undo this action", Toast.LENGTH_SHORT);
                }
                break;
            // Both buttons delete the same pair document, so cancelling a sent request and
            // unfriending have the same effect.
            case R.id.cancelRequest:
            case R.id.unfriend:
                friendshipBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                removeFriend();
                break;
            case R.id.message:
                i = new Intent(SingleProfile.this, SingleMessage.class);
                // The id is passed on as a String extra, even though it arrived here as a long.
                startActivity(i.putExtra("id", String.valueOf(userId))
                        .putExtra("isDifferent", true));
                break;
            case R.id.viewProfile:
                // userName holds the loaded profile's name once loadUserProfile has run, and the
                // intent's name before that.
                i = new Intent(SingleProfile.this, CompleteProfile.class).putExtra("name",userName);
                startActivity(i.putExtra("id", String.valueOf(userId))
                        .putExtra("isDifferent", true));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_profile);

        session = new SessionManager(this);
        localStore = new DatabaseHelper(this);
        firestore = FirebaseFirestore.getInstance();

        postsProgress = findViewById(R.id.postsProgress);
        progressBar = findViewById(R.id.progressBar);
        View bottomsheet = findViewById(R.id.bottomSheet);
        postOptionsView = findViewById(R.id.postOptions);
        friendshipView = findViewById(R.id.friendship);

        bottomSheetBehavior = BottomSheetBehavior.from(bottomsheet);
        postOptionsBehavior = BottomSheetBehavior.from(postOptionsView);
        friendshipBehavior = BottomSheetBehavior.from(friendshipView);

        unfriendButton = findViewById(R.id.unfriend);
        unfollowButton = findViewById(R.id.unfollow);
        cancelRequestButton = findViewById(R.id.cancelRequest);

        Intent intent = getIntent();
        // If no name extra is present, userName is null and the title TextView shows empty text.
        userId = intent.getLongExtra("id", 0);
        userName = intent.getStringExtra("name");

        titleText = findViewById(R.id.title);
        titleText.setText(userName);
        nameText = findViewById(R.id.name);
        summaryText = findViewById(R.id.summary);
        locationText =  findViewById(R.id.location);
        educationText = findViewById(R.id.edu);
        infoText = findViewById(R.id.inf);
        followersText = findViewById(R.id.followers);
        profilePicture = findViewById(R.id.profilePicture);
        friendsText = findViewById(R.id.friendsText);
        badgeImage = findViewById(R.id.badge);
        nestedScrollView  = findViewById(R.id.nestedScrollView);

        // Fires when the view is scrolling down and the scroll position has reached the bottom of
        // the content, meaning scrollY is at least the child's height minus the view's height. For
        // example, content 3000 px tall in a 1200 px view triggers at scrollY 1800 or more.
        scrollListener = (v, scrollX, scrollY, oldX, oldY) -> {
            if (v.getChildAt(v.getChildCount() - 1) != null
                    &&
                    scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())
                    &&
                    scrollY > oldY) {
                if (!isLoading) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadPosts(false);
                    // loadPosts only starts an asynchronous read, so setting the flag right after
                    // it still takes effect before the result arrives. bindPosts clears the flag
                    // again.
                    isLoading = true;
                }
            }
        };

        postsList = findViewById(R.id.posts);
        postsList.setLayoutManager(new LinearLayoutManager(this));
        postsAdapter = new PostTimelineAdapter(this, feedItems, false, this);

        postsList.setAdapter(postsAdapter);
        friendshipStatusImage = findViewById(R.id.friendshipStatus);
        // The friendship read and the profile read run in parallel. Posts, the visit notification
        // and the banner wait for the profile.
        loadFriendshipStatus();
        loadUserProfile();
        setupBottomSheets();
        loadInterstitialAd();
    }

    /**
     * Removes the friendship. (Deletes the friendship document)
     */
    void removeFriend() {
        // loadFriendshipStatus and sendFriendRequest build the same pair key, so all three methods
        // work on one document.
        String pairKey = AppUtils.buildPairKey(userId, session.getUserId());

        firestore.collection("friends").document(pairKey).delete().addOnSuccessListener(aVoid -> {
            // The button resets to "none" only after the delete succeeds.
            setFriendshipState("none");
        });
    }

    /**
     * Loads the current friendship state
     */
    void loadFriendshipStatus() {
        String pairKey = AppUtils.buildPairKey(userId, session.getUserId());

        firestore.collection("friends").document(pairKey).get().addOnSuccessListener(documentSnapshot -> {
            String relation;

            // No document means no relation. A pending request is "sent" or "received" depending
            // on which side sent it. A document that is not pending means the two users are
            // friends.
            if (!documentSnapshot.exists()) {
                relation = "none";
            } else {
                Friendship item = documentSnapshot.toObject(Friendship.class);
                if (item.isPending()) {
                    if (item.getSender() == session.getUserId())
                        relation = "sent";
                    else
                        relation = "received";
                } else {
                    relation = "friends";
                }
            }

            setFriendshipState(relation);
        });
    }

    /**
     * Loads the user profile.
     */
    void loadUserProfile() {
        firestore.collection("users").document(String.valueOf(userId)).get().addOnSuccessListener(documentSnapshot -> {
            user = documentSnapshot.toObject(UserProfile.class);
            userName = user.getName();
            String img = user.getImg();

            nameText.setText(userName);
            summaryText.setText(user.getAbout());
            AppUtils.setBadge(badgeImage,user.getBadge());

            String studiedAt = user.getEducation();
            // The line is built before the null checks. For example, city Paris and country France
            // give "Paris, France", and a null city replaces the whole line with the
            // no-information text.
            String livesIn = user.getCity() + ", " + user.getCountry();
            String details = user.getAge() + " - " + user.getHeight() + " - " + user.getReligion();

            if (studiedAt == null) studiedAt = "No Information Provided";
            if (user.getCity() == null) livesIn = "No Information Provided";
            // The details line needs all three values: age, height and religion. If any of them is
            // null, the whole line is replaced.
            if (user.getAge() == null || user.getHeight() == null || user.getReligion() == null) {
                details = "No Information Provided";
            }
            educationText.setText(AppUtils.appendBoldSuffix("Studied  ", studiedAt));
            locationText.setText(AppUtils.appendBoldSuffix("Lives in  ", livesIn));
            infoText.setText(AppUtils.appendBoldSuffix("About  ", details));
            // The follower count is fixed text and is not loaded from anywhere.
            followersText.setText(AppUtils.appendBoldSuffix("Followed by  ", "0 People"));

            profilePicture.setImageURI(Uri.parse(img));
            progressBar.setVisibility(View.GONE);
            // The profile, including its push token, is cached locally through DatabaseHelper.
            localStore.saveUser(user.getId(), user.getName(), user.getImg(), user.getToken(), user.getBadge());

            // These three calls run only from inside this success listener, so posts, the visit
            // notification and the ad wait until the profile document has been read.
            loadPosts(true);
            sendVisitNotification();
            loadBannerAd();
        });
    }

    /**
     * Writes a visit notification for the viewed user.
     */
    void sendVisitNotification() {
        // The document id is the visitor's id plus "_visit", so repeat visits by the same user
        // overwrite one notification instead of adding new ones.
        Map<String, Object> profileVisit = new HashMap<>();
        profileVisit.put("userID", session.getUserId());
        profileVisit.put("postID", 0);
        profileVisit.put("type", "visit");
        profileVisit.put("sentOn", AppUtils.getUtcTimestamp());
        profileVisit.put("read", false);
        profileVisit.put("seen", false);

        firestore.collection("users").document(String.valueOf(userId)).collection("notifications")
                .document(session.getUserId() + "_" + "visit")
                .set(profileVisit);
    }

    /**
     * Creates the friend-request document
     */
    void sendFriendRequest() {
        // This temporary label makes onClick answer further taps with a toast until the write
        // succeeds and the label changes to "sent".
        friendsText.setText("Sending...");

        Map<String, Object> friendRequest = new HashMap<>();
        friendRequest.put("sender", session.getUserId());
        friendRequest.put("receiver", userId);
        friendRequest.put("users", Arrays.asList("-" + userId + "-", "-" + session.getUserId() + "-"));
        friendRequest.put("sentOn", AppUtils.getUtcTimestamp());
        friendRequest.put("pending", true);
        friendRequest.put("updatedOn", AppUtils.getUtcTimestamp());
        String pairKey = AppUtils.buildPairKey(userId, session.getUserId());

        firestore.collection("friends").document(pairKey).set(friendRequest)
                .addOnSuccessListener(aVoid -> {
                    // The push is sent only after the request document has been stored.
                    setFriendshipState("sent");
                    sendPushNotification();
                });
    }

    /**
     * Sends the push notification to the recipient
     */
    void sendPushNotification() {
        // Reads the viewed user's token from user, which onClick's null check guarantees is loaded
        // before a request is sent.
        String recipientToken = user.getToken();
        NotificationData data = new NotificationData(String.valueOf(session.getUserId()),
                session.getName(), "requestReceived");
        NotificationContent content = new NotificationContent("New Notification", "Notification Body");
        FcmMessage msg = new FcmMessage(data, "type_a", content, "HIGH", recipientToken);
        FcmApiProvider apiService = new FcmApiProvider();

        // The response goes to NoOpCallback, so the outcome of delivery is not acted on.
        apiService.getApiService().sendNotification(msg).enqueue(new NoOpCallback<>());
    }
}
