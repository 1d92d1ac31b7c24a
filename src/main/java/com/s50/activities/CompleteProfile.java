/*
 * Shows a full profile, either the signed-in user's or another user's whose id and name come from
 * intent extras. The profile appears as four detail lists plus name, photo and about text.
 * onCreate decides which user to show, sets up the views and starts the first load. Edit buttons
 * open the edit screens only on one's own profile and set refreshOnStart, so onStart reloads the
 * data once when the user returns. loadAd puts a banner into the adView container, guarded so it
 * is added only once.
 */
package com.s50.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.s50.R;
import com.s50.api.ApiClient;
import com.matrimony.profile.model.ProfileDetail;
import com.cydatec.utils.SessionManager;

import java.util.List;

public class CompleteProfile extends AppCompatActivity {

    TextView nameView, titleView, aboutView;
    SimpleDraweeView profilePicture;
    ProgressBar progressBar;
    String userName;
    SessionManager session;
    long userId;
    RecyclerView personalDetailsList, lifeStyleDetailsList, familyDetailsList, partnerDetailsList;
    List<ProfileDetail> personalItems, lifeStyleItems, familyItems, partnerItems;
    /**
     * refreshOnStart records that an edit screen was opened and the profile needs reloading in the
     * next onStart. isDifferentUser comes from the "isDifferent" extra and is fixed once onCreate
     * has run.
     */
    boolean refreshOnStart = false, isDifferentUser = false;

    /**
     * Runs on every successful profile response, so it also runs after each reload triggered from
     * onStart; only the first adds a placeholder and requests the banner.
     */
    final void loadAd() {
        final LinearLayout layout = findViewById(R.id.adView);
        // A non-empty container means an earlier call already started a banner, so later reloads
        // return here instead of stacking a second one.
        if (layout.getChildCount() > 0)
            return;
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Placeholder shown until the banner has loaded
        View shimmerView = LayoutInflater.from(this).inflate(R.layout.shimmer_ad, null);
        layout.addView(shimmerView);
        layout.setVisibility(View.VISIBLE);
        final AdView adView = new AdView(this);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(getString(R.string.b1));
        adView.loadAd(new AdRequest.Builder().build());
        // The container, placeholder, banner and the full-size params built above are all handed
        // to CompleteProfileAdListener; this method uses params for nothing else.
        adView.setAdListener(new CompleteProfileAdListener(layout, shimmerView, adView, params));
    }

    private void loadProfile() {
        progressBar.setVisibility(View.VISIBLE);
        // Sends both the viewer's id and the viewed id with the login token;
        // CompleteProfileLoadCallback fills the views and hides the progress bar.
        new ApiClient().getService().getCompleteProfile(session.getUserId(), userId, session.getLoginToken()).enqueue(new CompleteProfileLoadCallback(this));
    }

    private void hideEditIcons() {
        // Compares ids rather than relying on isDifferentUser, so a profile opened with
        // isDifferent=true but carrying the viewer's own id keeps its five edit icons.
        if (session.getUserId() != userId) {
            findViewById(R.id.icon0).setVisibility(View.GONE);
            findViewById(R.id.icon1).setVisibility(View.GONE);
            findViewById(R.id.icon2).setVisibility(View.GONE);
            findViewById(R.id.icon3).setVisibility(View.GONE);
            findViewById(R.id.icon4).setVisibility(View.GONE);
        }
    }

    public void onClick(View view) {
        // Edit screens open only on one's own profile. refreshOnStart is set before the switch, so
        // any click handled here, back included, flags a reload.
        if (!isDifferentUser) {
            refreshOnStart = true;
            switch (view.getId()) {
                case R.id.editPersonalDetails:
                    startActivity(new Intent(this, EditPersonalDetails.class));
                    break;
                case R.id.editPartnerDetails:
                    startActivity(new Intent(this, EditPartnerDetails.class));
                    break;
                case R.id.editLifeStyle:
                    startActivity(new Intent(this, EditLifeStyle.class));
                    break;
                case R.id.editFamilyInfo:
                    startActivity(new Intent(this, EditFamilyInfo.class));
                    break;
                case R.id.editAbout:
                    startActivity(new Intent(this, EditProfile.class));
                    break;
            }
        }
        // Back is checked outside the guard so it works on both own and other users' profiles.
        if (view.getId() == R.id.back)
            onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reload after returning from one of the edit screens
        if (refreshOnStart) {
            loadProfile();
            // Clearing the flag limits it to one reload per trip to an edit screen. The first
            // onStart after onCreate finds it false, so onCreate's load is not repeated.
            refreshOnStart = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_profile);
        session = new SessionManager(this);
        Intent intent = getIntent();
        isDifferentUser = intent.getBooleanExtra("isDifferent", false);
        if (isDifferentUser) {
            // A missing or non-numeric "id" extra makes parseLong throw NumberFormatException,
            // which ends onCreate.
            userId = Long.parseLong(intent.getStringExtra("id"));
            userName = intent.getStringExtra("name");
            // Runs after setContentView, so the icon views already exist when they are hidden.
            hideEditIcons();
        } else {
            userId = session.getUserId();
            userName = session.getName();
        }
        titleView = findViewById(R.id.title);
        titleView.setText(userName);
        profilePicture = findViewById(R.id.profilePicture);
        nameView = findViewById(R.id.name);
        aboutView = findViewById(R.id.about);
        progressBar = findViewById(R.id.progressBar);
        personalDetailsList = findViewById(R.id.personalDetails);
        partnerDetailsList = findViewById(R.id.partnerDetails);
        lifeStyleDetailsList = findViewById(R.id.lifeStyleDetails);
        familyDetailsList = findViewById(R.id.familyDetails);
        // Nested scrolling is turned off so these lists move with the outer page rather than
        // scrolling on their own.
        personalDetailsList.setNestedScrollingEnabled(false);
        partnerDetailsList.setNestedScrollingEnabled(false);
        lifeStyleDetailsList.setNestedScrollingEnabled(false);
        familyDetailsList.setNestedScrollingEnabled(false);
        personalDetailsList.setLayoutManager(new LinearLayoutManager(this));
        lifeStyleDetailsList.setLayoutManager(new LinearLayoutManager(this));
        familyDetailsList.setLayoutManager(new LinearLayoutManager(this));
        partnerDetailsList.setLayoutManager(new LinearLayoutManager(this));
        // Must come last, because the response is applied to the views and lists looked up above.
        loadProfile();
    }
}
