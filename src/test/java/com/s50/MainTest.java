package com.s50;

import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.cydatec.utils.SessionManager;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.s50.activities.Login;
import com.s50.activities.Main;
import com.s50.activities.Messenger;
import com.s50.model.UserProfile;
import com.s50.notifications.FMS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTest {

    /** Logs in through the Login screen on a device whose push token is given; returns Main. */
    static Main signIn(UserProfile user, String password, String pushToken) {
        new SessionManager(RuntimeEnvironment.getApplication()).logout(RuntimeEnvironment.getApplication());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        Robolectric.buildService(FMS.class).create().get().onNewToken(pushToken);
        Login login = launch(Login.class);
        ((EditText) login.findViewById(R.id.username)).setText(user.getUsername());
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Main main = next(login, Main.class);
        idle();
        return main;
    }

    static Object node(String path) {
        Object[] value = {null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    @Test
    public void mainShowsTabsKeepsUserNodeAndOpensMessenger() throws Exception {
        UserProfile a = register("Alice Doe", "alice", "secret1", "Female");
        Main main = signIn(a, "secret1", "tokA");
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
        assertTrue(texts(main).containsAll(List.of("Timeline", "Matches", "Requests", "Notifications", "Options")));
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        Map<?, ?> user = (Map<?, ?>) node("users/" + a.getId());
        assertEquals(String.valueOf(a.getId()), user.get("id"));
        assertEquals("Alice Doe", user.get("name"));
        assertEquals(a.getImg(), user.get("img"));
        assertEquals("tokA", user.get("token"));
        assertEquals("offline", user.get("status"));

        main.findViewById(R.id.messenger).performClick();
        next(main, Messenger.class);
        idle();
        assertEquals("online", node("users/" + a.getId() + "/status"));

        // opened from a push, with a new push token: the node keeps its status, takes the token
        Robolectric.buildService(FMS.class).create().get().onNewToken("tokA2");
        Main fromPush = launch(Main.class, new Intent(main, Main.class).putExtra("isNotification", true));
        idle();
        assertEquals(3, ((ViewPager) fromPush.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(3, ((TabLayout) fromPush.findViewById(R.id.tabLayout)).getSelectedTabPosition());
        assertEquals("tokA2", node("users/" + a.getId() + "/token"));
        assertEquals("online", node("users/" + a.getId() + "/status"));
    }
}
