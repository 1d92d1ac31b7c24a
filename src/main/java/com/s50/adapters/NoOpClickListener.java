package com.s50.adapters;

import android.view.View;

/**
 * Click listener that does nothing. The adapter argument is not kept.
 */
class NoOpClickListener implements View.OnClickListener {

    NoOpClickListener(PostTimelineAdapter adapter) {


    }

    @Override
    public void onClick(View view) {
    }
}
