/*
 * Holds the partner preferences that getPartnerDetails returns, keyed exactly as
 * updatePartnerDetails sends them, so an edit form can load these values and send them back. The
 * ranges and the location each arrive joined in one string, which a form with separate inputs has
 * to split.
 */
package com.matrimony.profile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Partner preferences. age comes as "25 - 30", height as "150 to 180" and location as
 * "city, country"; "-" stands for a value never set and "Any" for no preference.
 */
public class PartnerDetails implements Serializable {
    @SerializedName("about")
    public String about;

    /**
     * One string holds the range, as in "25 - 30"; a form that shows the minimum and maximum
     * separately splits it on " - ".
     */
    @SerializedName("age")
    public String age;

    @SerializedName("motherTongue")
    public String motherTongue;

    /**
     * Splitting on " to " gives the two ends: "150 to 180" gives 150 and 180.
     */
    @SerializedName("height")
    public String height;

    /**
     * Splitting on ", " gives the city, then the country.
     */
    @SerializedName("location")
    public String location;

    @SerializedName("nationality")
    public String nationality;

    @SerializedName("highestEducation")
    public String highestEducation;

    @SerializedName("physicalStatus")
    public String physicalStatus;

    @SerializedName("culturalBackground")
    public String culturalBackground;

    @SerializedName("occupation")
    public String occupation;

    public String getAbout() {
        return about;
    }

    public String getAge() {
        return age;
    }

    public String getMotherTongue() {
        return motherTongue;
    }

    public String getHeight() {
        return height;
    }

    public String getLocation() {
        return location;
    }

    public String getNationality() {
        return nationality;
    }

    public String getHighestEducation() {
        return highestEducation;
    }

    public String getPhysicalStatus() {
        return physicalStatus;
    }

    public String getCulturalBackground() {
        return culturalBackground;
    }

    public String getOccupation() {
        return occupation;
    }
}
