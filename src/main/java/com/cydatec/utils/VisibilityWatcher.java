/*
 * A TextWatcher that hides the given TextView while the watched text is empty and shows it once
 * any character is present.
 */
package com.cydatec.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

public class VisibilityWatcher implements TextWatcher {
    private TextView textView;

    public VisibilityWatcher(TextView mTextView) {
        textView = mTextView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 0) {
            // INVISIBLE keeps the view's space in the layout, unlike GONE, so nearby views do not
            // shift as the text empties and fills.
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
