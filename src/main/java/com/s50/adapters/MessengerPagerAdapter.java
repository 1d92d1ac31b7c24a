/*
 * Supplies the Messenger view pager with three fragments: chats at position 0, status at 1 and
 * friends at 2. The page count comes from the caller and not from the fragments, so it has to
 * match the tabs the activity adds. Each adapter creates its own fragment instances, so a new
 * adapter brings new ones.
 */
package com.s50.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.s50.fragments.ChatsFragment;
import com.s50.fragments.FriendsFragment;
import com.s50.fragments.StatusFragment;

/**
 * Messenger's tabs. The three fragments are built once and the same instances are returned every time.
 */
public class MessengerPagerAdapter extends FragmentPagerAdapter {

    private int tabCount;
    private ChatsFragment firstFragment;
    private StatusFragment secondFragment;
    private FriendsFragment thirdFragment;

    public MessengerPagerAdapter(FragmentManager fragmentManager, int tabCount) {
        super(fragmentManager);
        this.tabCount = tabCount;
        this.firstFragment = new ChatsFragment();
        this.secondFragment = new StatusFragment();
        this.thirdFragment = new FriendsFragment();
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return firstFragment;
            case 1:
                return secondFragment;
            case 2:
                return thirdFragment;
        }
        // Positions past 2 get null, so a tabCount above 3 leaves pages with no fragment.
        return null;
    }
}
