/*
 * Tests Main's Requests tab, where incoming friend requests are accepted or ignored. The helpers
 * open the tab and wait for its list, find a row by its text, and send a request by opening the
 * sender's first match and tapping the friendship button. Two users send requests to a third, and
 * the tab must list each once after switching tabs. Accept and Ignore are each tapped twice before
 * the answers arrive. The test then checks the friendship state, the Firestore notification and
 * the push message to the sender's token, and finally unfriends from the sender's side.
 */
package com.s50;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.s50.activities.Main;
import com.s50.activities.SingleProfile;
import com.s50.model.UserProfile;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.s50.SingleProfileTest.friendship;
import static com.s50.SingleProfileTest.label;
import static com.s50.SingleProfileTest.openFirstMatch;
import static com.s50.SingleProfileTest.read;
import static com.s50.SingleProfileTest.ref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FriendRequestsTest extends AppTest {

    /** Main's Requests tab once its list has loaded. */
    static View requestsTab(Main main) {
        // Index 2 is taken as the Requests tab.
        View tab = SingleProfileTest.tab(main, 2);
        waitFor(() -> tab.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        idleFor(100);
        return tab;
    }

    /** The row of the list whose texts contain the given one. */
    static View row(View tab, String text) {
        ListView list = tab.findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).toString().contains(text)) return list.getChildAt(i);
        // null means no row matches, which the test uses to show a request has left the list.
        return null;
    }

    static void sendRequest(UserProfile from, String token) {
        // Signs in the sender with the given push token; the sender's first match must be the
        // recipient.
        SingleProfile profile = openFirstMatch(signIn(from, "secret1", token));
        profile.findViewById(R.id.friendshipStatus).performClick();
        // The button's label turning to "Cancel Request" marks the request as sent.
        waitFor(() -> label(profile).equals("Cancel Request"));
    }

    @Test
    public void acceptsAndIgnoresRequests() throws Exception {
        UserProfile a = register("Adam Ant", "adam", "secret1", "Male");
        UserProfile b = register("Bea Bee", "bea", "secret1", "Female");
        UserProfile c = register("Cy Cole", "cy", "secret1", "Male");
        signIn(b, "secret1", "tokenB");
        sendRequest(a, "tokenA");
        sendRequest(c, "tokenC");

        Main main = signIn(b, "secret1", "tokenB");
        View before = requestsTab(main);
        SingleProfileTest.tab(main, 3);
        SingleProfileTest.tab(main, 4);
        View tab = requestsTab(main); // back from another tab: each request once
        // The same texts before and after switching tabs show no request was added twice.
        assertEquals(texts(before), texts(tab));
        View fromA = row(tab, "Adam Ant has sent you a friend request");
        assertTrue(texts(tab).toString(), fromA != null && row(tab, "Cy Cole has sent you a friend request") != null);
        // a second tap on Accept, and Ignore on the next request, before the first answer comes
        fromA.findViewById(R.id.accept).performClick();
        fromA.findViewById(R.id.accept).performClick();
        // A second tap while the first answer is pending is refused with this toast.
        assertEquals("You can't undo this action.", ShadowToast.getTextOfLatestToast());
        View ignore = row(tab, "Cy Cole").findViewById(R.id.ignore);
        ignore.performClick();
        // The Ignore button's own text changes while its call is pending.
        assertEquals("Ignoring....", ((TextView) ignore).getText().toString());
        // Clearing toasts makes the next check see a new toast, not the one from Accept.
        ShadowToast.reset();
        ignore.performClick();
        assertEquals("You can't undo this action.", ShadowToast.getTextOfLatestToast());
        // The push to the sender's token marks the accept as finished.
        waitFor(() -> backend.messagesFor("tokenA").size() == 1);
        assertFalse(friendship(a, b).isPending());
        // The notification is stored under the sender's notifications with the recipient's id
        // followed by "_request".
        Map<?, ?> accepted = read(ref("users/" + a.getId() + "/notifications/" + b.getId() + "_request").get()).toObject(Map.class);
        assertEquals("request", accepted.get("type"));
        assertEquals(b.getId(), ((Number) accepted.get("userID")).longValue());
        JsonObject push = backend.messagesFor("tokenA").get(0).getAsJsonObject("data");
        assertEquals("request", push.get("type").getAsString());
        idleFor(100);
        assertNull(row(tab, "Adam Ant"));
        // An ignored request leaves no friendship record at all.
        assertNull(friendship(b, c));
        // With both requests handled, the list shows its empty message.
        assertTrue(texts(tab).toString(), texts(tab).contains("No friend requests"));

        SingleProfile profile = openFirstMatch(signIn(a, "secret1", "tokenA"));
        assertEquals("Friends", label(profile));
        profile.findViewById(R.id.friendshipStatus).performClick();
        // The friendship button opens the choice that holds unfriend.
        profile.findViewById(R.id.unfriend).performClick();
        idle();
        assertNull(friendship(a, b));
        // After unfriending, the button returns to "Add Friend".
        assertEquals("Add Friend", label(profile));
    }
}
