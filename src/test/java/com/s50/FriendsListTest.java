/*
 * Checks the Friends list in Messenger for a user with three friendships. One is made by accepting
 * a request from the Requests tab, one is an older one written straight into Firestore, and one
 * belongs to a profile that no longer exists. Rows must come newest first, and a tap must open the
 * chat with that friend. A recycled row must show the profile bound to it last, even when an
 * earlier profile lookup finishes later.
 */
package com.s50;

import androidx.recyclerview.widget.RecyclerView;

import com.cydatec.utils.DatabaseHelper;
import com.google.firebase.firestore.FirebaseFirestore;
import com.s50.activities.Messenger;
import com.s50.activities.SingleMessage;
import com.s50.model.UserProfile;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.s50.ChatTest.list;
import static com.s50.ChatTest.messenger;
import static com.s50.FriendRequestsTest.requestsTab;
import static com.s50.FriendRequestsTest.row;
import static com.s50.FriendRequestsTest.sendRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FriendsListTest extends AppTest {

    @Test
    public void friendsNewestFirstOpenTheChat() throws Exception {
        UserProfile a = ChatsListTest.user("Adam Ant", "Male");
        UserProfile b = ChatsListTest.user("Bea Bee", "Female");
        UserProfile c = ChatsListTest.user("Cy Cole", "Male");
        // an older friendship of B's, as an accepted request leaves it
        FirebaseFirestore.getInstance().collection("friends").document(b.getId() + "_" + c.getId()).set(Map.of(
                "sender", c.getId(), "receiver", b.getId(), "users", List.of("-" + b.getId() + "-", "-" + c.getId() + "-"),
                "sentOn", "2024-01-01 10:00:00", "updatedOn", "2024-01-01 10:00:00", "pending", false));
        // and one with a user whose profile is gone
        FirebaseFirestore.getInstance().collection("friends").document(b.getId() + "_999").set(Map.of(
                "sender", 999, "receiver", b.getId(), "users", List.of("-" + b.getId() + "-", "-999-"),
                "sentOn", "2023-01-01 10:00:00", "updatedOn", "2023-01-01 10:00:00", "pending", false));
        // A sends B a request and B accepts it from the Requests tab; the wait holds until A's
        // push token has one message, so the accepted friendship is written before Messenger reads
        // it.
        sendRequest(a, "tokenA");
        row(requestsTab(signIn(b, "secret1", "tokenB")), "Adam Ant").findViewById(R.id.accept).performClick();
        waitFor(() -> backend.messagesFor("tokenA").size() == 1);

        Messenger messenger = messenger(signIn(b, "secret1", "tokenB"));
        RecyclerView list = list(messenger, 2, "Cy Cole");
        List<String> names = new ArrayList<>();
        // Three rows, newest first: Adam (accepted now), Cy (2024) and the 2023 friendship with no
        // profile, which is not checked by name.
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 2; i++) names.add(texts(list.getChildAt(i)).get(0));
        assertEquals(List.of("Adam Ant", "Cy Cole"), names);

        list.getChildAt(0).performClick();
        SingleMessage chat = next(messenger, SingleMessage.class);
        assertEquals(String.valueOf(a.getId()), chat.getIntent().getStringExtra("id"));
        assertTrue(texts(chat).contains("Adam Ant"));

        // a row scrolled onto Cy before Adam's profile came keeps Cy
        DatabaseHelper cache = new DatabaseHelper(messenger);
        // With only Cy in the local cache, binding the row to position 0 starts a lookup for Adam,
        // and rebinding it to position 1 shows Cy; once idle lets Adam's lookup finish, the row
        // must still read Cy.
        cache.clearAll();
        cache.saveUser(c.getId(), "Cy Cole", c.getImg(), "", 0);
        RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(1));
        list.getAdapter().bindViewHolder(row, 0);
        list.getAdapter().bindViewHolder(row, 1);
        idle();
        assertEquals("Cy Cole", texts(row.itemView).get(0));
    }
}
