/*
 * Tests the Filter screen's search against twelve generated women and one signed-in man. The
 * search helper clicks the search button, waits for the progress bar to go and returns the result
 * grid. Age and religion filters list exactly the fitting users, and a country with no one shows
 * the no-matches view. An unfiltered search returns ten and loads the remaining two when scrolled
 * to the bottom. A failed first page or next page shows a toast, and a later scroll asks for that
 * page again.
 */
package com.s50;

import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.s50.activities.Filter;
import com.s50.model.UserProfile;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class FilterTest extends AppTest {

    static RecyclerView search(Filter filter) {
        filter.findViewById(R.id.search).performClick();
        // The result grid is only filled once the progress bar is GONE, so callers can count items
        // right away.
        waitFor(() -> filter.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        idle();
        return filter.findViewById(R.id.recyclerView);
    }

    @Test
    public void filterListsExactlyTheFittingUsersNoMatchesAndPages() throws Exception {
        UserProfile me = register("Marc Dupont", "marc", "secret1", "Male");
        // Indices divisible by 3 are Hindu (0, 3, 6, 9) and even ones live in France; with a
        // minimum age of 25 only 6 and 9 are listed.
        for (int i = 0; i < 12; i++) MatchesTest.woman(i, i % 2 == 0 ? "France" : "Germany", i % 3 == 0 ? "Hindu" : "Christian");
        logIn(me);
        Filter filter = launch(Filter.class);
        EditScreensTest.fill(filter, R.id.minAge, "25", R.id.religion, "Hindu");
        // the Hindu women aged 25 or more
        assertEquals(Arrays.asList("Woman 6", "26", " • Lyon, France", "Woman 9", "29", " • Lyon, Germany"), texts(search(filter)));
        assertEquals(View.GONE, filter.findViewById(R.id.noMatches).getVisibility());
        EditScreensTest.fill(filter, R.id.country, "India");
        // No woman lives in India, so the grid is empty and the no-matches view appears.
        assertEquals(0, search(filter).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, filter.findViewById(R.id.noMatches).getVisibility());

        Filter any = launch(Filter.class);
        RecyclerView grid = search(any);
        // The first page holds ten of the twelve.
        assertEquals(10, grid.getAdapter().getItemCount());
        NestedScrollView page = any.findViewById(R.id.nestedScrollView);
        // Scrolling far past the content reaches the bottom, which asks for the next page.
        page.scrollTo(0, 100000);
        waitFor(() -> grid.getAdapter().getItemCount() == 12);
        idle();
        page.scrollTo(0, 0);
        // Once all twelve are loaded, another scroll to the bottom leaves the loading spinner
        // hidden.
        page.scrollTo(0, 100000);
        assertEquals(View.GONE, any.findViewById(R.id.loadingProgress).getVisibility());

        // a server error on the first page and a lost connection on the next: the spinner goes,
        // a toast says so and the next scroll asks for that page again
        Filter again = launch(Filter.class);
        EditScreensTest.httpErrors(backend, true);
        search(again);
        assertEquals("Check your internet connection or try again", ShadowToast.getTextOfLatestToast());
        EditScreensTest.httpErrors(backend, false);
        RecyclerView list = search(again);
        NestedScrollView scroll = again.findViewById(R.id.nestedScrollView);
        // Nothing listens on port 1, so the next-page call fails on the connection instead of with
        // an HTTP error.
        System.setProperty("s50.api.url", "http://127.0.0.1:1/");
        scroll.scrollTo(0, 100000);
        waitFor(() -> again.findViewById(R.id.loadingProgress).getVisibility() == View.GONE);
        // Two toasts: one for the failed first page and one for the failed next page.
        assertEquals(2, ShadowToast.shownToastCount());
        EditScreensTest.httpErrors(backend, false);
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        // After the scroll back and down, the same page is requested again and brings the last
        // two.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
    }
}
