package com.s50.activities;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Hides one layout when its bottom sheet collapses; the Profile argument is not kept.
 */
class ProfileSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    final RelativeLayout layout;

    ProfileSheetCallback(Profile profile, RelativeLayout layout) {
        this.layout = layout;
    }

    @Override //hide the layout once the sheet is collapsed
    public void onStateChanged(View bottomSheet, int newState) {
        // 4 is BottomSheetBehavior.STATE_COLLAPSED and 8 is View.GONE.
        if (newState == 4) {
            this.layout.setVisibility(8);
        }
    }

    /**
     * Slide progress is ignored; only the collapsed state matters.
     */
    @Override
    public void onSlide(View view, float f2) {
    }
}
