package com.s50.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Editing the text back to exactly its initial value hides the menu again. For example, "hi" to
 * "hi!" shows it, and back to "hi" hides it.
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
        // Hide the menu if the text is empty or equals the initial value.
        if (!(newPost.contentParts[1].contentEquals(s)) && s.length() != 0) {
            newPost.canSubmit = false;
        } else {
            newPost.canSubmit = true;
        }
        newPost.invalidateOptionsMenu();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
