/*
 * Both fields are set by the only constructor, and Gson writes them under the title and body keys.
 */
package com.s50.notifications;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * The visible part of a push: its title and body.
 */
public class NotificationContent implements Serializable {

    @SerializedName("title")
    public String title;

    @SerializedName("body")
    public String body;

    public NotificationContent(String title, String body) {
        this.title = title;
        this.body = body;
    }
}
