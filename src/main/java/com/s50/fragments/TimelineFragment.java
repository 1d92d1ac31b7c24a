/*
 * Shows a paged timeline of Firestore posts of type "text", ten at a time, with pinned posts first
 * and then newest first. Above the list sit a header for writing a post and a banner ad.
 * fetchPosts starts a page either from the top (on open and on pull to refresh) or from the cursor
 * saved by the last full page (on scrolling to the bottom). handlePosts stores the page's posts
 * and asks loadUser for one author per post. publishIfReady appends the page once both the post
 * count and the author count match the page size. A fetch counter drops answers that arrive after
 * a newer fetch has begun.
 */
package com.s50.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.s50.R;
import com.s50.activities.NewPost;
import com.s50.activities.Profile;
import com.s50.adapters.PostTimelineAdapter;
import com.cydatec.utils.AppUtils;
import com.cydatec.utils.DatabaseHelper;
import com.cydatec.utils.SessionManager;
import com.s50.model.UserProfile;
import com.s50.model.post.Post;
import com.s50.model.post.PostDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TimelineFragment extends Fragment {
    private Context context = null;
    private FirebaseFirestore firestore;
    /**
     * Holds only the page being assembled; fetchPosts clears it, and publishIfReady copies it into
     * items.
     */
    private List<Post> posts = new CopyOnWriteArrayList<>(); //all posts fetched from server
    /**
     * Gets one entry per post of the page, which is null for an author with no user document, so
     * its size counts finished lookups.
     */
    private List<UserProfile> users = new CopyOnWriteArrayList<>(); //profile data of all posts fetched
    /**
     * This is the list instance the adapter was built with, so appends here show after
     * notifyDataSetChanged.
     */
    private ArrayList<PostDetails> items = new ArrayList<>(); //posts loaded into view adapter
    /**
     * Every value stays 0; publishIfReady uses only the list's size to bound its copy.
     */
    private ArrayList<Long> userIds = new ArrayList<>(); //one entry per fetched post
    private PostTimelineAdapter postAdapter;
    private RecyclerView recyclerView;
    private View rootView;
    private SessionManager session = null;
    private boolean hasNextPage = false; //indicates if more posts exist
    private boolean loading = false; //is posts loading from server?
    private int totalCount = 0; //total posts fetched for current page
    private int fetchCount = 0; //fetches started, so answers of an earlier one are dropped
    private DatabaseHelper userCache;
    /**
     * Cursor query for the page after the last full one; it starts after that page's tenth
     * document.
     */
    private Query lastQuery = null;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private NestedScrollView scrollView;
    private ProgressBar progressBar;

    public interface Callbacks {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        this.rootView = inflater.inflate(R.layout.fragment_timeline, container, false);
        this.recyclerView = this.rootView.findViewById(R.id.posts);
        this.recyclerView.setNestedScrollingEnabled(false);
        this.refreshLayout = this.rootView.findViewById(R.id.swipeLayout);
        this.progressBar = this.rootView.findViewById(R.id.progressBar);
        this.scrollView = this.rootView.findViewById(R.id.nestedScrollView);
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.context = getContext();
        FragmentActivity activity = getActivity();
        this.session = new SessionManager(this.context);
        this.layoutManager = new LinearLayoutManager(this.context);
        this.postAdapter = new PostTimelineAdapter(this.context, this.items, true, activity);
        this.scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // on scroll change we are checking when users scroll to bottom ...
            if (v.getChildAt(v.getChildCount() - 1) != null && scrollY >= v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight() && scrollY > oldScrollY && !loading) {
                progressBar.setVisibility(View.VISIBLE);
                fetchPosts(false);
                // The flag is cleared only in publishIfReady. When there is no next page it stays
                // set, and later bottom scrolls start nothing until a refresh publishes a page.
                loading = true;
            }
        });
        this.firestore = FirebaseFirestore.getInstance();
        this.userCache = new DatabaseHelper(getContext());
        setupHeader();
        loadAd();
        this.refreshLayout.setOnRefreshListener(() -> {
            TimelineFragment.this.fetchPosts(true);
        });
        fetchPosts(true);
    }

    private void fetchPosts(boolean reset) {
        // The page buffers are cleared on every call, even one that fetches nothing, while items
        // keeps earlier pages unless reset is set.
        this.posts.clear();
        this.users.clear();
        this.userIds.clear();
        // Each call bumps the counter, and each answer runs only if its captured number is still
        // current, so a refresh during a slow page load drops that page.
        final int fetch = ++this.fetchCount;
        Query query = this.firestore.collection("posts").orderBy("pinned", Query.Direction.DESCENDING).orderBy("createdOn", Query.Direction.DESCENDING).whereEqualTo("type", "text").limit(10L);
        if (reset) {
            this.items.clear();
            this.hasNextPage = false;
            this.lastQuery = null;
            this.recyclerView.setAdapter(this.postAdapter);
            query.get().addOnSuccessListener(snapshot -> {
                if (fetch == this.fetchCount) handlePosts(snapshot);
            });
        } else if (!this.hasNextPage || this.lastQuery == null) {
            this.progressBar.setVisibility(View.GONE);
        } else {
            this.lastQuery.get().addOnSuccessListener(snapshot -> {
                if (fetch == this.fetchCount) handlePosts(snapshot);
            });
            // The cursor is used up before the answer arrives, so a second bottom scroll in the
            // meantime finds no next page. handlePosts sets a new cursor if the page comes back
            // full.
            this.lastQuery = null;
            this.hasNextPage = false;
        }
    }

    private void handlePosts(QuerySnapshot snapshot) {
        // The page size is the target count that publishIfReady waits for in both posts and users.
        this.totalCount = snapshot.size();
        int i = 0;
        for (DocumentSnapshot document : snapshot) {
            Post post = document.toObject(Post.class);
            // Inserting at i keeps posts in query order; because the lists were cleared first,
            // this works the same as appending.
            this.userIds.add(i, 0L);
            this.posts.add(i, post);
            loadUser(post.getUserID());
            // Only a page of exactly ten can have more posts after it. Its tenth document becomes
            // the cursor, so a shorter page ends the paging.
            if (snapshot.size() == 10 && i == 9) {
                this.hasNextPage = true;
                this.lastQuery = this.firestore.collection("posts").orderBy("pinned", Query.Direction.DESCENDING).orderBy("createdOn", Query.Direction.DESCENDING).whereEqualTo("type", "text").startAfter(document).limit(10L);
            }
            i++;
        }
        // An empty page has no author lookup to publish it.
        if (this.totalCount == 0) publishIfReady();
    }

    private void loadUser(long id) {
        // Every post starts one lookup, even when the author repeats, so users gets one entry per
        // post. Posts by the signed-in user use session data instead of a Firestore read.
        if (id != this.session.getUserId()) {
            final int fetch = this.fetchCount;
            this.firestore.collection("users").document(String.valueOf(id)).get().addOnSuccessListener(documentSnapshot -> {
                // a lookup of an earlier fetch counts for no page now
                if (fetch != this.fetchCount) return;
                UserProfile author = documentSnapshot.toObject(UserProfile.class);
                this.users.add(author);
                // an author without a user document is counted but not stored
                if (author != null) this.userCache.saveUser(author.getId(), author.getName(), author.getImg(), author.getToken(), author.getBadge());
                publishIfReady();
            });
            return;
        }
        // Builds the author from the session and caches it the same way a fetched author is
        // cached.
        UserProfile user = new UserProfile(this.session.getUserId(), this.session.getName(), this.session.getProfileImage());
        this.userCache.saveUser(this.session.getUserId(), this.session.getName(), this.session.getProfileImage(), this.session.getToken(), this.session.getBadge());
        this.users.add(user);
        publishIfReady();
    }

    private void setupHeader() {
        SimpleDraweeView profileImage = this.rootView.findViewById(R.id.profileImage);
        TextView postText = this.rootView.findViewById(R.id.postText);
        LinearLayout photo = this.rootView.findViewById(R.id.photo);
        profileImage.setImageURI(Uri.parse(this.session.getProfileImage()));
        profileImage.setOnClickListener(v -> {
            TimelineFragment.this.startActivity(new Intent(TimelineFragment.this.context, Profile.class));
        });
        photo.setOnClickListener(v -> {
            // Posting needs a profile image: while the session's image path contains male.jpg,
            // only a toast is shown. Otherwise NewPost opens with isPhotoUpload set, and the
            // hosting activity finishes.
            if (!TimelineFragment.this.session.getProfileImage().contains("male.jpg")) {
                Intent intent = new Intent(TimelineFragment.this.context, NewPost.class);
                intent.putExtra("isPhotoUpload", true);
                TimelineFragment.this.startActivity(intent);
                ((Activity) TimelineFragment.this.context).finish();
                return;
            }
            AppUtils.showToast(TimelineFragment.this.context, "Profile picture is required to create a post", Toast.LENGTH_SHORT);
        });
        postText.setOnClickListener(v -> {
            // This runs the same check as the photo button but opens NewPost without the extra.
            if (!TimelineFragment.this.session.getProfileImage().contains("male.jpg")) {
                TimelineFragment.this.startActivity(new Intent(TimelineFragment.this.context, NewPost.class));
                ((Activity) TimelineFragment.this.context).finish();
                return;
            }
            AppUtils.showToast(TimelineFragment.this.context, "Profile picture is required to create a post", Toast.LENGTH_SHORT);
        });
        // The adapter and layout manager are set here, before the first fetch; fetchPosts sets the
        // adapter again only on reset.
        this.recyclerView.setAdapter(this.postAdapter);
        this.recyclerView.setLayoutManager(this.layoutManager);
    }

    private void loadAd() {
        LinearLayout layout = this.rootView.findViewById(R.id.adView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // A shimmer placeholder fills the ad area until TimelineAdListener swaps in the banner
        // once it loads.
        View view = LayoutInflater.from(this.context).inflate(R.layout.shimmer_ad, null);
        layout.addView(view);
        layout.setVisibility(View.VISIBLE);
        AdView adView = new AdView(this.context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(this.context.getString(R.string.b1));
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new TimelineAdListener(layout, view, adView, params));
    }

    private void publishIfReady() {
        // Both buffers must hold one entry per document of the page. For a page of 10 with 9
        // authors back, nothing is published until the tenth lookup answers.
        if (this.posts.size() == this.totalCount && this.users.size() == this.totalCount) {
            for (int i = 0; i < this.userIds.size(); i++) {
                this.items.add(new PostDetails(null, null, this.posts.get(i)));
            }
            // The appended page triggers a whole-list refresh, and the loading flag, progress bar
            // and pull-to-refresh spinner are all cleared.
            this.loading = false;
            this.postAdapter.notifyDataSetChanged();
            this.progressBar.setVisibility(View.GONE);
            this.refreshLayout.setRefreshing(false);
        }
    }
}
