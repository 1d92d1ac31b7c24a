/*
 * Records one like from a user on a comment, either decoded by Gson or built with the four-value
 * constructor.
 */
package com.s50.model.post;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Like implements Serializable {

    @SerializedName("userID")
    public long userID;

    @SerializedName("commentID")
    public long commentID;

    /**
     * Unlike the other ids, this is a boxed Long, so a like with no likeID key, or one built with
     * null, keeps null instead of 0.
     */
    @SerializedName("likeID")
    public Long likeID;

    @SerializedName("type")
    public long type;


    public Like() {
    }

    public Like(long userID, long commentID, Long likeID, long type) {
        this.userID = userID;
        this.commentID = commentID;
        this.likeID = likeID;
        this.type = type;
    }

    public long getType() {
        return type;
    }

    public long getCommentID() {
        return commentID;
    }

    public Long getLikeID() {
        return likeID;
    }

    public long getUserID() {
        return userID;
    }
}
