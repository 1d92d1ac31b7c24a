/*
 * Shows a filterable list of strings in an AlertDialog and reports the tapped string to an
 * ItemSelectionListener before dismissing itself. The strings travel in the arguments Bundle, so
 * the list passed to newInstance must be Serializable. The caller sets the title and listener
 * before showing; the listener is also saved in instance state, which is why ItemSelectionListener
 * extends Serializable. onCreateDialog builds the whole view, while onCreateView only changes the
 * soft input mode.
 */
package com.s50.lib.spinner;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.s50.R;

import java.io.Serializable;
import java.util.List;

public class SpinnerDialog extends DialogFragment {

    ListView listView;
    private ArrayAdapter<String> itemAdapter;
    private ItemSelectionListener itemListener;
    private String title;

    static SpinnerDialog newInstance(final List<String> items) {
        final SpinnerDialog f = new SpinnerDialog();
        final Bundle b = new Bundle();
        // Throws ClassCastException if the list does not implement Serializable; ArrayList and
        // CopyOnWriteArrayList both do.
        b.putSerializable("items", (Serializable) items);
        f.setArguments(b);
        return f;
    }

    private void setUpList(final View v) {
        final EditText searchET = v.findViewById(R.id.search);
        searchET.clearFocus();
        searchET.addTextChangedListener(new SearchTextWatcher(this));
        final List<String> items = (List<String>) this.getArguments().getSerializable("items");
        listView = v.findViewById(R.id.listItems);
        Context context = this.getActivity();

        // The adapter is backed by the list read back from the arguments, and each row's text goes
        // into the R.id.item view of the row layout.
        itemAdapter = new ArrayAdapter<>(context, R.layout.list_item_single_searchable_spinner,R.id.item, items);
        listView.setAdapter(itemAdapter);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // position is in the adapter's current, possibly filtered, list, so getItem returns
            // the visible string; the listener gets that filtered position, not an index into the
            // full list.
            SpinnerDialog.this.itemListener.onItemSelected(itemAdapter.getItem(position), position);
            final Dialog dialog = SpinnerDialog.this.getDialog();
            dialog.dismiss();
        });
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //Hide the keyboard when the dialog appears
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The dialog window already exists here, because DialogFragment creates it in
        // onCreateDialog before asking for the view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    void setItemListener(final ItemSelectionListener itemListener) {
        this.itemListener = itemListener;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on every pause means the dialog never comes back by itself after the screen
        // is left or rotated.
        dismiss();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    void setTitle(final String title) {
        this.title = title;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Stored under "item" and read back in onCreateDialog.
        outState.putSerializable("item", this.itemListener);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final LayoutInflater factory = LayoutInflater.from(this.getActivity());
        if (savedInstanceState != null) {
            // Restoring the listener here lets clicks still reach it after the fragment is
            // recreated.
            this.itemListener = (ItemSelectionListener) savedInstanceState.getSerializable("item");
        }
        final View v = factory.inflate(R.layout.dialog_searchable_spinner, null);
        this.setUpList(v);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        final TextView titleTV = v.findViewById(R.id.title);
        // The title must be set through setTitle before the dialog is created; otherwise the view
        // shows no title text.
        titleTV.setText(this.title);
        builder.setView(v);
        // A null click listener still lets AlertDialog dismiss the dialog when CLOSE is tapped.
        builder.setPositiveButton("CLOSE", null);
        final Dialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    /**
     * SearchableSpinner implements this raw, so its callback receives the item as Object.
     */
    public interface ItemSelectionListener<T> extends Serializable {

        void onItemSelected(final T item, final int position);
    }
}
