/*
 * Holds a single post as Gson decodes it: the author and post ids, the text, optional image or
 * video URLs, a numeric privacy level, a string type, the creation time as sent, and flags for
 * comments, likes, timeline hiding and notifications. The class declares no constructor of its
 * own, so only decoding or direct writes to its public fields fill it.
 */
package com.s50.model.post;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Post implements Serializable {
    @SerializedName("content")
    public String content;
    @SerializedName("postID")
    public long postID;
    @SerializedName("userID")
    public long userID;
    @SerializedName("privacy")
    public int privacy;
    @SerializedName("type")
    public String type;
    @SerializedName("imgURL")
    public String imgURL;
    @SerializedName("videoURL")
    public String videoURL;
    /**
     * createdOn stays a string, so any ordering or display by time needs parsing elsewhere.
     */
    @SerializedName("createdOn")
    public String createdOn;
    @SerializedName("hasComments")
    public boolean hasComments;
    @SerializedName("hasLikes")
    public boolean hasLikes;
    @SerializedName("hiddenFromTimeline")
    public boolean hiddenFromTimeline;
    @SerializedName("notifications")
    public boolean notifications;

    public long getUserID() {
        return userID;
    }

    public String getContent() {
        return content;
    }

    public long getPostID() {
        return postID;
    }

    public int getPrivacy() {
        return privacy;
    }

    public String getType() {
        return type;
    }

    public String getImgURL() {
        return imgURL;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public boolean isNotifications() {
        return notifications;
    }

    public boolean isHasComments() {
        return hasComments;
    }

    public boolean isHiddenFromTimeline() {
        return hiddenFromTimeline;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public boolean isHasLikes() {
        return hasLikes;
    }
}
