package com.s50.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Editing the text back to exactly its initial value disables the share item again. For example,
 * "hi" to "hi!" enables it, and back to "hi" disables it.
 */
class ChangeTextWatcher implements TextWatcher {
    final NewPost newPost;

    ChangeTextWatcher(NewPost post) {
        newPost = post;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Disable the share item if the text is empty or equals the initial value.
        if (!(newPost.contentParts[1].contentEquals(s)) && s.length() != 0) {
            newPost.submitDisabled = false;
        } else {
            newPost.submitDisabled = true;
        }
        newPost.invalidateOptionsMenu();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
