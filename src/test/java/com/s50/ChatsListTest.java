/*
 * Checks the Messenger Chats tab against chats seeded directly into Firestore and the Realtime
 * Database. Five users get chats with mixed senders, statuses, unread counts and times. The list
 * must show only the signed-in user's chats, newest first, with a date, tick and unread badge on
 * each row. The test also checks that a recycled row rebinds without stale content, that a tap
 * opens the matching chat, and that the tab's adapter survives a tab switch and still picks up a
 * new message.
 */
package com.s50;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydatec.utils.DatabaseHelper;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.s50.activities.Main;
import com.s50.activities.Messenger;
import com.s50.activities.SingleMessage;
import com.s50.model.UserProfile;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.s50.ChatTest.list;
import static com.s50.ChatTest.messenger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatsListTest extends AppTest {

    /** A user as Login leaves it in Firestore. */
    static UserProfile user(String name, String gender) throws Exception {
        // The username is the name lowercased with spaces removed. The Firestore document is keyed
        // by the id as a string, and its token is built from the id, so each user gets a distinct
        // token.
        UserProfile user = register(name, name.toLowerCase().replace(" ", ""), "secret1", gender);
        FirebaseFirestore.getInstance().collection("users").document(String.valueOf(user.getId()))
                .set(Map.of("id", user.getId(), "name", name, "img", user.getImg(), "token", "token" + user.getId()));
        return user;
    }

    /** A chat as SingleMessage leaves it after its last send; the unread count is the user's. */
    private static void chat(UserProfile x, UserProfile y, UserProfile sender, String text, String time, String status, UserProfile user, int unread) {
        // The key always puts the smaller id first, whatever order x and y come in; for example,
        // ids 3 and 1 give chats/1_3.
        String[] pair = {String.valueOf(Math.min(x.getId(), y.getId())), String.valueOf(Math.max(x.getId(), y.getId()))};
        // setValue replaces the whole chat node, so a second call for the same pair drops the
        // earlier meta. Only the given user's unread counter is written.
        FirebaseDatabase.getInstance().getReference("chats/" + pair[0] + "_" + pair[1]).setValue(Map.of("user_1", pair[0], "user_2", pair[1],
                "meta", Map.of("last_message", text, "last_message_time", time, "last_message_sender", String.valueOf(sender.getId()),
                        "last_message_status", status, "unread_messages_" + user.getId(), unread)));
    }

    private static int tick(View row) {
        ImageView status = row.findViewById(R.id.status);
        // Gives the resource id the tick drawable was created from, or 0 when the tick is hidden,
        // so rows compare as plain numbers.
        return status.getVisibility() == View.VISIBLE ? shadowOf(status.getDrawable()).getCreatedFromResId() : 0;
    }

    private static String unread(View row) {
        View unread = row.findViewById(R.id.unread);
        // Returns the badge's first visible text, or an empty string when the badge is hidden.
        return unread.getVisibility() == View.VISIBLE ? texts(unread).get(0) : "";
    }

    @Test
    public void newestFirstWithTicksAndUnreadCounts() throws Exception {
        UserProfile c = user("Cy Cole", "Female");
        UserProfile a = user("Adam Ant", "Male");
        UserProfile b = user("Bea Bee", "Female");
        UserProfile d = user("Di Dore", "Female");
        UserProfile e = user("Ed Eel", "Male");
        // Counts above 9 show as 9+, as 12 does here, and 9 shows as 9. A tick shows only on chats
        // the signed-in user sent last: seen gives the primary double tick, delivered the gray
        // double tick and sent the gray single tick. This row, sent by c, has no tick.
        chat(c, a, c, "See you", "2024-05-02 12:00:00", "sent", a, 12);
        chat(a, b, a, "Hello Bea", "2024-05-03 12:00:00", "seen", a, 0);
        chat(a, d, a, "Ok", "2024-05-01 12:00:00", "delivered", a, 9);
        chat(a, e, a, "Sent one", "2024-04-30 12:00:00", "sent", a, 1);
        // This chat between b and d is the newest but does not involve a, so it must stay out of
        // a's list.
        chat(b, d, b, "Not Adam's", "2024-05-04 12:00:00", "sent", d, 1);

        Main main = signIn(a, "secret1", "tokenA");
        // The saved post goes into the local database before Messenger opens; the isSaved check
        // afterward shows that loading the chat list leaves other local data in place.
        new DatabaseHelper(main).addSave(7); // a post saved on the timeline
        Messenger messenger = messenger(main);
        // Waits for e's name because rows run newest first and e's chat is the oldest.
        RecyclerView list = list(messenger, 0, "Ed Eel");
        assertTrue(new DatabaseHelper(main).isSaved(7));
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The first three texts of each row are the name, the last message and the date in
            // day/month/year form.
            rows.add(List.of(texts(row).get(0), texts(row).get(1), texts(row).get(2), unread(row), String.valueOf(tick(row))));
        }
        assertEquals(List.of(
                List.of("Bea Bee", "Hello Bea", "03/05/2024", "", "" + R.drawable.double_tick_primary),
                List.of("Cy Cole", "See you", "02/05/2024", "9+", "0"),
                List.of("Di Dore", "Ok", "01/05/2024", "9", "" + R.drawable.double_tick_gray),
                List.of("Ed Eel", "Sent one", "30/04/2024", "1", "" + R.drawable.single_tick_gray)), rows);

        // a row scrolled onto other chats shows theirs alone, even with the first one's profile late
        DatabaseHelper cache = new DatabaseHelper(messenger);
        // Clearing the local cache and keeping only b makes the other rows load their profiles
        // again, so a profile answer can arrive after its row has been reused.
        cache.clearAll();
        cache.saveUser(b.getId(), "Bea Bee", b.getImg(), "", 0);
        RecyclerView.ViewHolder moved = list.getChildViewHolder(list.getChildAt(3));
        // Rebinding row 3's holder at position 1, c's chat, must clear the tick left over from e's
        // row, since c sent the last message.
        list.getAdapter().bindViewHolder(moved, 1);
        assertEquals(0, tick(moved.itemView));
        // Bound back to position 0 and idled, the holder must show only b's chat, with no text
        // arriving late from c's profile load.
        list.getAdapter().bindViewHolder(moved, 0);
        idle();
        assertEquals(List.of("Bea Bee", "Hello Bea", "03/05/2024", ""), List.of(texts(moved.itemView).get(0),
                texts(moved.itemView).get(1), texts(moved.itemView).get(2), unread(moved.itemView)));

        list.getChildAt(1).performClick();
        // The started chat carries the other user's id as a string extra.
        assertEquals(String.valueOf(c.getId()), next(messenger, SingleMessage.class).getIntent().getStringExtra("id"));

        // the list left for another tab is not redrawn; back on the tab it shows the new message
        RecyclerView.Adapter<?> shown = list.getAdapter();
        // Selecting tab 1 and then tab 2 moves the pager away from the Chats tab.
        for (int i = 1; i <= 2; i++) ((TabLayout) messenger.findViewById(R.id.tabLayout)).getTabAt(i).select();
        idle();
        // A new message from e overwrites the chat node for a and e while the tab is hidden.
        chat(a, e, e, "Back again", "2024-05-05 12:00:00", "sent", a, 2);
        idle();
        // The adapter instance is unchanged, so the list was not rebuilt, yet going back to tab 0
        // shows the new message.
        assertSame(shown, list.getAdapter());
        list(messenger, 0, "Back again");
    }
}
