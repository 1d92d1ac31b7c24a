/*
 * Swaps a placeholder view for a banner ad once the ad has loaded, so the slot shows the
 * placeholder until then and the ad afterwards. It is built with the container, both views and the
 * layout parameters to use.
 */
package com.s50.activities;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * When onAdLoaded() runs, placeholder is replaced in container by adView using childParams, and then
 * the base method runs.
 */
class CompleteProfileAdListener extends AdListener {
    final LinearLayout container;
    final View placeholder;
    final AdView adView;
    /**
     * The layout parameters that adView gets when it joins the container.
     */
    final LinearLayout.LayoutParams childParams;

    CompleteProfileAdListener(final LinearLayout container, final View placeholder, final AdView adView, final LinearLayout.LayoutParams childParams) {
        this.container = container;
        this.placeholder = placeholder;
        this.adView = adView;
        this.childParams = childParams;
    }
    
    @Override
    public void onAdLoaded() {
        // Removing before adding means the container never holds both views at once.
        this.container.removeView(this.placeholder);
        this.container.addView(this.adView, this.childParams);
        // Runs last, after the views have been swapped.
        super.onAdLoaded();
    }
}
