/*
 * Checks Messenger's title, tabs and presence: the user's node reads online while Messenger is
 * resumed, and offline with a newer last_seen once paused. Back on a tab other than the first
 * returns to the first tab, and only Back on the first tab finishes the screen. SingleUserPost is
 * checked only for its layout.
 */
package com.s50;

import androidx.viewpager.widget.ViewPager;

import com.cydatec.utils.AppUtils;
import com.google.android.material.tabs.TabLayout;
import com.s50.activities.Main;
import com.s50.activities.Messenger;
import com.s50.activities.SingleUserPost;
import com.s50.model.UserProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessengerTest extends AppTest {

    @Test
    public void tabsPresenceAndBack() throws Exception {
        UserProfile a = register("Adam Ant", "adam", "secret1", "Male");
        String user = "users/" + a.getId();
        Main main = signIn(a, "secret1", "tokenA");
        main.findViewById(R.id.messenger).performClick();
        // Building Messenger through an ActivityController from the started intent lets the test
        // pause and resume it.
        ActivityController<Messenger> screen = Robolectric.buildActivity(Messenger.class, shadowOf(main).getNextStartedActivity()).setup();
        Messenger messenger = screen.get();
        idle();
        assertEquals("Adam Ant", messenger.getSupportActionBar().getTitle());
        assertTrue(texts(messenger).toString(), texts(messenger).containsAll(List.of("CHATS", "STATUS", "FRIENDS", "No chats yet")));
        assertEquals("online", value(user + "/status"));

        Object seen = value(user + "/last_seen");
        while (AppUtils.getUtcTimestamp().equals(seen)) Thread.sleep(50);
        screen.pause();
        idle();
        assertEquals("offline", value(user + "/status"));
        assertNotEquals(seen, value(user + "/last_seen"));
        screen.resume();
        idle();
        assertEquals("online", value(user + "/status"));

        TabLayout tabs = messenger.findViewById(R.id.tabLayout);
        ViewPager pager = messenger.findViewById(R.id.viewPager);
        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        // The first Back only returns the pager to Chats.
        messenger.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertFalse(messenger.isFinishing());
        messenger.onBackPressed();
        assertTrue(messenger.isFinishing());
    }

    @Test
    public void singleUserPostShowsItsLayout() {
        assertTrue(texts(launch(SingleUserPost.class)).contains("Post"));
    }
}
