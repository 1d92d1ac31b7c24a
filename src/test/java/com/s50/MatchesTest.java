/*
 * Fills the backend with twelve women and one other man, then logs in as a man and checks the
 * Matches tab. Only the other gender appears, ten at a time in a two-column grid, and scrolling to
 * the bottom loads the rest. The helpers here are shared: details and woman write profiles through
 * the same API calls as the edit screens, matches selects the tab and returns the fragment's view,
 * and scrollDown triggers the next page. A failing page load is forced by pointing s50.api.url at
 * an unreachable address, and the backend URL must be restored before the retry.
 */
package com.s50;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.matrimony.api.ApiService;
import com.s50.activities.Filter;
import com.s50.activities.Main;
import com.s50.activities.Profile;
import com.s50.api.ApiClient;
import com.s50.fragments.MatchesFragment;
import com.s50.model.UserProfile;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MatchesTest extends AppTest {

    /** Saves a profile (age, about) and personal details (Lyon in the country, religion) as the edit screens do. */
    static void details(UserProfile user, int age, String country, String religion) throws Exception {
        // execute runs each call on this thread and returns when it is answered, so the details
        // are stored before the caller continues.
        ApiService api = new ApiClient().getService();
        api.updateProfile(user.getId(), user.getLogin_token(), user.getName(), "+33 612345678", String.valueOf(age),
                "I like hiking", "France - FR").execute();
        api.updatePersonalDetails(user.getId(), user.getLogin_token(), "Self", "Never married", "English", "160", 3,
                "Lyon", country, "Indian", "Diploma", "Normal", "50000 (EUR)", "English", religion, "no").execute();
    }

    /** Registers "Woman i", aged 20 + i. */
    static UserProfile woman(int i, String country, String religion) throws Exception {
        UserProfile user = register("Woman " + i, "woman" + i, "secret1", "Female");
        details(user, 20 + i, country, religion);
        return user;
    }

    /** Taps Main's Matches tab; returns its page. */
    static View matches(Main main) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idle();
        // The fragment is found by type among Main's fragments rather than by position.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment instanceof MatchesFragment) return fragment.getView();
        throw new AssertionError("no Matches tab");
    }

    /** Scrolls up, then down to the bottom, and lets the delayed page load start. */
    static void scrollDown(NestedScrollView page) {
        // Jumping to the top first guarantees a scroll change even when the page already sits at
        // the bottom; 100000 is past any content and is clamped to the end.
        page.scrollTo(0, 0);
        page.scrollTo(0, 100000);
        idleFor(3000);
    }

    @Test
    public void matchesShowOtherGenderPagedAndOpenFilterAndProfile() throws Exception {
        UserProfile me = register("Marc Dupont", "marc", "secret1", "Male");
        register("Paul Durand", "paul", "secret1", "Male");
        for (int i = 0; i < 12; i++) woman(i, "France", "Hindu");
        logIn(me);
        Main main = launch(Main.class);
        View page = matches(main);
        RecyclerView grid = page.findViewById(R.id.recyclerView);
        // The first page holds ten of the twelve women; Paul shares the user's gender and must not
        // appear.
        waitFor(() -> grid.getAdapter().getItemCount() == 10);
        idle();
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Each cell reads name, age and place, so the first two cells give Woman 0, aged 20, then
        // Woman 1.
        assertEquals(Arrays.asList("Woman 0", "20", " • Lyon, France", "Woman 1"), texts(grid).subList(0, 4));
        assertFalse(texts(grid).contains("Paul Durand"));
        TextView age = grid.getChildAt(0).findViewById(R.id.age);
        assertEquals(ContextCompat.getColor(main, R.color.female), age.getCurrentTextColor());
        ImageView icon = grid.getChildAt(0).findViewById(R.id.gender);
        assertEquals(R.drawable.femenine, shadowOf(icon.getDrawable()).getCreatedFromResId());

        NestedScrollView scroll = page.findViewById(R.id.nestedScrollView);
        // the next page fails once with no network; the next scroll gets it
        System.setProperty("s50.api.url", "http://127.0.0.1:1/");
        scrollDown(scroll);
        waitFor(() -> page.findViewById(R.id.shimmer).getVisibility() == View.GONE);
        System.setProperty("s50.api.url", backend.getUrl());
        scrollDown(scroll);
        // 10 from the first page plus the last 2.
        waitFor(() -> grid.getAdapter().getItemCount() == 12);
        // the last page is in: scrolling asks for nothing more
        scrollDown(scroll);
        assertEquals(View.GONE, page.findViewById(R.id.shimmer).getVisibility());

        page.findViewById(R.id.filters).performClick();
        next(main, Filter.class);
        page.findViewById(R.id.completeProfile).performClick();
        next(main, Profile.class);

        // back on the tab after another, the same 12 matches
        SingleProfileTest.tab(main, 2);
        SingleProfileTest.tab(main, 3);
        View again = matches(main);
        waitFor(() -> again.findViewById(R.id.shimmer).getVisibility() == View.GONE);
        assertEquals(12, ((RecyclerView) again.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
