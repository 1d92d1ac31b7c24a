/*
 * Adapts a fixed string array to a Spinner, using one layout for the selected view and another for
 * drop-down rows.
 */
package com.s50.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.s50.R;

public class StyledSpinnerAdapter implements SpinnerAdapter {
    private Context context;
    private String[] items;

    public StyledSpinnerAdapter(Context context, String[] items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Observers are not kept, so the spinner is never told of changes to the array.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_spinner, viewGroup, false);
        TextView textView = layout.findViewById(R.id.text2);
        // Position 0 keeps the layout's own text colour, while every other item is drawn black.
        if(position != 0) {
            textView.setTextColor(context.getResources().getColor(R.color.black));
        }
        textView.setText(items[position]);
        // Zeroes the left padding and keeps the other three sides from the layout.
        layout.setPadding(0, layout.getPaddingTop(), layout.getPaddingRight(), layout.getPaddingBottom());
        return layout;
    }

    @Override
    public int getItemViewType(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty whatever the array length.
        return false;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup viewGroup) {
        // Drop-down rows are inflated without a parent and get no colour change, so position 0
        // looks like every other row here.
        View layout = LayoutInflater.from(context).inflate(R.layout.list_item_single_spinner_dropdown, null);
        TextView textView = layout.findViewById(R.id.text);
        textView.setText(items[position]);
        return layout;
    }
}
