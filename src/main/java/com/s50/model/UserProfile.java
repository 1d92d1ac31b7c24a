/*
 * Models a user record that several server replies share. Gson fills whichever keys the JSON
 * carries, grouped below as common, search and account attributes, and leaves the rest null, zero
 * or false. The two shorter constructors build a profile locally from an id, name and image,
 * optionally adding a token and a badge count, and leave every other field at its default. Search
 * attributes such as age and height are kept as strings exactly as sent, so callers must parse
 * them before any numeric use.
 */
package com.s50.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserProfile implements Serializable {

    //Common attributes
    @SerializedName("id")
    public long id;

    @SerializedName("name")
    public String name;

    @SerializedName("img")
    public String img;

    /**
     * Neither constructor sets firebase_token; only decoding or a direct write to this public
     * field fills it. It is a separate key from token, with its own getter.
     */
    @SerializedName("firebase_token")
    public String firebase_token;

    @SerializedName("token")
    public String token;

    /**
     * Because badge is a primitive int, a reply without the key yields 0 rather than null.
     */
    @SerializedName("badge")
    public int badge;

    //Search attributes

    @SerializedName("age")
    public String age;

    @SerializedName("location")
    public String location;

    @SerializedName("gender")
    public String gender;

    @SerializedName("height")
    public String height;

    @SerializedName("cast")
    public String cast;

    @SerializedName("religion")
    public String religion;

    @SerializedName("education")
    public String education;

    @SerializedName("clan")
    public String clan;

    @SerializedName("about")
    public String about;

    @SerializedName("status")
    public String status;

    @SerializedName("friends")
    public String friends;

    @SerializedName("requests")
    public String requests;

    //Account attributes
    @SerializedName("username")
    public String username;

    @SerializedName("message")
    public String message;

    @SerializedName("login_token")
    public String login_token;

    @SerializedName("country")
    public String country;

    @SerializedName("city")
    public String city;

    /**
     * Both isSuccessful() and isSuccess() read this field and return the same value.
     */
    @SerializedName("success")
    public boolean success;

    /**
     * Gson can build instances through this no-argument constructor, so every field starts at its
     * Java default before the JSON keys are applied.
     */
    public UserProfile() {
    }

    public UserProfile(long id, String name, String img) {
        this.id = id;
        this.name = name;
        this.img = img;
    }

    /**
     * Adds token and badge, which the three-argument form leaves empty, alongside id, name and
     * img.
     */
    public UserProfile(long id, String name, String img, String token, int badge) {
        this.id = id;
        this.name = name;
        this.img = img;
        this.token = token;
        this.badge = badge;
    }

    public String getAge() {
        return age;
    }

    public String getLocation() {
        return location;
    }

    public long getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getFirebase_token() {
        return firebase_token;
    }

    public String getToken() {
        return token;
    }

    public String getHeight() {
        return height;
    }

    public String getCast() {
        return cast;
    }

    public String getReligion() {
        return religion;
    }

    public String getEducation() {
        return education;
    }

    public String getClan() {
        return clan;
    }

    public String getAbout() {
        return about;
    }

    public String getUsername() {
        return username;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccessful() {
        return success;
    }

    public String getLogin_token() {
        return login_token;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getStatus() {
        return status;
    }

    public String getFriends() {
        return friends;
    }

    public String getRequests() {
        return requests;
    }

    public int getBadge() {
        return badge;
    }
}
