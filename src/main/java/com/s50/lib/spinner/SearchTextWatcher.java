/*
 * Only onTextChanged does any work. On each edit it passes the whole current text to the filter of
 * the dialog's list adapter, and an Android Filter publishes its results to the list when
 * filtering ends. The adapter must implement Filterable or the cast throws.
 */
package com.s50.lib.spinner;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Filterable;

/**
 * Filters the dialog's item list to the entries matching the search text as it changes.
 */
class SearchTextWatcher implements TextWatcher {
    final SpinnerDialog dialog;

    SearchTextWatcher(SpinnerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        ((Filterable) dialog.listView.getAdapter()).getFilter().filter(charSequence);
    }
}
