/*
 * Shows paged match results from the API in a two-column grid inside a NestedScrollView and loads
 * the next page when the user scrolls to the bottom. loadMatches requests currentPage, first
 * advancing it for a next page. MatchesPageCallback writes the page numbers, hasMore and the new
 * matches back into this fragment, refreshes the adapter and clears loading. The scroll listener
 * starts a next page only while hasMore is true and no request is pending. The shimmer shows while
 * a page is awaited.
 */
package com.s50.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.s50.R;
import com.s50.adapters.MatchAdapter;
import com.s50.activities.Filter;
import com.s50.activities.Profile;
import com.s50.api.ApiClient;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.cydatec.utils.SessionManager;
import com.s50.model.UserProfile;

import java.util.ArrayList;

public class MatchesFragment extends Fragment {

	private ShimmerFrameLayout shimmer;
	private SessionManager session;
	private NestedScrollView scrollView;

	private Context context;
	private RecyclerView recyclerView;
	/**
	 * Package-private, like the fields and flags below, so MatchesPageCallback can update them.
	 */
	MatchAdapter adapter;
	ArrayList<UserProfile> matches = new ArrayList<>();
	/**
	 * Stays true from the scroll trigger until a page response or failure arrives, which blocks
	 * duplicate page requests.
	 */
	boolean loading = false;

	/**
	 * Starts false, so scrolling loads nothing until a response reports currentPage below
	 * totalPages.
	 */
	boolean hasMore = false;
	/**
	 * currentPage is the page last requested; a successful response overwrites both values with
	 * the server's numbers.
	 */
	int totalPages = 1,
			currentPage = 1;


	public MatchesFragment() {
		// Required empty public constructor
	}

	void setShimmerVisible(boolean visible) {
		if (visible) {
			shimmer.setVisibility(View.VISIBLE);
			shimmer.startShimmer();
		} else {
			shimmer.setVisibility(View.GONE);
			shimmer.stopShimmer();
		}
	}

	private void loadMatches(boolean isNew) {
		if (!isNew) {
			// Example: after page 2 has loaded, a next-page call requests page 3; if that call
			// fails, the callback steps back to 2.
			currentPage++;
		}
		new ApiClient().getService()
				.getMatches(session.getUserId(), session.getLoginToken(), currentPage).enqueue(new MatchesPageCallback(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_matches, container, false);
		// Set up the progress shimmer
		shimmer = view.findViewById(R.id.shimmer);
		// The shimmer runs from the start as the placeholder for the first page;
		// setShimmerVisible(false) stops it.
		shimmer.startShimmer();
		recyclerView = view.findViewById(R.id.recyclerView);
		scrollView = view.findViewById(R.id.nestedScrollView);
		// Uses the context field, which is only set in onActivityCreated.
		view.findViewById(R.id.filters).setOnClickListener(view1 -> {
			context.startActivity(new Intent(context, Filter.class));
		});
		view.findViewById(R.id.completeProfile).setOnClickListener(v -> startActivity(new Intent(getContext(), Profile.class)));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getContext();
		session = new SessionManager(context);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
		recyclerView.setLayoutManager(gridLayoutManager);
		// With nested scrolling off, the NestedScrollView does the scrolling, so its listener sees
		// when the bottom is reached.
		recyclerView.setNestedScrollingEnabled(false);
		adapter = new MatchAdapter(getContext(), matches);
		recyclerView.setAdapter(adapter);
		// A recreated view shows the matches already loaded instead of adding their page again.
		if (matches.isEmpty()) loadMatches(true); else setShimmerVisible(false);

		// Load the next page once the user scrolls down to the bottom
		NestedScrollView.OnScrollChangeListener onScrollChangeListener =
				(v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
					View view = v.getChildAt(v.getChildCount() - 1);
					if (view != null) {
						// diff is how far the last child extends past the visible height. scrollY
						// at or beyond it means the bottom is reached, and scrollY > oldScrollY
						// limits this to downward scrolls.
						int diff = (view.getMeasuredHeight() - v.getMeasuredHeight());
						if (scrollY >= diff && scrollY > oldScrollY) {
							if (!loading && hasMore) {
								setShimmerVisible(true);
								new Handler().postDelayed(() -> {
									loadMatches( false);
								}, 3000);
								// loading is set at once rather than in the delayed task, so
								// scroll events during the three-second wait start no further
								// requests.
								loading = true;
							}
						}
					}
				};
		scrollView.setOnScrollChangeListener(onScrollChangeListener);
	}

	public interface MatchesListener {
	}
}
