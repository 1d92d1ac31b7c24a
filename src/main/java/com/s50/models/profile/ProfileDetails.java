/*
 * Flat record with public fields, plain getters and no explicit constructor. It is filled by Gson
 * from the annotated keys or by direct assignment. Because it is Serializable, it can be passed
 * whole in a Bundle or an Intent extra.
 */
package com.s50.models.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The profile summary: what Profile shows and EditProfile edits. summary is the about text, mobile
 * is "+code number" and age the age spinner's item; "-" stands for a value never set.
 */
public class ProfileDetails implements Serializable {
    @SerializedName("name")
    public String name;

    @SerializedName("img")
    public String img;

    @SerializedName("summary")
    public String summary;

    /**
     * badge is the only numeric field. followers is a String, so a count arrives as text and is
     * shown exactly as given.
     */
    @SerializedName("badge")
    public int badge;

    @SerializedName("education")
    public String education;

    @SerializedName("location")
    public String location;

    @SerializedName("info")
    public String info;

    @SerializedName("followers")
    public String followers;

    @SerializedName("mobile")
    public String mobile;

    @SerializedName("age")
    public String age;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getSummary() {
        return summary;
    }

    public int getBadge() {
        return badge;
    }

    public String getEducation() {
        return education;
    }

    public String getLocation() {
        return location;
    }

    public String getInfo() {
        return info;
    }

    public String getFollowers() {
        return followers;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAge() {
        return age;
    }
}
