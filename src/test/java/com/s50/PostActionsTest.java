/*
 * Covers what a signed-in user can do to timeline posts: like and unlike, comment, copy text, and
 * each option in the post sheet. Each action is checked in the rows and in Firestore, the local
 * DatabaseHelper tables and the backend's push queue. The row, option and clip helpers read the
 * main field, so main must hold the activity showing the timeline before they run; the steps
 * reassign it after each post or sign-in. Firestore reads go through ref, exists and all, which
 * start a task and idle until it completes. A second test writes comments directly, one from a
 * gone user, and checks they show and that tapping it opens nothing.
 */
package com.s50;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cydatec.utils.AppUtils;
import com.cydatec.utils.DatabaseHelper;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.s50.activities.Main;
import com.s50.model.UserProfile;
import com.s50.model.post.Comment;
import com.s50.model.post.Post;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostActionsTest extends AppTest {
    /**
     * Activity whose timeline and sheets the helpers search; each test sets it before calling
     * them.
     */
    private Main main;

    /** The timeline row showing this text. */
    private View row(String text) {
        RecyclerView rows = TimelineTest.rows(main);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if (TimelineTest.text(rows, i).equals(text)) return rows.findViewHolderForAdapterPosition(i).itemView;
        }
        return null;
    }

    /**
     * Turns a slash path of alternating collection and document names into a DocumentReference.
     * For example, posts/7/likes/3 gives posts/7 from parts 0 and 1, and the loop adds likes/3.
     * The path needs an even number of parts, or parts[i + 1] runs past the end.
     */
    private static DocumentReference ref(String path) {
        String[] parts = path.split("/");
        DocumentReference ref = FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]);
        for (int i = 2; i < parts.length; i += 2) ref = ref.collection(parts[i]).document(parts[i + 1]);
        return ref;
    }

    private static boolean exists(String path) {
        // The idle lets the get finish, since Task.getResult throws while the task is still
        // incomplete.
        Task<DocumentSnapshot> task = ref(path).get();
        idle();
        return task.getResult().exists();
    }

    static QuerySnapshot all(com.google.firebase.firestore.Query query) {
        Task<QuerySnapshot> task = query.get();
        idle();
        return task.getResult();
    }

    /** The stored post with this text. */
    static Post find(String text) {
        return all(FirebaseFirestore.getInstance().collection("posts").whereEqualTo("content", text)).toObjects(Post.class).get(0);
    }

    static long id(String text) {
        return find(text).getPostID();
    }

    private static String likes(View row) {
        return ((TextView) row.findViewById(R.id.likesCount)).getText().toString();
    }

    /**
     * True once any push the backend queued for this token has a data.type equal to the given
     * type. The test polls it with waitFor.
     */
    private boolean pushed(String token, String type) {
        return backend.messagesFor(token).stream().anyMatch(m -> type.equals(m.getAsJsonObject("data").get("type").getAsString()));
    }

    private void tap(View row, int id) {
        row.findViewById(id).performClick();
        idle();
    }

    /** Opens the row's options sheet and taps the option, which must be shown. */
    private void option(String text, int id) {
        tap(row(text), R.id.options);
        View option = main.findViewById(id);
        // Fails the test when the sheet hides this option for that post, so every call also proves
        // the option is offered.
        assertEquals(View.VISIBLE, option.getVisibility());
        option.performClick();
        idle();
    }

    private String clip() {
        // Reads the text of the first item in the primary clip, which both copy text and copy link
        // fill.
        return ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void postActions() throws Exception {
        // user 1 is the admin, who gets the owner's options on every post
        UserProfile b = register("Beth Roe", "beth", "secret2", "Female");
        UserProfile c = register("Carl Poe", "carl", "secret3", "Male");
        UserProfile a = register("Adam Doe", "adam", "secret1", "Male");
        signIn(b, "secret2", "tokB");
        TimelineTest.post("Liked by many");
        // main takes the activity that post returns, so the like taps below find their rows.
        main = TimelineTest.post("Fresh post");
        tap(row("Liked by many"), R.id.like);
        main = signIn(c, "secret3", "tokC");
        // Beth and Carl each like Liked by many, which is why A first sees a count of 2.
        tap(row("Liked by many"), R.id.like);
        signIn(a, "secret1", "tokA");
        TimelineTest.post("Mine to hide");
        main = TimelineTest.post("Mine to delete");
        // The ids are read from Firestore by content and later build the likes, notifications and
        // reports paths.
        long many = id("Liked by many"), fresh = id("Fresh post");
        // Beth owns the posts that A likes and comments on, so her user document collects their
        // notifications.
        String notifications = "users/" + b.getId() + "/notifications/";

        // likes: "You & N others" with other likers, A's own name alone; the owner is notified
        View row = row("Liked by many");
        assertEquals("2", likes(row));
        tap(row, R.id.like);
        assertEquals("You & 2 others", likes(row));
        row = row("Fresh post");
        tap(row, R.id.like);
        assertEquals("Adam Doe", likes(row));
        // The like is stored under the post's likes keyed by A's id. Beth's notification id joins
        // like, the post id and A's id.
        assertTrue(exists("posts/" + fresh + "/likes/" + a.getId()));
        assertTrue(exists(notifications + "like_" + fresh + "_" + a.getId()));
        waitFor(() -> pushed("tokB", "like"));
        // A second tap undoes the like: the label empties and both the like document and the
        // notification document are gone.
        tap(row, R.id.like);
        assertEquals("", likes(row));
        assertFalse(exists("posts/" + fresh + "/likes/" + a.getId()));
        assertFalse(exists(notifications + "like_" + fresh + "_" + a.getId()));

        // comments: shown in the sheet at once, stored under the post, the owner notified
        tap(row, R.id.showComments);
        ((EditText) main.findViewById(R.id.commentText)).setText("Nice one");
        main.findViewById(R.id.comment_icon).performClick();
        idle();
        ListView comments = main.findViewById(R.id.commentsList);
        // The new comment shows in the sheet without a reload. The first two texts of its row are
        // the author name and the content.
        assertEquals(1, comments.getAdapter().getCount());
        assertEquals(List.of("Adam Doe", "Nice one"), texts(comments.getAdapter().getView(0, null, comments)).subList(0, 2));
        List<Comment> stored = all(ref("posts/" + fresh).collection("comments")).toObjects(Comment.class);
        assertEquals(1, stored.size());
        Comment comment = stored.get(0);
        assertEquals("Nice one", comment.getContent());
        assertEquals(a.getId(), comment.getUserID());
        assertTrue(exists(notifications + "comment_" + fresh + "_" + a.getId()));
        // Tapping the comments button again must still show one entry, so the comment is never
        // listed twice.
        tap(row, R.id.showComments);
        assertEquals(1, comments.getAdapter().getCount());
        waitFor(() -> pushed("tokB", "comment"));
        // a long press on a comment opens its menu, and not the author's profile
        View mine = comments.getChildAt(0);
        // Down and up share the start time t, with the up 1000 ms later and the looper idled 1000
        // ms in between. The hold therefore lasts long enough to count as a long press.
        long t = SystemClock.uptimeMillis();
        mine.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idleFor(1000);
        mine.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // copy text
        row.findViewById(R.id.text).performLongClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("Fresh post", clip());

        // options on B's post: save/unsave, notifications off/on, copy link, hide, report
        DatabaseHelper local = new DatabaseHelper(main);
        option("Fresh post", R.id.savePost);
        assertTrue(local.isSaved(fresh));
        option("Fresh post", R.id.unSavePost);
        assertFalse(local.isSaved(fresh));
        option("Fresh post", R.id.turnOff);
        assertTrue(local.hasNotification(fresh));
        option("Fresh post", R.id.turnOn);
        assertFalse(local.hasNotification(fresh));
        option("Fresh post", R.id.copyLink);
        // The copied link joins the api string resource with posts/ and the post id.
        assertEquals(main.getString(R.string.api) + "posts/" + fresh, clip());
        option("Fresh post", R.id.hide);
        assertNull(row("Fresh post"));
        // Hiding writes a BLOCKS row with the post id as RID and post as TYPE. Try-with-resources
        // closes the cursor.
        try (Cursor block = local.getReadableDatabase().rawQuery("SELECT TYPE FROM BLOCKS WHERE RID = ?", new String[]{String.valueOf(fresh)})) {
            assertTrue(block.moveToFirst());
            assertEquals("post", block.getString(0));
        }
        // Reporting removes Beth's other post from the timeline and adds exactly one reports
        // document for its id.
        option("Liked by many", R.id.reportToAdmin);
        assertNull(row("Liked by many"));
        assertEquals(1, all(FirebaseFirestore.getInstance().collection("reports").whereEqualTo("postID", many)).size());

        // options on A's own post: hide from timeline, delete after confirming
        long deleted = id("Mine to delete");
        option("Mine to hide", R.id.hideFromTimeline);
        assertNull(row("Mine to hide"));
        assertTrue(find("Mine to hide").isHiddenFromTimeline());
        // Delete asks for confirmation first: the post still exists until the dialog's own delete
        // button is tapped.
        option("Mine to delete", R.id.delete);
        assertTrue(exists("posts/" + deleted));
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        idle();
        assertFalse(exists("posts/" + deleted));
        assertNull(row("Mine to delete"));
    }

    /** A comment as the comments sheet leaves it. */
    private static void comment(String post, long user, String text) {
        long id = System.nanoTime();
        ref("posts/" + id(post) + "/comments/" + id).set(Map.of("postID", id(post), "content", text, "commentID", id,
                "commentedOn", AppUtils.getUtcTimestamp(), "isChild", false, "hasChild", false, "userID", user));
    }

    @Test
    public void commentsOfAnotherAndOfAGoneUser() throws Exception {
        UserProfile b = register("Beth Roe", "beth", "secret2", "Female");
        // Carl is only a user entry and never signs in; 99 belongs to the gone user whose comment
        // is checked below.
        UserProfile c = ChatsListTest.user("Carl Poe", "Male");
        UserProfile a = register("Adam Doe", "adam", "secret1", "Male");
        signIn(b, "secret2", "tokB");
        TimelineTest.post("Commented by Carl");
        TimelineTest.post("Commented by a gone user");
        comment("Commented by Carl", c.getId(), "Nice one");
        comment("Commented by a gone user", 99, "Bye");
        main = signIn(a, "secret1", "tokA");
        // The timeline row itself shows Carl's comment text without the sheet being opened.
        assertTrue(texts(row("Commented by Carl")).contains("Nice one"));
        tap(row("Commented by a gone user"), R.id.showComments);
        ListView comments = main.findViewById(R.id.commentsList);
        assertTrue(texts(comments.getChildAt(0)).contains("Bye"));
        // A tap on the gone user's comment starts no activity.
        comments.getChildAt(0).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
