/*
 * Describes a chat contact as Gson decodes it. Unlike UserProfile, its id is a string rather than
 * a number, and every field is a nullable string, so any absent key reads as null through its
 * getter.
 */
package com.s50.model.chat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatContact implements Serializable {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("img")
    public String img;

    @SerializedName("token")
    public String token;

    @SerializedName("status")
    public String status;

    @SerializedName("message")
    public String message;

    /**
     * Holds the raw string sent by the server; no parsing happens here.
     */
    @SerializedName("last_seen")
    public String last_seen;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getToken() {
        return token;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getLast_seen() {
        return last_seen;
    }
}
