// Stand-in for Google Mobile Ads' InterstitialAd: loaded on the main looper after loadAd; show()
// uses the loaded ad up and displays nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    // the ad unit this ad would come from
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> loaded = true);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows nothing in this stub, where the Google Mobile Ads interstitial covers the screen until
     * it is closed.
     */
    public void show() {
        loaded = false;
    }
}
