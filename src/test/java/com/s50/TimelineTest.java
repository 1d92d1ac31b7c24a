/*
 * Exercises Main's timeline. Posting needs a profile picture, and posts load ten at a time, newest
 * first, with an ad slot every fifth row. Pull-to-refresh reloads the first page with pinned posts
 * on top, a refresh started while the next page loads still leaves the first page, and a post
 * whose author has no profile still shows. Posts are made through the NewPost screen as the
 * signed-in user or written straight into Firestore, and rows are read by adapter position. The
 * pull is simulated with raw touch events.
 */
package com.s50;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.s50.activities.Main;
import com.s50.activities.NewPost;
import com.s50.model.UserProfile;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelineTest extends AppTest {

    /** Writes a text post through NewPost as the signed-in user; returns the Main it goes back to. */
    static Main post(String text) {
        idleFor(1000);
        NewPost post = launch(NewPost.class);
        ((EditText) post.findViewById(R.id.post)).setText(text);
        NewPostTest.share(post).performClick();
        idle();
        return next(post, Main.class);
    }

    static RecyclerView rows(Main main) {
        idle();
        return main.findViewById(R.id.posts);
    }

    static String text(RecyclerView rows, int position) {
        // Rows that are not laid out have no view holder, so the position must be on screen or
        // this throws.
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text)).getText().toString();
    }

    private static boolean hasAd(RecyclerView rows, int position) {
        ViewGroup slot = rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.adView);
        return slot.getChildCount() == 1 && slot.getChildAt(0) instanceof AdView;
    }

    /** A finger pulling the list down from its top. */
    private static void pull(ViewGroup view) throws Exception {
        long time = SystemClock.uptimeMillis();
        // The finger goes down at y 20 and moves in 40-pixel steps from 60 to 620: a 600-pixel
        // pull spread over 700 ms of event time.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 60; y <= 620; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 700, MotionEvent.ACTION_UP, 100, 620, 0));
        // the host draws no frames: end the spinner's animation as its last frame would
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i).getAnimation() != null) end.invoke(view.getChildAt(i));
        }
        idle();
    }

    @Test
    public void headerNeedsPictureAndTimelinePagesNewestFirstWithAds() throws Exception {
        UserProfile a = register("Adam Doe", "adam", "secret1", "Male");
        Main main = MainTest.signIn(a, "secret1", "tokA");
        // an empty timeline: pulling down ends
        pull(main.findViewById(R.id.swipeLayout));
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipeLayout)).isRefreshing());
        for (int id : new int[]{R.id.photo, R.id.postText}) {
            // Reset so the toast checked is the one this click raised.
            ShadowToast.reset();
            main.findViewById(id).performClick();
            assertEquals("Profile picture is required to create a post", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        NewPostTest.uploadPicture(main);
        main.findViewById(R.id.postText).performClick();
        // The composer opens once a picture exists; it is closed unused.
        next(main, NewPost.class).finish();

        for (int i = 1; i <= 12; i++) main = post("Post " + i);
        RecyclerView rows = rows(main);
        // The first page has ten rows, newest first: row i holds Post 12 − i, so row 0 is Post 12
        // and row 9 is Post 3.
        assertEquals(10, rows.getAdapter().getItemCount());
        for (int i = 0; i < 10; i++) assertEquals("Post " + (12 - i), text(rows, i));

        // scrolling to the bottom loads the short last page, and then nothing more
        NestedScrollView scroll = main.findViewById(R.id.nestedScrollView);
        // The second scroll must not add rows, because after the short page of two there is
        // nothing more to load.
        for (int i = 0; i < 2; i++) {
            scroll.fullScroll(View.FOCUS_DOWN);
            idle();
            assertEquals(12, rows.getAdapter().getItemCount());
        }
        assertEquals("Post 2", text(rows, 10));
        assertEquals("Post 1", text(rows, 11));
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
        // an ad slot every 5th row, not the first
        for (int i = 0; i < 12; i++) assertEquals("row " + i, i == 5 || i == 10, hasAd(rows, i));

        // pinned first: after a pin, pulling down reloads the first page
        FirebaseFirestore.getInstance().collection("posts").document(String.valueOf(PostActionsTest.id("Post 1"))).update("pinned", 1);
        // The list must be back at its top, or the downward drag would scroll it instead of
        // starting a refresh.
        scroll.fullScroll(View.FOCUS_UP);
        pull(main.findViewById(R.id.swipeLayout));
        // The refresh replaces the rows with one page of ten: pinned Post 1 first, then the
        // newest, Post 12.
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals("Post 1", text(rows, 0));
        assertEquals("Post 12", text(rows, 1));
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipeLayout)).isRefreshing());

        // Bea's post on the second page: a pull while her name is still looked up shows the first page
        UserProfile b = ChatsListTest.user("Bea Bee", "Female");
        // Dated 2020, older than every other post, so it falls on the second page.
        FirebaseFirestore.getInstance().collection("posts").document("1").set(Map.of("postID", 1L, "userID", b.getId(),
                "content", "By Bea", "type", "text", "imgURL", "", "createdOn", "2020-01-01 10:00:00", "pinned", 0));
        // The listener is private to SwipeRefreshLayout, so it is read by reflection to call
        // onRefresh without a gesture.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) field.get(main.findViewById(R.id.swipeLayout));
        Handler looper = new Handler(Looper.getMainLooper());
        scroll.scrollTo(0, 100000);
        // The scroll to the bottom queues the second-page load. Nesting two posts delays onRefresh
        // by two turns of the main looper, so it runs while that load, which must look up Bea's
        // name, is under way.
        looper.post(() -> looper.post(refresh::onRefresh));
        idle();
        // The refresh's first page wins: ten rows, the pinned post on top, and nothing from the
        // second page.
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals("Post 1", text(rows, 0));

        // a post whose author's profile is gone: shown, its header opens nothing
        FirebaseFirestore.getInstance().collection("posts").document("2").set(Map.of("postID", 2L, "userID", 999L,
                "content", "By nobody", "type", "text", "imgURL", "", "createdOn", "2030-01-01 10:00:00", "pinned", 1));
        // Dated 2030 and pinned, so it comes first; no user 999 exists in this test.
        scroll.fullScroll(View.FOCUS_UP);
        pull(main.findViewById(R.id.swipeLayout));
        assertEquals("By nobody", text(rows, 0));
        // Cleared so that a null afterwards means the header tap started nothing.
        shadowOf(main).clearNextStartedActivities();
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
