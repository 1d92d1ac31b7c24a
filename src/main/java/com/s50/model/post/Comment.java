/*
 * Represents one comment on a post as Gson decodes it, tied to its post and author by numeric ids.
 * The hasChild, isChild and hasLikes flags are copied straight from the reply, with no check that
 * they agree.
 */
package com.s50.model.post;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Comment implements Serializable {
    @SerializedName("commentedOn")
    public String commentedOn;

    @SerializedName("content")
    public String content;

    @SerializedName("commentID")
    public long commentID;

    @SerializedName("postID")
    public long postID;

    @SerializedName("userID")
    public long userID;

    @SerializedName("hasChild")
    public boolean hasChild;

    /**
     * The JSON key and the field are both named isChild, so its getter is isChild(), while the
     * other two flags get an isHas prefix.
     */
    @SerializedName("isChild")
    public boolean isChild;

    @SerializedName("hasLikes")
    public boolean hasLikes;

    public Comment() {
    }

    /**
     * Parameters run commentID, postID, userID, then content before commentedOn. This order
     * differs from the field declarations, so positional calls must follow this list.
     */
    public Comment(long commentID, long postID, long userID, String content, String commentedOn, boolean hasChild, boolean isChild, boolean hasLikes) {
        this.commentID = commentID;
        this.postID = postID;
        this.userID = userID;
        this.content = content;
        this.commentedOn = commentedOn;
        this.hasChild = hasChild;
        this.isChild = isChild;
        this.hasLikes = hasLikes;
    }

    public long getUserID() {
        return userID;
    }

    public String getContent() {
        return content;
    }

    public long getCommentID() {
        return commentID;
    }

    public boolean isChild() {
        return isChild;
    }

    public String getCommentedOn() {
        return commentedOn;
    }

    public long getPostID() {
        return postID;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public boolean isHasLikes() {
        return hasLikes;
    }
}
