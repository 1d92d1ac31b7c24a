package com.s50.adapters;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

class AdReplacer extends AdListener {
    final AdView adView;
    final LinearLayout.LayoutParams params;
    final View view;
    final LinearLayout layout;
    final View placeholderView;
    final PostTimelineAdapter outer;

    AdReplacer(PostTimelineAdapter s50, LinearLayout linearLayout, View view, AdView adView,
               LinearLayout.LayoutParams params, View pv) {
        this.outer = s50;
        this.layout = linearLayout;
        this.view = view;
        this.adView = adView;
        this.params = params;
        this.placeholderView = pv;

    }

    // swaps the placeholder view for the ad view
    @Override
    public void onAdLoaded() {
        layout.removeView(view);
        // The ad takes the removed view's place at the end of the layout, using the params
        // supplied at construction.
        layout.addView(adView, params);
        super.onAdLoaded();
        // The adapter's ad count only rises when an ad has actually replaced its view.
        outer.adCounter++;
        outer.adViews.add(placeholderView);
    }
}
