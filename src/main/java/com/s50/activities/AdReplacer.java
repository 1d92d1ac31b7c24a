package com.s50.activities;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * When onAdLoaded() runs, adView is replaced in container by adContent using childParams, and then the base
 * method runs.
 */
class AdReplacer extends AdListener {
    final LinearLayout container;
    final View adView;
    final AdView adContent;
    final LinearLayout.LayoutParams childParams;

	AdReplacer(final CompleteProfile profile, final LinearLayout container, final View adView, final AdView adContent, final LinearLayout.LayoutParams childParams) {
        this.container = container;
        this.adView = adView;
        this.adContent = adContent;
        this.childParams = childParams;
    }
    
    @Override
    public void onAdLoaded() {
        // Removing before adding means the container never holds both views at once.
        this.container.removeView(this.adView);
        this.container.addView(this.adContent, this.childParams);
        super.onAdLoaded();
    }
}
