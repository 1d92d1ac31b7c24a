package com.s50.fragments;

import com.s50.model.SearchResponse;

import i.E;
import i.b_2;
import i.d_2;

/**
 * Applies one page of match search results to MatchesFragment.
 */
class MatchesPageCallback implements d_2<SearchResponse> {

	final MatchesFragment fragment;

	MatchesPageCallback(MatchesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void a(b_2<SearchResponse> call, E<SearchResponse> response) {
		SearchResponse sr = response.a();
		if (sr != null && sr.isSuccess()) {
			fragment.currentPage = sr.getCurrentPage();
			fragment.totalPages = sr.getTotalPages();
			fragment.matches.addAll(sr.getMatches());
			// On the last page, for example page 3 of 3, hasMore becomes false and scrolling stops
			// requesting more.
			fragment.hasMore = fragment.currentPage < fragment.totalPages;

		}
		// These steps also run on an unsuccessful response or an empty body, so the next scroll
		// can try again.
		fragment.adapter.c();
		fragment.setShimmerVisible(false);
		fragment.loading = false;
	}

	@Override
	public void a(b_2<SearchResponse> call, Throwable t) {
		fragment.setShimmerVisible(false);
	}
}
