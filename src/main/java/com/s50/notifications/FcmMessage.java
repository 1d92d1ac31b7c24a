package com.s50.notifications;

import java.io.Serializable;

import d.b.g.a.c_2;

public class FcmMessage implements Serializable {

    @c_2("data")
    public NotificationData data;

    @c_2("collapse_key")
    public String collapse_key;

    @c_2("notification")
    public NotificationContent notification;

    @c_2("priority")
    public String priority;

    @c_2("to")
    public String to;

    public FcmMessage(NotificationData data, String collapse_key, NotificationContent notification, String priority, String to) {
        this.data = data;
        this.collapse_key = collapse_key;
        this.notification = notification;
        this.priority = priority;
        this.to = to;
    }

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
