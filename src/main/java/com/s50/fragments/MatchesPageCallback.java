package com.s50.fragments;

import com.s50.model.SearchResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Applies one page of match search results to MatchesFragment.
 */
class MatchesPageCallback implements Callback<SearchResponse> {

	final MatchesFragment fragment;

	MatchesPageCallback(MatchesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
		SearchResponse sr = response.body();
		if (sr != null && sr.isSuccess()) {
			fragment.currentPage = sr.getCurrentPage();
			fragment.totalPages = sr.getTotalPages();
			fragment.matches.addAll(sr.getMatches());
			// On the last page, for example page 3 of 3, hasMore becomes false and scrolling stops
			// requesting more.
			fragment.hasMore = fragment.currentPage < fragment.totalPages;

		} else if (fragment.loading) {
			// A next page that did not come gives its number back, so the next scroll asks for it
			// again.
			fragment.currentPage--;
		}
		// These steps also run on an unsuccessful response or an empty body, so the next scroll
		// can try again.
		fragment.adapter.notifyDataSetChanged();
		fragment.setShimmerVisible(false);
		fragment.loading = false;
	}

	@Override
	public void onFailure(Call<SearchResponse> call, Throwable t) {
		// The same after a network error, and the next scroll may then ask again.
		if (fragment.loading) {
			fragment.currentPage--;
		}
		fragment.setShimmerVisible(false);
		fragment.loading = false;
	}
}
