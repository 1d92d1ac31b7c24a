/*
 * Hides the overlay layout it is given each time the attached bottom sheet reaches the collapsed
 * state. Sliding and every other state change leave the overlay as it is.
 */
package com.s50.activities;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class BottomSheetHideCallback extends BottomSheetBehavior.BottomSheetCallback {
    final RelativeLayout layout;

    BottomSheetHideCallback(RelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        // Hide the overlay once the sheet is collapsed
        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
    }
}
