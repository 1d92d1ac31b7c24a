package com.s50.activities;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class SingleProfileSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    final SingleProfile profile;

    SingleProfileSheetCallback(SingleProfile profile) {
        this.profile = profile;
    }

    /**
     * 4 is BottomSheetBehavior.STATE_COLLAPSED; 8 below is View.GONE.
     */
    @Override //hide the layout once the sheet is collapsed
    public void onStateChanged(View bottomSheet, int newState) {
        if (newState == 4) {
            this.profile.mainRelativeLayout.setVisibility(8);
        }
    }

    /**
     * Slide progress is ignored; only the collapsed state matters.
     */
    @Override
    public void onSlide(View view, float f2) {
    }
}
