/*
 * Holds one notification as Gson decodes it, with each field bound to the JSON key in its
 * annotation. A key missing from the reply leaves its field at the Java default, so the ids read
 * 0, the flags read false and the strings read null.
 */
package com.s50.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationItem implements Serializable {
    @SerializedName("sentOn")
    public String sentOn;
    @SerializedName("userID")
    public long userID;
    @SerializedName("postID")
    public long postID;
    @SerializedName("read")
    public boolean read;
    @SerializedName("seen")
    public boolean seen;
    @SerializedName("type")
    public String type;

    public boolean isRead() {
        return read;
    }

    public String getSentOn() {
        return sentOn;
    }

    public long getPostID() {
        return postID;
    }

    public long getUserID() {
        return userID;
    }

    public boolean isSeen() {
        return seen;
    }

    public String getType() {
        return type;
    }
}
