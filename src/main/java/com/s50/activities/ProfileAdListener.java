package com.s50.activities;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * Swaps a placeholder view for the ad view inside one LinearLayout.
 */
class ProfileAdListener extends AdListener {
    final LinearLayout layout;
    final View view;
    final AdView adView;
    final LinearLayout.LayoutParams params;

    ProfileAdListener(LinearLayout layout, View view, AdView adView, LinearLayout.LayoutParams params) {
        this.layout = layout;
        this.view = view;
        this.adView = adView;
        this.params = params;
    }

    @Override //replace shimmer view with the loaded ad
    public void onAdLoaded() {
        // The placeholder is removed first so the layout never shows both at once.
        this.layout.removeView(this.view);
        this.layout.addView(this.adView, this.params);
        super.onAdLoaded();
    }
}
