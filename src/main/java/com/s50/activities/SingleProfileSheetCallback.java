/*
 * Hides the profile's main relative layout whenever its bottom sheet reaches the collapsed state;
 * sliding and the other states change nothing.
 */
package com.s50.activities;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class SingleProfileSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    /**
     * The layout is reached through the profile at each collapse rather than captured when the
     * callback is built.
     */
    final SingleProfile profile;

    SingleProfileSheetCallback(SingleProfile profile) {
        this.profile = profile;
    }

    @Override //hide the layout once the sheet is collapsed
    public void onStateChanged(View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            this.profile.mainRelativeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
    }
}
