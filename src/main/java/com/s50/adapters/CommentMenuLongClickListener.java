package com.s50.adapters;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows the comment menu as a title-less dialog at the screen height of the long-pressed comment.
 */
class CommentMenuLongClickListener implements View.OnLongClickListener {
    final CommentsAdapter owner;
    final ArrayAdapter menuAdapter;
    final View anchorView;

    CommentMenuLongClickListener(CommentsAdapter owner, ArrayAdapter menuAdapter, View layout) {
        this.owner = owner;
        this.menuAdapter = menuAdapter;
        this.anchorView = layout;
    }

    @Override
    public boolean onLongClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
        DialogInterface.OnClickListener callback = new NoOpDialogClickListener(this);
        builder.setAdapter(menuAdapter, callback);

        Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //show dialog on top of the comment
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        //get the coordinates of the comment item view
        //and pass it to the dialog
        final int[] coords = new int[2];
        anchorView.getLocationOnScreen(coords);
        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // With TOP gravity, this y value puts the dialog's top at the comment's top on screen,
        // centred horizontally.
        wmlp.y = coords[1];

        dialog.show();
        // Returning true consumes the long click, so the row's click does not follow it.
        return true;
    }
}
