/*
 * FragmentPagerAdapter for Main's ViewPager. getCount returns the tab count given to the
 * constructor, and getItem maps positions 0 to 4 to the timeline, matches, requests, notifications
 * and options fragments.
 */
package com.s50.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.s50.fragments.FriendRequestsFragment;
import com.s50.fragments.MatchesFragment;
import com.s50.fragments.NotificationsFragment;
import com.s50.fragments.OptionsFragment;
import com.s50.fragments.TimelineFragment;

/**
 * Main's tabs. A fresh fragment is created on each getItem call.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Main takes this from the TabLayout, so positions past 4 appear only if the layout holds more
     * than five tabs.
     */
    private int tabCount;

    public MainPagerAdapter(FragmentManager fragmentManager, int tabCount) {
        // Only the visible tab is resumed. Off-screen tabs are held at STARTED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabCount = tabCount;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only for a position whose fragment the
        // FragmentManager does not already hold.
        switch (position) {
            case 0:
                return new TimelineFragment();

            case 1:
                return new MatchesFragment();

            case 2:
                return new FriendRequestsFragment();

            case 3:
                return new NotificationsFragment();

            case 4:
                return new OptionsFragment();

        }
        //no case met
        return new TimelineFragment();


    }
}
