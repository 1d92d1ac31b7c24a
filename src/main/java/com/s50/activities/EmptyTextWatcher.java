package com.s50.activities;

import android.text.Editable;
import android.text.TextWatcher;

class EmptyTextWatcher implements TextWatcher {
    final NewPost newPost;

    EmptyTextWatcher(NewPost post) {
        this.newPost = post;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Disable the share item while the input is empty.
        newPost.submitDisabled = s.length() == 0;
        // Makes the menu rebuild, so it picks up the new submitDisabled value.
        newPost.invalidateOptionsMenu();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
