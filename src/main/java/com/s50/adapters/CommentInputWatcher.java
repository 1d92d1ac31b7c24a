/*
 * TextWatcher for a comment input in PostTimelineAdapter; only onTextChanged acts, and it swaps
 * the image on the host's shared commentIcon.
 */
package com.s50.adapters;

import android.text.Editable;
import android.text.TextWatcher;

import com.s50.R;

/**
 * Switches the comment button's icon as the input changes. Empty input shows the camera icon,
 * anything else shows the send icon.
 */
class CommentInputWatcher implements TextWatcher {
    /**
     * commentIcon is read from the host on every change, so the watcher always acts on whichever
     * view the adapter currently holds there.
     */
    final PostTimelineAdapter host;

    CommentInputWatcher(PostTimelineAdapter host) {
        this.host = host;

    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Checked on every change, so clearing the field brings the camera icon back.
        if (charSequence.length() == 0) {
            host.commentIcon.setImageResource(R.drawable.ic_camera);
        } else {
            host.commentIcon.setImageResource(R.drawable.ic_send);
        }


    }
}
