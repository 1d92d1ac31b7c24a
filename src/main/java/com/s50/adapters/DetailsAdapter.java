/*
 * Shows profile details as heading and value rows in a RecyclerView, leaving out the first two
 * entries of the given list.
 */
package com.s50.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.s50.R;
import com.matrimony.profile.model.ProfileDetail;

import java.util.List;

public class DetailsAdapter extends RecyclerView.Adapter<DetailsAdapter.DetailsViewHolder> {
    private Context context;
    private List<ProfileDetail> details;

    public DetailsAdapter(Context context, List<ProfileDetail> details) {
        this.context = context;
        // skip the first two entries
        details.remove(1);
        // This removes entries from the given list itself, so the caller's list shrinks too. Index
        // 1 goes first, then index 0: [A, B, C, D] becomes [A, C, D] and then [C, D]. A list with
        // fewer than two entries makes this throw IndexOutOfBoundsException.
        details.subList(0,1).clear();
        this.details = details;
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    @Override
    public void onBindViewHolder(DetailsViewHolder holder, int position) {
        holder.headingView.setText(details.get(position).getHeading());
        holder.valueView.setText(details.get(position).getValue());
    }

    @Override
    public DetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_single_details_item, parent, false);
        return new DetailsViewHolder(view);
    }

    /**
     * Caches the heading and value views of one row for rebinding.
     */
    class DetailsViewHolder extends RecyclerView.ViewHolder {
        TextView headingView;
        TextView valueView;

        DetailsViewHolder(View layout) {
            super(layout);
            headingView = layout.findViewById(R.id.heading);
            valueView = layout.findViewById(R.id.value);
        }
    }
}
