/*
 * Carries the answer of getCompleteProfile: name, photo and about text, plus four sections as rows
 * of headings and values. CompleteProfileLoadCallback copies the lists into CompleteProfile and
 * gives each list its own DetailsAdapter.
 */
package com.matrimony.profile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A whole profile as CompleteProfile shows it. Each list starts with two entries that are not
 * shown (DetailsAdapter drops them), followed by the shown rows. about is "-" when never set.
 */
public class FullProfile implements Serializable {
    /**
     * Parsed as a URI for the profile picture view.
     */
    @SerializedName("img")
    public String img;

    @SerializedName("name")
    public String name;

    @SerializedName("about")
    public String about;

    /**
     * If a key is missing from the JSON, Gson leaves the list null because no default is set here.
     */
    @SerializedName("personalDetails")
    public List<ProfileDetail> personalDetails;

    @SerializedName("lifeStyle")
    public List<ProfileDetail> lifeStyle;

    @SerializedName("familyInfo")
    public List<ProfileDetail> familyInfo;

    @SerializedName("partnerPreferences")
    public List<ProfileDetail> partnerPreferences;

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getAbout() {
        return about;
    }

    /**
     * Returns the stored list itself; DetailsAdapter changes it in place.
     */
    public List<ProfileDetail> getPersonalDetails() {
        return personalDetails;
    }

    public List<ProfileDetail> getLifeStyle() {
        return lifeStyle;
    }

    public List<ProfileDetail> getFamilyInfo() {
        return familyInfo;
    }

    public List<ProfileDetail> getPartnerPreferences() {
        return partnerPreferences;
    }
}
