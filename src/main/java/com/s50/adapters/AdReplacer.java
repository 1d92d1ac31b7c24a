/*
 * Waits for a banner ad to load and then places it in a timeline row. It takes the placeholder out
 * of the row's layout and adds the ad view with the given layout parameters. It then updates the
 * adapter's ad counter and its list of ad rows.
 */
package com.s50.adapters;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

class AdReplacer extends AdListener {
    final AdView adView;
    final LinearLayout.LayoutParams params;
    final View placeholderView;
    final LinearLayout layout;
    final View rowView;
    final PostTimelineAdapter outer;

    AdReplacer(PostTimelineAdapter adapter, LinearLayout linearLayout, View placeholderView, AdView adView,
               LinearLayout.LayoutParams params, View rowView) {
        this.outer = adapter;
        this.layout = linearLayout;
        this.placeholderView = placeholderView;
        this.adView = adView;
        this.params = params;
        this.rowView = rowView;

    }

    // swaps the placeholder view for the ad view
    @Override
    public void onAdLoaded() {
        layout.removeView(placeholderView);
        layout.addView(adView, params);
        super.onAdLoaded();
        // The counter and list change only here, so a row whose ad never loads keeps its
        // placeholder and is not counted.
        outer.adCounter++;
        outer.adViews.add(rowView);
    }
}
