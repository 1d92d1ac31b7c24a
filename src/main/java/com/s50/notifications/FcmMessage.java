package com.s50.notifications;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for FcmApi.sendNotification; each SerializedName fixes the JSON key Gson writes.
 * The first constructor sends both a data and a notification block, while the second leaves
 * notification null, and Gson leaves null fields out by default, so that message carries data
 * only.
 */
public class FcmMessage implements Serializable {

    @SerializedName("data")
    public NotificationData data;

    @SerializedName("collapse_key")
    public String collapse_key;

    @SerializedName("notification")
    public NotificationContent notification;

    @SerializedName("priority")
    public String priority;

    /**
     * The target of the message, given to FCM as its "to" field.
     */
    @SerializedName("to")
    public String to;

    public FcmMessage(NotificationData data, String collapse_key, NotificationContent notification, String priority, String to) {
        this.data = data;
        this.collapse_key = collapse_key;
        this.notification = notification;
        this.priority = priority;
        this.to = to;
    }

    /**
     * Leaves notification null so that Gson writes a data-only message.
     */
    public FcmMessage(NotificationData data, String collapse_key, String priority, String to) {
        this.data = data;
        this.collapse_key = collapse_key;
        this.priority = priority;
        this.to = to;
    }

    public String getCollapse_key() {
        return collapse_key;
    }

    public NotificationData getData() {
        return data;
    }

    public NotificationContent getNotification() {
        return notification;
    }

    public String getPriority() {
        return priority;
    }

    public String getTo() {
        return to;
    }

}
