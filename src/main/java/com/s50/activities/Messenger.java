/*
 * Hosts a three-tab screen whose pages come from MessengerPagerAdapter, with tab titles taken from
 * the chats, status and friends strings. Tabs and pager are kept in step both ways: the pager's
 * page-change listener selects the matching tab, and onTabSelected moves the pager and records in
 * notOnFirstTab whether the first tab is showing. Back uses that flag to return to the first tab
 * before leaving. onResume reconnects the Firebase Realtime Database client and marks the user
 * online, and onPause does the reverse; both reset the opened chat to "-1".
 */
package com.s50.activities;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.s50.R;
import com.s50.adapters.MessengerPagerAdapter;
import com.s50.fragments.ChatsFragment;
import com.s50.fragments.FriendsFragment;
import com.s50.fragments.StatusFragment;
import com.cydatec.utils.AppUtils;
import com.cydatec.utils.SessionManager;

public class Messenger extends AppCompatActivity implements ChatsFragment.Callbacks, TabLayout.OnTabSelectedListener, StatusFragment.StatusListener, FriendsFragment.FriendsListener {

    Toolbar toolbar;
    ViewPager viewPager;
    SessionManager session;
    /**
     * True while a page other than position 0 is showing; onTabSelected sets it and onBackPressed
     * clears it.
     */
    private boolean notOnFirstTab = false;

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The page-change listener selects the matching tab on swipes too, so this runs for swipes
        // as well as taps and the flag follows both.
        notOnFirstTab = tab.getPosition() != 0;
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onBackPressed() {
        // From the friends tab (position 2), the first back press returns to position 0 and only a
        // second press leaves the activity.
        if (notOnFirstTab) {
            viewPager.setCurrentItem(0);
            // Moving the pager to 0 also reaches onTabSelected through the page-change listener,
            // but the explicit reset keeps the flag right either way.
            notOnFirstTab = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messenger);
        session = new SessionManager(this);
        // Checked before the toolbar reads the session name below.
        session.requireLogin();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(session.getName());

        viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);

        TabLayout.Tab chatsTab = tabLayout.newTab();
        chatsTab.setText(getString(R.string.chats));
        tabLayout.addTab(chatsTab);

        TabLayout.Tab statusTab = tabLayout.newTab();
        statusTab.setText(getString(R.string.status));
        tabLayout.addTab(statusTab);

        TabLayout.Tab friendsTab = tabLayout.newTab();
        friendsTab.setText(getString(R.string.friends).toUpperCase());
        tabLayout.addTab(friendsTab);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The tab count is 3 only because all three addTab calls have run, so the adapter must be
        // created after them.
        viewPager.setAdapter(new MessengerPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // The first addTab selects that tab while no listener is registered, so onTabSelected is
        // not called for it; notOnFirstTab keeps its false start.
        tabLayout.addOnTabSelectedListener(this);
        viewPager.setCurrentItem(0);

        AppUtils.updateToken(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.messenger_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AppUtils.setOnlineStatus(this, false);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        session.setOpenedChat("-1");
        AppUtils.setOnlineStatus(this, false);
        // Status is marked offline before the database client disconnects; onResume reconnects
        // first, then marks online.
        FirebaseDatabase.getInstance().goOffline();
        super.onPause();
    }

    @Override
    protected void onResume() {
        FirebaseDatabase.getInstance().goOnline();
        session.setOpenedChat("-1");
        AppUtils.setOnlineStatus(this, true);
        super.onResume();
    }
}
