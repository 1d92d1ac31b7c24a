/*
 * One heading and value row, as sent in FullProfile's section lists and bound by DetailsAdapter.
 */
package com.matrimony.profile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One row of a profile section: a heading and the value shown beside it.
 */
public class ProfileDetail implements Serializable {
    @SerializedName("heading")
    public String heading;

    @SerializedName("value")
    public String value;

    public String getHeading() {
        return heading;
    }

    public String getValue() {
        return value;
    }
}
