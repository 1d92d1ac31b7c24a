/*
 * The two constructors fill separate sets of fields, so every instance leaves the rest null. A
 * chat push has no type, and a typed push has no key, img, message or token.
 */
package com.s50.notifications;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * The data of a push, read by FMS under these names. A chat message carries no type; the other
 * pushes carry the sender's id, name and a type (like, comment, request, requestReceived).
 * Fields left null are not sent.
 */
public class NotificationData implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("key")
    public String key;

    @SerializedName("name")
    public String name;

    @SerializedName("img")
    public String img;

    @SerializedName("message")
    public String message;

    @SerializedName("token")
    public String token;

    @SerializedName("type")
    public String type;

    /**
     * A chat message: key is the message's key in the chat, id the sender's id.
     */
    public NotificationData(String key, String id, String name, String img, String message, String token) {
        this.key = key;
        this.id = id;
        this.name = name;
        this.img = img;
        this.message = message;
        this.token = token;
    }

    /**
     * The typed form. type takes one of the words listed in the class comment, and id is passed as
     * a String even though user ids are numeric elsewhere.
     */
    public NotificationData(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }
}
