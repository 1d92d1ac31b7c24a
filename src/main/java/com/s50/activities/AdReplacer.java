package com.s50.activities;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.f_2;

/**
 * When d() runs, adView is replaced in container by adContent using childParams, and then the base
 * method runs.
 */
class AdReplacer extends b_2 {
    final LinearLayout container;
    final View adView;
    final f_2 adContent;
    final LinearLayout.LayoutParams childParams;

	AdReplacer(final CompleteProfile profile, final LinearLayout container, final View adView, final f_2 adContent, final LinearLayout.LayoutParams childParams) {
        this.container = container;
        this.adView = adView;
        this.adContent = adContent;
        this.childParams = childParams;
    }
    
    @Override
    public void d() {
        // Removing before adding means the container never holds both views at once.
        this.container.removeView(this.adView);
        this.container.addView(this.adContent, this.childParams);
        super.d();
    }
}
