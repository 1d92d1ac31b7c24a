package com.s50.activities;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Hides one layout when its bottom sheet collapses.
 */
class ProfileSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    final RelativeLayout layout;

    ProfileSheetCallback(RelativeLayout layout) {
        this.layout = layout;
    }

    @Override //hide the layout once the sheet is collapsed
    public void onStateChanged(View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            this.layout.setVisibility(View.GONE);
        }
    }

    /**
     * Slide progress is ignored; only the collapsed state matters.
     */
    @Override
    public void onSlide(View view, float slideOffset) {
    }
}
