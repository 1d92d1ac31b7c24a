/*
 * Turns a Spinner into a searchable picker: a touch opens a SpinnerDialog that lists the entries
 * with a search box, and the picked string is mapped back to a spinner position. Row 0 of entries
 * is reserved for the hint or prompt row, and items is entries without that row, so a dialog item
 * at index i is spinner position i + 1. Only the attribute constructor, when android:entries is
 * set, builds the dialog, touch listener and adapter through setUp.
 */
package com.s50.lib.spinner;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.s50.R;
import com.s50.adapters.StyledSpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SearchableSpinner extends Spinner implements View.OnTouchListener, SpinnerDialog.ItemSelectionListener {

    /**
     * Strings shown in the dialog, without the hint row; replaced by an ArrayList copy when
     * entries are read from attributes.
     */
    private List<String> items;
    private String[] entries;   // An attribute of original Spinner
    private String prompt;      // An attribute of original Spinner
    private Context context;
    private SpinnerDialog dialog;

    public SearchableSpinner(Context context) {
        super(context);
        this.items = new CopyOnWriteArrayList<>();
        this.context = context;
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.items = new CopyOnWriteArrayList<>();
        this.context = context;
        // Reads prompt, hint and entries from XML; the TypedArray is recycled at the end whether
        // or not entries exist.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SearchableSpinner);
        prompt = a.getString(R.styleable.SearchableSpinner_android_prompt);
        String hint = a.getString(R.styleable.SearchableSpinner_hintText);
        CharSequence[] stringEntries = a.getTextArray(R.styleable.SearchableSpinner_android_entries);

        if (stringEntries != null) {
            entries = new String[stringEntries.length];
            for (int i = 0; i < stringEntries.length; i++) {
                entries[i] = stringEntries[i].toString();
                // Each pass rebuilds the list from the whole entries array, so after the loop
                // items holds every entry, including row 0 from before the hint is applied.
                items = new ArrayList<>(Arrays.asList(entries));
            }
            if (hint != null) {
                // The hint replaces only the spinner's row 0, after items was copied, so the
                // dialog never shows the hint.
                entries[0] = hint;
            }
            // Drops the first entry from the dialog list, e.g. entries {"Choose", "A", "B"} give
            // items {"A", "B"}.
            items.remove(0);
            if (prompt == null) {
                // With no android:prompt, the dialog title falls back to row 0, which is the hint
                // when one was given.
                prompt = entries[0];
            }
            setUp();
        }
        a.recycle();
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.items = new CopyOnWriteArrayList<>();
        this.context = context;
    }

    private void setUp() {
        this.dialog = SpinnerDialog.newInstance(this.items);
        this.dialog.setItemListener(this);
        updateDialogTitle();
        this.setOnTouchListener(this);
        setAdapter(new StyledSpinnerAdapter(this.context,entries));
    }

    @Override
    public void onItemSelected(Object o, int position) {
        // Looks the item up by value rather than trusting position, since the dialog's position
        // refers to its filtered list; "B" in {"A", "B"} gives index 1 and spinner position 2, and
        // a value not found gives -1 + 1 = 0, the hint row.
        setSelection(items.indexOf(o) + 1);
    }

    @Override
    public String getSelectedItem() {
        // Reads from entries, not items, so position 0 returns the hint text.
        return entries[getSelectedItemPosition()];
    }

    public void updateDialogTitle() {
        this.dialog.setTitle(prompt);
    }

    //returns if the default value set is selected or not
    @Override
    public boolean isSelected() {
        // Overrides View.isSelected with this position-0 meaning.
        return getSelectedItemPosition() == 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // A dialog already added is still showing, so the touch is consumed without opening a
        // second one.
        if (dialog.isAdded())
            return true;
        // Opening only on ACTION_UP shows the dialog once per tap; returning true for every event
        // keeps the built-in dropdown from opening.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            // The context must be an AppCompatActivity, or this cast throws ClassCastException.
            FragmentActivity activity = (AppCompatActivity) this.context;
            dialog.show(activity.getSupportFragmentManager(), "TAG");
        }
        return true;
    }

    /**
     * Uses the same index-plus-one mapping as onItemSelected, so an unknown string selects the
     * hint row.
     */
    public void setSelection(String item) {
        super.setSelection(items.indexOf(item) + 1);
    }
}
