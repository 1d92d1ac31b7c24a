/*
 * Applies one page of search results to the Filter screen. On success it appends the matches,
 * records the current and total page counts and works out whether more pages remain. It then
 * refreshes the adapter and clears Filter's loading flag so another page can be requested. The
 * firstPage flag only chooses which spinner to hide.
 */
package com.s50.activities;

import android.view.View;
import android.widget.Toast;

import com.s50.model.SearchResponse;
import com.cydatec.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles one page of search results for Filter. When firstPage is true it hides progressBar,
 * otherwise it hides loadingProgress.
 */
class FilterPageCallback implements Callback<SearchResponse> {
    final Filter filter;
    final boolean firstPage;

    FilterPageCallback(Filter filter, boolean firstPage) {
        this.filter = filter;
        this.firstPage = firstPage;
    }

    @Override
    public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
        SearchResponse responseBody = response.body();
        if (responseBody == null) {
            // A missing body is handled as a network failure, with a null throwable.
            onFailure(call, null);
            return;
        }
        if (responseBody.isSuccess()) {
            filter.currentPage = responseBody.getCurrentPage();
            filter.pageCount = responseBody.getTotalPages();
            filter.matches.addAll(responseBody.getMatches());
            // For example, page 2 of 5 leaves hasMore true, and page 5 of 5 sets it false.
            filter.hasMore = filter.currentPage < filter.pageCount;
        } else {
            // The existing matches stay in the list and only the no-matches view is shown.
            filter.noMatches.setVisibility(View.VISIBLE);
        }

        filter.adapter.notifyDataSetChanged();
        if (firstPage)
            filter.progressBar.setVisibility(View.GONE);
        else
            filter.loadingProgress.setVisibility(View.GONE);
        filter.loading = false;
    }

    @Override
    public void onFailure(Call<SearchResponse> call, Throwable t) {
        if (firstPage) {
            filter.progressBar.setVisibility(View.GONE);
        } else {
            filter.loadingProgress.setVisibility(View.GONE);
            // the page was advanced before this request; the next scroll asks for it again
            filter.currentPage--;
        }
        filter.loading = false;
        AppUtils.showToast(filter, "Check your internet connection or try again", Toast.LENGTH_LONG);
    }
}
