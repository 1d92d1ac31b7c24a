/*
 * Holds the family info section that getFamilyInfo returns and that EditFamilyInfo shows through
 * showFamilyInfo; Gson fills the public fields by their serialized names.
 */
package com.matrimony.profile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's family info; "-" stands for a value never set, aboutFamily included.
 */
public class FamilyInfo implements Serializable {
    /**
     * Each JSON key is fixed by its annotation, so renaming a field keeps the key as long as the
     * annotation stays.
     */
    @SerializedName("familyValue")
    public String familyValue;

    @SerializedName("familyType")
    public String familyType;

    @SerializedName("familyStatus")
    public String familyStatus;

    @SerializedName("religiousValues")
    public String religiousValues;

    @SerializedName("ethnicity")
    public String ethnicity;

    @SerializedName("aboutFamily")
    public String aboutFamily;

    public String getFamilyValue() {
        return familyValue;
    }

    public String getFamilyType() {
        return familyType;
    }

    public String getFamilyStatus() {
        return familyStatus;
    }

    public String getReligiousValues() {
        return religiousValues;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public String getAboutFamily() {
        return aboutFamily;
    }
}
