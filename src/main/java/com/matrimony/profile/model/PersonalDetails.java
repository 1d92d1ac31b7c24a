/*
 * Holds the personal details that getPersonalDetails returns for the edit form. Some fields come
 * back in a different shape from the one updatePersonalDetails sends: location joins the separate
 * city and country, and only the height text returns, not the spinner index.
 */
package com.matrimony.profile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's personal details. location comes as "city, country" and annualIncome as
 * "amount (currency)"; "-" stands for a value never set.
 */
public class PersonalDetails implements Serializable {
    @SerializedName("createdBy")
    public String createdBy;

    @SerializedName("maritalStatus")
    public String maritalStatus;

    @SerializedName("motherTongue")
    public String motherTongue;

    @SerializedName("languagesKnown")
    public String languagesKnown;

    /**
     * Only the text comes back, so a form that needs the spinner position has to find this text
     * among its items; heightIndex is sent but not returned.
     */
    @SerializedName("height")
    public String height;

    /**
     * Splitting on ", " recovers the separate city and country that the update sends.
     */
    @SerializedName("location")
    public String location;

    @SerializedName("nationality")
    public String nationality;

    /**
     * The currency sits between the last "(" and ")", so "50000 (USD)" holds the amount 50000 and
     * the currency USD.
     */
    @SerializedName("annualIncome")
    public String annualIncome;

    @SerializedName("highestEducation")
    public String highestEducation;

    @SerializedName("physicalStatus")
    public String physicalStatus;

    @SerializedName("culturalBackground")
    public String culturalBackground;

    public String getCreatedBy() {
        return createdBy;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public String getMotherTongue() {
        return motherTongue;
    }

    public String getLanguagesKnown() {
        return languagesKnown;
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

    public String getAnnualIncome() {
        return annualIncome;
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
}
