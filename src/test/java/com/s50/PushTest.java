/*
 * Feeds chat and other pushes to the FMS messaging service and checks the notifications it posts.
 * In the first test, Adam and Cy message Bea, and the data of the pushes queued for her token is
 * handed to FMS once she signs in. The test checks titles, texts and tap intents, and that both
 * chats turn delivered; with Adam's chat opened from its notification, a repeat push only rings.
 * The second checks that FMS was started with the app, stores a new token, and posts the text and
 * Main intent for each other push type. It also checks that FMS is started again after onDestroy.
 */
package com.s50;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cydatec.utils.SessionManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.s50.activities.Main;
import com.s50.activities.SingleMessage;
import com.s50.model.UserProfile;
import com.s50.notifications.FMS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.s50.ChatTest.chatFromProfile;
import static com.s50.ChatTest.played;
import static com.s50.ChatTest.players;
import static com.s50.ChatTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadowed NotificationManager whose posted notifications both tests read.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Builds a RemoteMessage whose data map holds each JSON property as a string. getAsString
     * throws for nested objects or arrays, so the data must be flat.
     */
    private static RemoteMessage push(JsonObject data) {
        Map<String, String> map = new HashMap<>();
        data.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
        return new RemoteMessage.Builder("token").setData(map).build();
    }

    private static String text(Notification notification, String key) {
        // String.valueOf turns a missing extra into the text null instead of failing.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void chatMessagePushNotifiesWhenClosedAndRingsWhenOpen() throws Exception {
        UserProfile a = register("Adam Ant", "adam", "secret1", "Male");
        UserProfile b = register("Bea Bee", "bea", "secret1", "Female");
        UserProfile c = register("Cy Cole", "cy", "secret1", "Male");
        // The Adam and Bea chat path puts Adam's id first, while the Bea and Cy path below puts
        // Bea's id first.
        String pair = "chats/" + a.getId() + "_" + b.getId();
        List<ShadowMediaPlayer> players = players();
        signIn(b, "secret1", "tokenB");
        SingleMessage chat = chatFromProfile(signIn(a, "secret1", "tokenA"));
        send(chat, "Hi Bea");
        // Counts pushes queued for Bea's token: one after Adam's message, two after Cy's.
        waitFor(() -> backend.messagesFor("tokenB").size() == 1);
        chat.onBackPressed();
        SingleMessage chatC = chatFromProfile(signIn(c, "secret1", "tokenC"));
        send(chatC, "Hi from Cy");
        waitFor(() -> backend.messagesFor("tokenB").size() == 2);
        chatC.onBackPressed();
        // Adam's push is kept so it can be delivered twice, once with the app closed and once with
        // his chat open.
        RemoteMessage message = push(backend.messagesFor("tokenB").get(0).getAsJsonObject("data"));

        signIn(b, "secret1", "tokenB");
        FMS fms = Robolectric.buildService(FMS.class).create().get();
        // Cy's message comes before Adam's notification has its picture
        Fresco.getImagePipeline().clearMemoryCaches();
        fms.onMessageReceived(message);
        fms.onMessageReceived(push(backend.messagesFor("tokenB").get(1).getAsJsonObject("data")));
        // Handling a push marks that chat's last message delivered, so both chats are awaited.
        waitFor(() -> "delivered".equals(value(pair + "/meta/last_message_status"))
                && "delivered".equals(value("chats/" + b.getId() + "_" + c.getId() + "/meta/last_message_status")));
        Map<String, Notification> all = new HashMap<>();
        // Notifications are keyed by title, so each sender's can be found whatever order they were
        // posted in.
        for (Notification n : shadowOf(notifications).getAllNotifications()) all.put(text(n, Notification.EXTRA_TITLE), n);
        assertEquals(String.valueOf(c.getId()), shadowOf(all.get("Cy Cole").contentIntent).getSavedIntent().getStringExtra("id"));
        Notification shown = all.get("Adam Ant");
        assertEquals("Adam Ant", text(shown, Notification.EXTRA_TITLE));
        assertEquals("Hi Bea", text(shown, Notification.EXTRA_TEXT));
        // The one stored message in the Adam and Bea chat is marked delivered as well.
        Map<?, ?> stored = (Map<?, ?>) ((Map<?, ?>) value(pair + "/messages")).values().iterator().next();
        assertEquals("delivered", stored.get("status"));

        // B taps it: with the chat open the next push only rings
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(String.valueOf(a.getId()), tap.getStringExtra("id"));
        SingleMessage chatB = launch(SingleMessage.class, tap);
        // With Bea's chat with Adam open, the same push plays the incoming sound and adds no
        // notification, so the count stays at 2.
        fms.onMessageReceived(message);
        idle();
        assertTrue(played(players, R.raw.incoming));
        assertEquals(2, shadowOf(notifications).size());
        // at full volume, and let go once played
        ShadowMediaPlayer ring = players.stream().filter(p -> p.getSourceResId() == R.raw.incoming).findFirst().get();
        assertEquals(1f, ring.getLeftVolume(), 0);
        idleFor(300);
        // After playback the player reaches END, the state of a released player.
        assertEquals(ShadowMediaPlayer.State.END, ring.getState());
        // and B's answer from there reaches A's device
        send(chatB, "Hello Adam");
        waitFor(() -> backend.messagesFor("tokenA").size() == 1);
    }

    @Test
    public void otherPushesOpenMainAndTheServiceRestarts() {
        // FirebasePersistence's broadcast at start reached RestartService
        assertEquals(FMS.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        FMS fms = Robolectric.buildService(FMS.class).create().get();
        // A new token from the service is saved to the session.
        fms.onNewToken("fresh-token");
        assertEquals("fresh-token", new SessionManager(app).getToken());

        Map<String, String> shown = Map.of("like", "Cy Cole has liked your post on SampleNet.",
                "comment", "Cy Cole has commented on your post.",
                "request", "Cy Cole has accepted your friend request.",
                "requestReceived", "Cy Cole has sent you a new friend request.");
        // Each push type is sent alone after cancelAll, so get(0) is its notification. Every one
        // must open Main flagged isNotification.
        for (String type : shown.keySet()) {
            notifications.cancelAll();
            JsonObject data = new JsonObject();
            data.addProperty("id", "3");
            data.addProperty("name", "Cy Cole");
            data.addProperty("type", type);
            fms.onMessageReceived(push(data));
            Notification notification = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals(shown.get(type), text(notification, Notification.EXTRA_TEXT));
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(Main.class.getName(), open.getComponent().getClassName());
            assertTrue(open.getBooleanExtra("isNotification", false));
        }

        // Destroying the service leads to FMS being started again.
        fms.onDestroy();
        idle();
        assertEquals(FMS.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
