/*
 * Drives the screen that shows another user's profile, opened either from the first row of Main's
 * Matches tab or straight from an intent, and checks what it leaves in Firestore and in the push
 * backend. Profile details and posts are written into Firestore first, then the viewer signs in
 * and opens the screen; loaded waits on the friendship label and the progress bar before anything
 * is asserted. The friendship document is keyed by the two user ids in ascending order. The label
 * follows that document's state: none, pending from the viewer, pending from the other user, or
 * accepted.
 */
package com.s50;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.JsonObject;
import com.s50.activities.CompleteProfile;
import com.s50.activities.Main;
import com.s50.activities.SingleMessage;
import com.s50.activities.SingleProfile;
import com.s50.model.Friendship;
import com.s50.model.UserProfile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SingleProfileTest extends AppTest {

    /**
     * Idles the main looper first so the task's listeners run; if the task still has not finished
     * by then, getResult throws instead of blocking.
     */
    static <T> T read(Task<T> task) {
        idle();
        return task.getResult();
    }

    /**
     * Segments alternate collection and document, so the path needs an even count:
     * "users/3/notifications/1_visit" gives users/3, then notifications/1_visit. An odd count
     * makes the code read past the end of the array.
     */
    static DocumentReference ref(String path) {
        String[] parts = path.split("/");
        DocumentReference ref = FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]);
        for (int i = 2; i < parts.length; i += 2) ref = ref.collection(parts[i]).document(parts[i + 1]);
        return ref;
    }

    /**
     * The pair id puts the smaller id first, so ids 5 and 2 give friends/2_5 whichever user is
     * passed first. A missing document gives null from toObject.
     */
    static Friendship friendship(UserProfile x, UserProfile y) {
        return read(ref("friends/" + Math.min(x.getId(), y.getId()) + "_" + Math.max(x.getId(), y.getId())).get())
                .toObject(Friendship.class);
    }

    static QuerySnapshot notificationsOf(UserProfile user) {
        return read(ref("users/" + user.getId()).collection("notifications").get());
    }

    /**
     * The friendship button's text; loaded treats a non-empty text as a sign that the friendship
     * state has been read.
     */
    static String label(SingleProfile profile) {
        return ((TextView) profile.findViewById(R.id.friendsText)).getText().toString();
    }

    /** Taps one of Main's tabs and gives its page's view. */
    static View tab(Main main, int index) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(index).select();
        // Lets the selection switch the pager's page before its fragment is looked up.
        idle();
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>". A
        // page that was never created gives null here and then a NullPointerException.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index).getView();
    }

    /** Opens the first match on Main's Matches tab. */
    static SingleProfile openFirstMatch(Main main) {
        RecyclerView list = tab(main, 1).findViewById(R.id.recyclerView);
        // Rows arrive asynchronously after the matches call, so the click waits for the first one.
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        return loaded(next(main, SingleProfile.class));
    }

    static SingleProfile loaded(SingleProfile profile) {
        // 0 is View.VISIBLE, so the progress bar must be gone or invisible; the extra 100 ms lets
        // work queued just after those signs run.
        waitFor(() -> !label(profile).isEmpty() && profile.findViewById(R.id.progressBar).getVisibility() != 0);
        idleFor(100);
        return profile;
    }

    /** The details and posts the edit screens and NewPost leave in Firestore for a user. */
    static void fillProfile(UserProfile user, int posts) {
        // Values are chosen so they can be found in the rendered rows; for example, age, height
        // and religion come back as "About  27 - 170 - None".
        Map<String, Object> details = new HashMap<>();
        details.put("about", "Likes long walks");
        details.put("age", "27");
        details.put("height", "170");
        details.put("religion", "None");
        details.put("education", "Sorbonne");
        details.put("city", "Lyon");
        details.put("country", "France");
        read(ref("users/" + user.getId()).update(details));
        for (int i = 1; i <= posts; i++) {
            Map<String, Object> post = new HashMap<>();
            post.put("userID", user.getId());
            post.put("content", "Post " + i);
            post.put("type", "text");
            // Seconds i with %02d keep string order equal to number order (09 sorts before 10), so
            // a higher-numbered post is newer. Beyond 59 posts the time is no longer valid.
            post.put("createdOn", String.format("2024-01-01 10:00:%02d", i));
            post.put("imgURL", "");
            post.put("videoURL", "");
            post.put("hiddenFromTimeline", false);
            post.put("privacy", 0);
            // postID and the document id are both 1000 × user id + i; for example, user 3's second
            // post is 3002.
            post.put("postID", 1000L * user.getId() + i);
            post.put("hasLikes", false);
            post.put("hasComments", false);
            post.put("notifications", true);
            post.put("pinned", 0);
            post.put("modifiable", true);
            read(FirebaseFirestore.getInstance().collection("posts").document(String.valueOf(1000L * user.getId() + i)).set(post));
        }
    }

    @Test
    public void anotherUsersProfileFromAMatch() throws Exception {
        UserProfile a = register("Adam Ant", "adam", "secret1", "Male");
        UserProfile b = register("Bea Bee", "bea", "secret1", "Female");
        // Bea signs in with tokenB, the token the friend-request push is later expected under. Her
        // details and posts are written before Adam opens her profile.
        signIn(b, "secret1", "tokenB");
        fillProfile(b, 12);
        SingleProfile profile = openFirstMatch(signIn(a, "secret1", "tokenA"));

        // With 12 posts and pages of ten, newest first, the first page holds Post 12 down to Post
        // 3; Post 2 and Post 1 only come after a scroll.
        List<String> shown = texts(profile);
        assertTrue(shown.toString(), shown.containsAll(List.of("Bea Bee", "Likes long walks", "Studied  Sorbonne",
                "Lives in  Lyon, France", "About  27 - 170 - None", "Add Friend", "Post 12", "Post 3")));
        assertFalse(shown.contains("Post 2"));
        // Only the ad slot's own texts are gathered here, and it must hold just the one "Ad".
        assertEquals(List.of("Ad"), texts(profile.findViewById(R.id.adView)));
        NestedScrollView scroll = profile.findViewById(R.id.nestedScrollView);
        // Scrolling far past the content reaches the bottom, which loads the last two posts and
        // then the end marker.
        scroll.scrollTo(0, 100000);
        waitFor(() -> texts(profile).contains("Post 1"));
        assertTrue(texts(profile).contains("No more posts"));
        assertEquals(View.GONE, profile.findViewById(R.id.progressBar).getVisibility());

        // The visit is the only notification. Its document id is the viewer's id plus "_visit", so
        // there is one per viewer.
        assertEquals(1, notificationsOf(b).size());
        Map<?, ?> visit = read(ref("users/" + b.getId() + "/notifications/" + a.getId() + "_visit").get()).toObject(Map.class);
        assertEquals("visit", visit.get("type"));
        assertEquals(a.getId(), ((Number) visit.get("userID")).longValue());

        // Add Friend writes a pending friendship with Adam as sender and sends one push to Bea's
        // token. The push data carries type requestReceived and Adam's id as text.
        profile.findViewById(R.id.friendshipStatus).performClick();
        waitFor(() -> backend.messagesFor("tokenB").size() == 1);
        Friendship request = friendship(a, b);
        assertTrue(request.isPending());
        assertEquals(a.getId(), request.getSender());
        assertEquals("Cancel Request", label(profile));
        JsonObject push = backend.messagesFor("tokenB").get(0).getAsJsonObject("data");
        assertEquals("requestReceived", push.get("type").getAsString());
        assertEquals(String.valueOf(a.getId()), push.get("id").getAsString());

        // Cancel Request asks first; the sheet's button cancels
        String pair = "friends/" + Math.min(a.getId(), b.getId()) + "_" + Math.max(a.getId(), b.getId());
        profile.findViewById(R.id.friendshipStatus).performClick();
        idle();
        // The first tap only opens the sheet, so the friendship document must still be there.
        assertTrue(read(ref(pair).get()).exists());
        profile.findViewById(R.id.cancelRequest).performClick();
        idle();
        assertFalse(read(ref(pair).get()).exists());
        assertEquals("Add Friend", label(profile));

        // The chat gets Bea's id as a String extra, while open passes the id to the profile as the
        // value getId returns.
        profile.findViewById(R.id.message).performClick();
        SingleMessage chat = next(profile, SingleMessage.class);
        assertEquals(String.valueOf(b.getId()), chat.getIntent().getStringExtra("id"));
        waitFor(() -> texts(chat).contains("Bea Bee"));
        profile.findViewById(R.id.viewProfile).performClick();
        CompleteProfile full = next(profile, CompleteProfile.class);
        waitFor(() -> texts(full).contains("Bea Bee"));
        // On someone else's full profile, the edit button must start nothing.
        full.findViewById(R.id.editPersonalDetails).performClick();
        assertNull(shadowOf(full).getNextStartedActivity());
    }

    /**
     * Starts the profile straight from an intent with id and name extras, skipping Main, then
     * waits until it has loaded.
     */
    static SingleProfile open(UserProfile user) {
        return loaded(launch(SingleProfile.class, new Intent(RuntimeEnvironment.getApplication(), SingleProfile.class)
                .putExtra("id", user.getId()).putExtra("name", user.getName())));
    }

    @Test
    public void friendshipStatesVisitsAndTheSendingGuard() throws Exception {
        UserProfile a = register("Adam Ant", "adam", "secret1", "Male");
        UserProfile b = register("Bea Bee", "bea", "secret1", "Female");
        signIn(b, "secret1", "tokenB");
        signIn(a, "secret1", "tokenA");

        SingleProfile profile = open(b);
        // Bea has written no details or posts, so each section falls back to "No Information
        // Provided" and the posts list shows "No posts yet".
        assertTrue(texts(profile).containsAll(List.of("Studied  No Information Provided",
                "Lives in  No Information Provided", "About  No Information Provided", "No posts yet", "Add Friend")));
        // Kept to show later that reopening rewrites this visit document with a later sentOn.
        String firstVisit = (String) read(ref("users/" + b.getId() + "/notifications/" + a.getId() + "_visit").get())
                .toObject(Map.class).get("sentOn");
        profile.findViewById(R.id.friendshipStatus).performClick();
        // The label changes at once, before the send finishes.
        assertEquals("Sending...", label(profile));
        // A second tap while sending is refused with a toast. The idle 500 ms after the first push
        // arrives shows that no second push went out.
        profile.findViewById(R.id.friendshipStatus).performClick();
        assertEquals("You can't undo this action", ShadowToast.getTextOfLatestToast());
        waitFor(() -> backend.messagesFor("tokenB").size() == 1);
        idleFor(500);
        assertEquals(1, backend.messagesFor("tokenB").size());

        // Over a second passes so that the next visit's sentOn string can differ from the first.
        Thread.sleep(1100);
        assertEquals("Cancel Request", label(open(b)));
        // Still one notification: the second visit replaced the first under the same id.
        assertEquals(1, notificationsOf(b).size());
        String secondVisit = (String) read(ref("users/" + b.getId() + "/notifications/" + a.getId() + "_visit").get())
                .toObject(Map.class).get("sentOn");
        assertTrue(secondVisit.compareTo(firstVisit) > 0);

        String pair = "friends/" + Math.min(a.getId(), b.getId()) + "_" + Math.max(a.getId(), b.getId());
        // Making Bea the sender turns Adam into the receiver, so the label reads Respond; clearing
        // pending then shows Friends.
        read(ref(pair).update("sender", b.getId()));
        assertEquals("Respond", label(open(b)));
        read(ref(pair).update("pending", false));
        assertEquals("Friends", label(open(b)));
    }
}
