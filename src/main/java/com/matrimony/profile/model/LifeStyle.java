/*
 * Holds the lifestyle section that getLifeStyle reads; its keys match those updateLifeStyle sends,
 * so a loaded value can go back unchanged.
 */
package com.matrimony.profile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's lifestyle; "-" stands for a value never set.
 */
public class LifeStyle implements Serializable {
    /**
     * Gson fills these public fields directly; the getters only read them.
     */
    @SerializedName("foodHabits")
    public String foodHabits;

    @SerializedName("smoking")
    public String smoking;

    @SerializedName("drinking")
    public String drinking;

    @SerializedName("interests")
    public String interests;

    @SerializedName("favourites")
    public String favourites;

    public String getFoodHabits() {
        return foodHabits;
    }

    public String getSmoking() {
        return smoking;
    }

    public String getDrinking() {
        return drinking;
    }

    public String getInterests() {
        return interests;
    }

    public String getFavourites() {
        return favourites;
    }
}
