/*
 * Home screen host. onCreate requires a login, attaches UserStatusListener to this user's Realtime
 * Database node and wires the five-tab ViewPager to the TabLayout in both directions. It also
 * hooks the three bottom sheets to one shared overlay. Back presses and overlay taps both go
 * through collapseSheets, so an expanded sheet closes before the activity is left, and onDestroy
 * detaches the listener onCreate attached.
 */
package com.s50.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.s50.R;
import com.s50.adapters.MainPagerAdapter;
import com.s50.fragments.FriendRequestsFragment;
import com.s50.fragments.MatchesFragment;
import com.s50.fragments.NotificationsFragment;
import com.s50.fragments.OptionsFragment;
import com.s50.fragments.TimelineFragment;
import com.cydatec.utils.SessionManager;

/**
 * Home screen: five tabs (timeline, matches, requests, notifications, options) in a ViewPager kept
 * in step with a TabLayout. The layout also holds the sheets the timeline and notification
 * adapters use, and mainRelativeLayout, the overlay shown behind an open sheet.
 */
public class Main extends AppCompatActivity implements TabLayout.OnTabSelectedListener, TimelineFragment.Callbacks,
        MatchesFragment.MatchesListener, FriendRequestsFragment.FriendRequestsListener,
        NotificationsFragment.NotificationsListener, OptionsFragment.OptionsListener {

    SessionManager session;
    /**
     * This user's node in the Realtime Database, kept in step by UserStatusListener
     */
    DatabaseReference userRef;
    /**
     * Kept as a field so onDestroy removes the very instance that was added.
     */
    UserStatusListener statusListener;
    ViewPager viewPager;
    /**
     * Filled in onCreate; collapseSheets loops over it, so it must be set before any Back press or
     * overlay tap.
     */
    BottomSheetBehavior[] sheets;

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Page swipes drive the tabs through TabLayoutOnPageChangeListener, and tab taps drive the
        // pager here, so the two always agree.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.messenger:
                startActivity(new Intent(this, Messenger.class));
                break;
            case R.id.mainRelativeLayout:
                collapseSheets();
                break;
        }
    }

    /**
     * Collapses every expanded sheet and tells whether one was expanded.
     */
    private boolean collapseSheets() {
        boolean collapsed = false;
        // Every sheet is checked rather than stopping at the first open one, so two expanded
        // sheets both close in one call and the result is still true.
        for (BottomSheetBehavior sheet : sheets) {
            if (sheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                collapsed = true;
            }
        }
        return collapsed;
    }

    @Override
    public void onBackPressed() {
        // Back collapses an open sheet first, and only then leaves.
        if (!collapseSheets()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        session = new SessionManager(this);
        // Must run before userRef is built, because the node key is the session's user id.
        session.requireLogin();

        // The key is the numeric user id as text, for example user 42 maps to users/42.
        userRef = FirebaseDatabase.getInstance().getReference("users").child(String.valueOf(session.getUserId()));
        statusListener = new UserStatusListener(this);
        userRef.addValueEventListener(statusListener);

        // The five tabs come from the layout, so the adapter's page count is getTabCount().
        viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(this);
        // Opened from a push notification: show the notifications tab
        viewPager.setCurrentItem(getIntent().getBooleanExtra("isNotification", false) ? 3 : 0);

        // Passed to every sheet callback so each sheet toggles the same overlay.
        RelativeLayout mainRelativeLayout = findViewById(R.id.mainRelativeLayout);
        sheets = new BottomSheetBehavior[]{
                BottomSheetBehavior.from(findViewById(R.id.bottomSheet)),
                BottomSheetBehavior.from(findViewById(R.id.postOptions)),
                BottomSheetBehavior.from(findViewById(R.id.notificationOptions))};
        // Each sheet gets its own BottomSheetHideCallback instance, all over the same overlay
        // view.
        for (BottomSheetBehavior sheet : sheets) {
            sheet.setBottomSheetCallback(new BottomSheetHideCallback(mainRelativeLayout));
        }
    }

    // The listener writes this session into the node: a finished Main (logout) stops it.
    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so no further snapshots reach this destroyed activity.
        userRef.removeEventListener(statusListener);
        super.onDestroy();
    }
}
