/*
 * Plain record with public fields and getters. The SerializedName keys equal the field names, so
 * Gson and the Firebase mappers read the same property names. The empty constructor is the one
 * those mappers use to create instances. The full constructor sets every field.
 */
package com.s50.model.chat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One chat message, as stored under chats/<pair>/messages and in the local conversations table.
 * Sender and receiver are user ids kept as strings; both times are unparsed GMT strings.
 */
public class ChatMessage implements Serializable {
    @SerializedName("id")
    public int id;

    @SerializedName("date")
    public String date;

    @SerializedName("message")
    public String message;

    @SerializedName("seen_time")
    public String seen_time;

    @SerializedName("sender")
    public String sender;

    @SerializedName("receiver")
    public String receiver;

    /**
     * Holds a state word such as sent, delivered or seen, the same words that the chat meta's
     * last_message_status takes.
     */
    @SerializedName("status")
    public String status;

    public ChatMessage() {
    }

    /**
     * All arguments except id are strings, so a call with arguments in the wrong order still
     * compiles. The order is id, date, message, seen_time, sender, receiver, status.
     */
    public ChatMessage(int id, String date, String message, String seen_time, String sender, String receiver, String status) {
        this.id = id;
        this.date = date;
        this.message = message;
        this.seen_time = seen_time;
        this.sender = sender;
        this.receiver = receiver;
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    public String getSeen_time() {
        return seen_time;
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getStatus() {
        return status;
    }
}
