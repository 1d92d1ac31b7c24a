package com.s50.model.chat;

import com.cydatec.utils.AppUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Summary of one conversation for the thread list. Its natural order puts the newest last message
 * first.
 */
public class ChatThread implements Serializable, Comparable<ChatThread> {
    //partner ID
    @SerializedName("partner_id")
    public String partner_id;

    //last message in this thread
    @SerializedName("last_message")
    public String last_message;

    //Timestamp of the last message
    @SerializedName("last_message_time")
    public String last_message_time;

    //Sender of last message
    @SerializedName("last_message_sender")
    public String last_message_sender;

    //Status of Last message
    @SerializedName("last_message_status")
    public String last_message_status;

    //Number of unread messages in this thread
    @SerializedName("unreadMessages")
    public int unreadMessages;


    /**
     * Sets every field, so any of the strings passed as null stays null.
     */
    public ChatThread(String partner_id, String last_message, String last_message_time, String last_message_sender, String last_message_status, int unreadMessages) {
        this.partner_id = partner_id;
        this.last_message = last_message;
        this.last_message_time = last_message_time;
        this.last_message_sender = last_message_sender;
        this.last_message_status = last_message_status;
        this.unreadMessages = unreadMessages;
    }

    // Descending order of last message time
    @Override
    public int compareTo(ChatThread item) {
        // A thread without a time sorts after those with one; two without compare as equal.
        if (getLast_message_time() != null && item.getLast_message_time() != null) {

            int x = AppUtils.parseTimestamp(getLast_message_time());
            int y = AppUtils.parseTimestamp(item.getLast_message_time());
            // Arguments are swapped to get descending order: x=100, y=200 gives a positive result,
            // so this thread sorts after the newer one. Integer.compare also avoids the overflow a
            // subtraction could hit.
            return Integer.compare(y, x);
        }

        return Boolean.compare(getLast_message_time() == null, item.getLast_message_time() == null);
    }


    public String getPartner_id() {
        return partner_id;
    }

    public String getLast_message() {
        return last_message;
    }

    public String getLast_message_time() {
        return last_message_time;
    }

    public String getLast_message_sender() {
        return last_message_sender;
    }

    public String getLast_message_status() {
        return last_message_status;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }
}
