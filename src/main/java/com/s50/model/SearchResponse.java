/*
 * Carries one page of user search results as Gson decodes it: a success flag, an error code, the
 * matching profiles, and the page count and current page.
 */
package com.s50.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResponse implements Serializable {

    @SerializedName("success")
    public boolean success;

    @SerializedName("errorCode")
    public int errorCode;

    /**
     * This is null, not empty, when the reply has no matches key. The getter returns this same
     * list, so a caller that edits it also changes the response.
     */
    @SerializedName("matches")
    public ArrayList<UserProfile> matches;

    @SerializedName("totalPages")
    public int totalPages;

    @SerializedName("currentPage")
    public int currentPage;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ArrayList<UserProfile> getMatches() {
        return matches;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getCurrentPage() {
        return currentPage;
    }
}
