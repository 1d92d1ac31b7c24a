/*
 * Signs in, then checks Main's five tabs and the user's node with its id, name, picture, push
 * token and offline status. It then checks that opening Messenger marks the user online. A second
 * Main, opened with isNotification after the push service gets a new token, must land on tab 3 and
 * replace the token while keeping the online status.
 */
package com.s50;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.s50.activities.Main;
import com.s50.activities.Messenger;
import com.s50.model.UserProfile;
import com.s50.notifications.FMS;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainTest extends AppTest {

    @Test
    public void mainShowsTabsKeepsUserNodeAndOpensMessenger() throws Exception {
        UserProfile a = register("Alice Doe", "alice", "secret1", "Female");
        Main main = signIn(a, "secret1", "tokA");
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
        assertTrue(texts(main).containsAll(List.of("Timeline", "Matches", "Requests", "Notifications", "Options")));
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        Map<?, ?> user = (Map<?, ?>) value("users/" + a.getId());
        // The node stores the id as a string, not a number.
        assertEquals(String.valueOf(a.getId()), user.get("id"));
        assertEquals("Alice Doe", user.get("name"));
        assertEquals(a.getImg(), user.get("img"));
        assertEquals("tokA", user.get("token"));
        // Main alone leaves the user offline; opening Messenger below turns it online.
        assertEquals("offline", user.get("status"));

        main.findViewById(R.id.messenger).performClick();
        next(main, Messenger.class);
        idle();
        assertEquals("online", value("users/" + a.getId() + "/status"));

        // opened from a push, with a new push token: the node keeps its status, takes the token
        Robolectric.buildService(FMS.class).create().get().onNewToken("tokA2");
        Main fromPush = launch(Main.class, new Intent(main, Main.class).putExtra("isNotification", true));
        idle();
        assertEquals(3, ((ViewPager) fromPush.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(3, ((TabLayout) fromPush.findViewById(R.id.tabLayout)).getSelectedTabPosition());
        assertEquals("tokA2", value("users/" + a.getId() + "/token"));
        assertEquals("online", value("users/" + a.getId() + "/status"));
    }
}
