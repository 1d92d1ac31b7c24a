/*
 * Runs a full two-user conversation through the app's screens. Users a and b are registered, each
 * signs in with its own push token, and a opens b's profile and writes to b. The test checks the
 * message and chat meta in the Realtime Database, the push the Backend queued for b's token, the
 * send sound and the bubble. Then b opens the chat from Messenger, which marks it seen, and
 * answers. Finally, a's reopened chat must reflect the typing and presence values written for b.
 * ChatsListTest reuses the static helpers.
 */
package com.s50;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.s50.activities.Main;
import com.s50.activities.Messenger;
import com.s50.activities.SingleMessage;
import com.s50.activities.SingleProfile;
import com.s50.model.UserProfile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.s50.SingleProfileTest.openFirstMatch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTest {

    /** Every MediaPlayer made from now on. */
    static List<ShadowMediaPlayer> players() {
        // Registers the creation listener before any sound plays, so the shadow of every later
        // MediaPlayer lands in the returned list. It must be called before the screens that play
        // sounds are started.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    static boolean played(List<ShadowMediaPlayer> players, int sound) {
        // True only if some player was created from that raw resource and is in the STARTED state
        // at the time of the call; a player that completed or was released does not count.
        return players.stream().anyMatch(p -> p.getSourceResId() == sound && p.getState() == ShadowMediaPlayer.State.STARTED);
    }

    /** The chat's message field (the bubbles reuse its id). */
    static EditText input(SingleMessage chat) {
        // Depends on the layout: the field is child 0 of the send button's grandparent, so moving
        // the field in the layout breaks this lookup.
        return (EditText) ((ViewGroup) chat.findViewById(R.id.send).getParent().getParent()).getChildAt(0);
    }

    /** Opens the first match's profile and its chat, as A does to write to B. */
    static SingleMessage chatFromProfile(Main main) {
        SingleProfile profile = openFirstMatch(main);
        // The profile's message button is expected to start SingleMessage, and next fails if
        // another activity starts.
        profile.findViewById(R.id.message).performClick();
        SingleMessage chat = next(profile, SingleMessage.class);
        idle();
        return chat;
    }

    static void send(SingleMessage chat, String text) {
        input(chat).setText(text);
        chat.findViewById(R.id.send).performClick();
    }

    static Messenger messenger(Main main) {
        main.findViewById(R.id.messenger).performClick();
        Messenger messenger = next(main, Messenger.class);
        idle();
        return messenger;
    }

    /** A Messenger tab's list once it shows the given text. */
    static RecyclerView list(Messenger messenger, int tab, String text) {
        ((com.google.android.material.tabs.TabLayout) messenger.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        idle();
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so this
        // finds the fragment for the tab once the pager has created it.
        RecyclerView list = messenger.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab).getView().findViewById(R.id.recyclerView);
        // The rows fill from asynchronous loads, so the test polls until the given text appears.
        waitFor(() -> texts(list).contains(text));
        return list;
    }

    /** Taps the only chat on the Chats tab once it shows the name, and follows the chat it opens. */
    static SingleMessage open(Messenger messenger, String name) {
        // Clicks child 0 only, so the chat being looked for must be the top row.
        list(messenger, 0, name).getChildAt(0).performClick();
        SingleMessage chat = next(messenger, SingleMessage.class);
        idle();
        return chat;
    }

    static String label(SingleMessage chat) {
        TextView label = chat.findViewById(R.id.lastSeen);
        // A hidden label reads as empty, so callers can compare strings without checking
        // visibility.
        return label.getVisibility() == View.VISIBLE ? label.getText().toString() : "";
    }

    @Test
    public void twoUsersChat() throws Exception {
        UserProfile a = register("Adam Ant", "adam", "secret1", "Male");
        UserProfile b = register("Bea Bee", "bea", "secret1", "Female");
        // a's id comes before b's in the key. ChatsListTest builds such keys with the smaller id
        // first, and a is registered before b.
        String pair = "chats/" + a.getId() + "_" + b.getId();
        // Collected before any screen starts, so the player for the send sound is captured.
        List<ShadowMediaPlayer> players = players();
        // b signs in once with tokenB before a's sign-in takes over the session on this single
        // device, so that token exists before a's message is sent.
        signIn(b, "secret1", "tokenB");
        SingleMessage chat = chatFromProfile(signIn(a, "secret1", "tokenA"));
        assertTrue(texts(chat).contains("Bea Bee"));

        input(chat).setText("Hi Bea");
        // Typing alone, before any send, must already set a's typing flag in the chat meta to the
        // string 1.
        assertEquals("1", value(pair + "/meta/is_typing_" + a.getId()));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.send).getVisibility());
        send(chat, "Hi Bea");
        // The push goes out through the Backend on another thread, so the test polls until exactly
        // one message for tokenB has arrived.
        waitFor(() -> backend.messagesFor("tokenB").size() == 1);
        Map<?, ?> messages = (Map<?, ?>) value(pair + "/messages");
        // The chat holds exactly one message, so the first value is that message; its key is
        // compared with the push's key below.
        Map<?, ?> message = (Map<?, ?>) messages.values().iterator().next();
        assertEquals(List.of("Hi Bea", "" + a.getId(), "" + b.getId(), "sent"), List.of(message.get("message"), message.get("sender"), message.get("receiver"), message.get("status")));
        Map<?, ?> meta = (Map<?, ?>) value(pair + "/meta");
        // After one send, the meta holds the last message, its sender and its status, b's unread
        // count at 1 and a's typing flag reset to 0. The count comes back as a Long, because the
        // Realtime Database returns whole numbers as Long.
        assertEquals(List.of("Hi Bea", "" + a.getId(), "sent", 1L, "0"), List.of(meta.get("last_message"), meta.get("last_message_sender"),
                meta.get("last_message_status"), meta.get("unread_messages_" + b.getId()), meta.get("is_typing_" + a.getId())));
        assertTrue(meta.get("last_message_time") != null);
        JsonObject push = backend.messagesFor("tokenB").get(0).getAsJsonObject("data");
        assertEquals(messages.keySet().iterator().next(), push.get("key").getAsString());
        assertEquals("Hi Bea", push.get("message").getAsString());
        assertTrue(played(players, R.raw.send_message));
        assertTrue(texts(chat.findViewById(R.id.recyclerView)).contains("Hi Bea"));

        chat.findViewById(R.id.call).performClick();
        chat.findViewById(R.id.videoCall).performClick();
        // Both call buttons only show a toast, and the count is 2 because ShadowToast counts every
        // toast shown during the test.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Subscribe our premium plan to use this feature", ShadowToast.getTextOfLatestToast());
        chat.findViewById(R.id.more).performClick();
        // The more button opens a popup window, not an activity.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        chat.findViewById(R.id.values).performClick();
        // values starts an activity with b's id as a long extra; the intent is read from the
        // shadow without being launched.
        assertEquals(b.getId(), shadowOf(chat).getNextStartedActivity().getLongExtra("id", 0));
        chat.onBackPressed();

        // B reads it and answers
        SingleMessage chatB = open(messenger(signIn(b, "secret1", "tokenB")), "Adam Ant");
        assertTrue(texts(chatB).contains("Hi Bea"));
        // Opening the chat sets the stored message and the meta's last status to seen, and b's
        // unread count to 0.
        assertEquals("seen", ((Map<?, ?>) value(pair + "/messages")).values().stream().map(m -> ((Map<?, ?>) m).get("status")).findFirst().get());
        assertEquals("seen", value(pair + "/meta/last_message_status"));
        assertEquals(0L, value(pair + "/meta/unread_messages_" + b.getId()));
        send(chatB, "Hello Adam");
        // The answer's push goes to tokenA, the token a signed in with.
        waitFor(() -> backend.messagesFor("tokenA").size() == 1);
        assertTrue(texts(chatB).containsAll(List.of("Hi Bea", "Hello Adam")));
        chatB.onBackPressed();

        // A's chat reopened after B wrote shows B's presence; B's device writes its typing and status
        Messenger messenger = messenger(signIn(a, "secret1", "tokenA"));
        // The chat is opened and closed once and then opened again; the label is checked on the
        // second opening.
        open(messenger, "Bea Bee").onBackPressed();
        SingleMessage again = open(messenger, "Bea Bee");
        // The label text doubles as the assertion message, so a failure shows what was read.
        assertTrue(label(again), label(again).startsWith("last seen "));
        // Writing b's typing flag straight to the Database acts as b's device would, and the label
        // shows Typing.... while the flag is 1.
        FirebaseDatabase.getInstance().getReference(pair + "/meta/is_typing_" + b.getId()).setValue("1");
        idle();
        assertEquals("Typing....", label(again));
        // With the typing flag back at 0, the label falls back to the status stored under users/<b
        // id>, here online.
        FirebaseDatabase.getInstance().getReference("users/" + b.getId()).updateChildren(Map.of("name", "Bea Bee", "status", "online"));
        FirebaseDatabase.getInstance().getReference(pair + "/meta/is_typing_" + b.getId()).setValue("0");
        idle();
        assertEquals("online", label(again));
    }
}
