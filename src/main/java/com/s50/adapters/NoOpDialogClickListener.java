package com.s50.adapters;

import android.content.DialogInterface;

// Does nothing when a comment menu entry is clicked
class NoOpDialogClickListener implements DialogInterface.OnClickListener{
    /**
     * The listener argument is accepted but neither stored nor used.
     */
    NoOpDialogClickListener(CommentMenuLongClickListener listener) {}

    @Override
    public void onClick(DialogInterface dialog, int which) { }
}
