/*
 * Firestore's toObjects, as FriendRequestsLoadedListener uses it, builds instances through the
 * implicit no-argument constructor and fills them by property name. The SerializedName keys equal
 * the field names, so Gson and Firestore read the same names.
 */
package com.s50.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Sender and receiver are numeric user ids. Both timestamps are kept as unparsed strings.
 */
public class Friendship implements Serializable {
    @SerializedName("sentOn")
    public String sentOn;
    @SerializedName("updatedOn")
    public String updatedOn;
    @SerializedName("sender")
    public long sender;
    @SerializedName("receiver")
    public long receiver;
    @SerializedName("pending")
    public boolean pending;

    public long getReceiver() {
        return receiver;
    }

    public long getSender() {
        return sender;
    }

    public String getSentOn() {
        return sentOn;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public boolean isPending() {
        return pending;
    }
}
