/*
 * Runs a paged search over users. search() reads the four spinners into fields, clears the grid
 * and asks for page 1; scrolling to the bottom asks for the next page with the same stored
 * criteria. The scroll listener reads the loading and hasMore flags, which allow a next page only
 * while no request is running and more pages are known to exist. FilterPageCallback gets each
 * answer and whether it starts a new search, and matches is the list that MatchAdapter shows.
 */
package com.s50.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.s50.R;
import com.s50.adapters.MatchAdapter;
import com.s50.api.ApiClient;
import com.s50.lib.spinner.SearchableSpinner;
import com.s50.model.UserProfile;
import com.cydatec.utils.SessionManager;

import java.util.ArrayList;

/**
 * Searches users by age, religion and country and shows the results in a two-column grid, loading
 * the next page when the user scrolls to the bottom. FilterPageCallback applies each page.
 */
public class Filter extends AppCompatActivity {

    SessionManager session;
    SearchableSpinner minAgeSpinner, maxAgeSpinner, religionSpinner, countrySpinner;
    MatchAdapter adapter;
    ArrayList<UserProfile> matches = new ArrayList<>();
    TextView noMatches;
    /**
     * progressBar shows while the first page loads, loadingProgress while a later one does
     */
    ProgressBar progressBar, loadingProgress;
    /**
     * Set before each request; while it is true, the scroll listener asks for nothing.
     */
    boolean loading = false;
    /**
     * Starts false and search() resets it, so no later page is requested until an answer sets it;
     * nothing in this class sets it true.
     */
    boolean hasMore = false;
    /**
     * currentPage is the page last asked for.
     */
    int currentPage = 1, pageCount = 1;
    /**
     * The criteria of the last search, kept for its later pages
     */
    String minAge, maxAge, religion, country;

    /**
     * Dispatches by view id; only the search button is handled, and other ids do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                search();
                break;
        }
    }

    /**
     * Starts a new search from page 1. An unset criterion is sent as "Any".
     */
    private void search() {
        minAge = minAgeSpinner.isSelected() ? "Any" : minAgeSpinner.getSelectedItem();
        maxAge = maxAgeSpinner.isSelected() ? "Any" : maxAgeSpinner.getSelectedItem();
        religion = religionSpinner.isSelected() ? "Any" : religionSpinner.getSelectedItem();
        country = countrySpinner.isSelected() ? "Any" : countrySpinner.getSelectedItem();

        // Empties the shared list and tells the adapter, so the previous search's results leave
        // the grid before the new page is requested.
        matches.clear();
        adapter.notifyDataSetChanged();
        noMatches.setVisibility(View.GONE);
        // Reset so the scroll listener cannot page the old search while page 1 of the new one
        // loads.
        hasMore = false;
        currentPage = 1;
        progressBar.setVisibility(View.VISIBLE);
        loading = true;
        // Passing true keeps currentPage at 1 instead of advancing it.
        loadPage(true);
    }

    /**
     * A new search asks for the current page (1); otherwise the page advances first.
     */
    private void loadPage(boolean isNew) {
        if (!isNew) {
            // Advances before the request: after page 1, the next scroll asks for page 2.
            currentPage++;
        }
        // Sends the stored criteria, not the spinners' current state, so changing a spinner
        // without pressing search keeps paging the old search.
        new ApiClient().getService().search(session.getUserId(), session.getLoginToken(), currentPage,
                minAge, maxAge, religion, country).enqueue(new FilterPageCallback(this, isNew));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        session = new SessionManager(this);

        minAgeSpinner = findViewById(R.id.minAge);
        maxAgeSpinner = findViewById(R.id.maxAge);
        religionSpinner = findViewById(R.id.religion);
        countrySpinner = findViewById(R.id.country);
        noMatches = findViewById(R.id.noMatches);
        progressBar = findViewById(R.id.progressBar);
        loadingProgress = findViewById(R.id.loadingProgress);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Two columns, one user per cell.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The outer NestedScrollView does the scrolling and reports the positions checked below.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new MatchAdapter(this, matches);
        recyclerView.setAdapter(adapter);

        // Load the next page once the user scrolls down to the bottom
        NestedScrollView scrollView = findViewById(R.id.nestedScrollView);
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)
                (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    // The last child is the scroll view's content; its height minus the viewport's
                    // height is the largest scroll offset.
                    View view = v.getChildAt(v.getChildCount() - 1);
                    // For example, content 2000 px tall in an 800 px viewport triggers at scrollY
                    // 1200; scrollY > oldScrollY restricts this to downward scrolls.
                    if (view != null && scrollY >= view.getMeasuredHeight() - v.getMeasuredHeight()
                            && scrollY > oldScrollY && !loading && hasMore) {
                        // Later pages use this small bar; the main progressBar is used only for
                        // page 1.
                        loadingProgress.setVisibility(View.VISIBLE);
                        loading = true;
                        loadPage(false);
                    }
                });
    }
}
