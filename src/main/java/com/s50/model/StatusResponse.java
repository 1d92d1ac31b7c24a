/*
 * Decodes a bare server reply holding only a success flag and a message; a missing key leaves
 * false or null.
 */
package com.s50.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StatusResponse implements Serializable {
    @SerializedName("message")
    public String message;

    @SerializedName("success")
    public boolean success;

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
