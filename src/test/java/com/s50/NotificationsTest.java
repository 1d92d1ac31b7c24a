/*
 * Drives Main's Notifications tab end to end. In the first test, two registered users create a
 * profile-view notification and a friend-request-accepted notification. The tab is then checked
 * for newest-first order, for showing each entry once after a tab switch, for opening the sender's
 * profile, and for removing entries through the options sheet until the empty text shows. The
 * second test writes a like and a request from a gone user straight into Firestore, then checks
 * which sheet options each row offers and that the remaining request opens nothing.
 */
package com.s50;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.s50.activities.Main;
import com.s50.activities.SingleProfile;
import com.s50.model.UserProfile;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static com.s50.FriendRequestsTest.row;
import static com.s50.FriendRequestsTest.requestsTab;
import static com.s50.FriendRequestsTest.sendRequest;
import static com.s50.SingleProfileTest.notificationsOf;
import static com.s50.SingleProfileTest.openFirstMatch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTest {

    /** Main's Notifications tab once its list has loaded. */
    static View notificationsTab(Main main) {
        // Tab index 3 of Main holds the notifications list. The progress bar leaving VISIBLE marks
        // the end of the load, and the extra 100 ms idle runs any work it posted before callers
        // read the rows.
        View tab = SingleProfileTest.tab(main, 3);
        waitFor(() -> tab.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        idleFor(100);
        return tab;
    }

    @Test
    public void listsOpensAndRemovesNotifications() throws Exception {
        UserProfile a = register("Adam Ant", "adam", "secret1", "Male");
        UserProfile b = register("Bea Bee", "bea", "secret1", "Female");
        signIn(a, "secret1", "tokenA");
        openFirstMatch(signIn(b, "secret1", "tokenB"));
        Thread.sleep(1000); // sentOn counts seconds: the accept comes after the visit
        sendRequest(a, "tokenA");
        // Bea, signed in again, accepts Adam's request from her requests tab. This leaves Adam an
        // accepted notification that is newer than the view one.
        requestsTab(signIn(b, "secret1", "tokenB")).findViewById(R.id.accept).performClick();
        idle();

        Main main = signIn(a, "secret1", "tokenA");
        View tab = notificationsTab(main);
        List<String> shown = texts(tab);
        // Newest first: the accept must be present and sit before the view. The whole list is
        // printed as the failure message.
        assertTrue(shown.toString(), shown.indexOf("Bea Bee has accepted your friend request.") >= 0
                && shown.indexOf("Bea Bee has accepted your friend request.") < shown.indexOf("Bea Bee has viewed your profile."));
        SingleProfileTest.tab(main, 2);
        SingleProfileTest.tab(main, 1);
        tab = notificationsTab(main); // back from another tab: each notification once
        assertEquals(shown, texts(tab));
        // Tapping the accepted row opens SingleProfile for its sender, and loaded waits until the
        // name is filled before it is read.
        row(tab, "accepted").performClick();
        SingleProfile profile = SingleProfileTest.loaded(next(main, SingleProfile.class));
        assertEquals("Bea Bee", ((TextView) profile.findViewById(R.id.name)).getText().toString());

        // Each removal goes through the row's options button, then the remove item of Main's
        // sheet. It is checked against the stored notifications, not just the rows.
        row(tab, "viewed").findViewById(R.id.options).performClick();
        main.findViewById(R.id.bsn_remove).performClick();
        idle();
        assertEquals(1, notificationsOf(a).size());
        row(tab, "accepted").findViewById(R.id.options).performClick();
        main.findViewById(R.id.bsn_remove).performClick();
        idle();
        assertEquals(0, notificationsOf(a).size());
        // A fresh sign-in reloads the tab, which shows the empty text once both documents are
        // gone.
        assertTrue(texts(notificationsTab(signIn(a, "secret1", "tokenA"))).contains("No notifications"));
    }

    @Test
    public void optionsOfALikeAndOfAGoneUsersRequest() throws Exception {
        UserProfile a = register("Adam Ant", "adam", "secret1", "Male");
        // Bea comes from ChatsListTest.user and never signs in; only her id goes into the seeded
        // like.
        UserProfile b = ChatsListTest.user("Bea Bee", "Female");
        // as a like and an accepted request leave them; user 99 has since left
        FirebaseFirestore.getInstance().collection("users").document(String.valueOf(a.getId())).collection("notifications").document("like_5_" + b.getId())
                .set(Map.of("userID", b.getId(), "postID", 5, "type", "like", "sentOn", "2024-05-02 12:00:00", "read", false, "seen", false));
        FirebaseFirestore.getInstance().collection("users").document(String.valueOf(a.getId())).collection("notifications").document("99_request")
                .set(Map.of("userID", 99, "postID", 0, "type", "request", "sentOn", "2024-05-01 12:00:00", "read", false, "seen", false));
        Main main = signIn(a, "secret1", "tokenA");
        ListView list = notificationsTab(main).findViewById(R.id.listView);
        // With newest first, child 0 is the like dated 2 May and child 1 the request dated 1 May.
        // The turn-off option shows only for the like, which carries post id 5.
        list.getChildAt(1).findViewById(R.id.options).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.bsn_turnOff).getVisibility());
        list.getChildAt(0).findViewById(R.id.options).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bsn_turnOff).getVisibility());
        // Removing the like leaves one stored notification, the request, which is still shown at
        // child 0.
        main.findViewById(R.id.bsn_remove).performClick();
        idleFor(100);
        assertEquals(1, notificationsOf(a).size());
        assertEquals(View.VISIBLE, list.getChildAt(0).getVisibility());
        // A tap on the gone user's request starts no activity.
        list.getChildAt(0).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
