/*
 * Shows matched user profiles, one row for each UserProfile in the given list. Each row is bound
 * from its profile, with a gender-dependent icon and age colour. Tapping a row opens SingleProfile
 * for that user, passing the user's name and id as extras.
 */
package com.s50.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.s50.R;
import com.s50.activities.SingleProfile;
import com.s50.model.UserProfile;

import java.util.ArrayList;

public class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.MatchViewHolder> {

    private Context context;
    /**
     * Kept by reference, so getItemCount and binding always see the caller's list as it is at that
     * moment.
     */
    private ArrayList<UserProfile> profiles;


    public MatchAdapter(Context context, ArrayList<UserProfile> profiles) {
        this.context = context;
        this.profiles = profiles;
    }


    @Override
    public int getItemCount() {
        return this.profiles.size();
    }

    @Override
    public void onBindViewHolder(MatchViewHolder matchViewHolder, int position) {

        UserProfile userProfile = this.profiles.get(position);
        matchViewHolder.nameText.setText(userProfile.getName());
        // Builds the location line; for example, city "A" and country "B" give " • A, B".
        matchViewHolder.locationText.setText(" • " + userProfile.getCity() + ", " + userProfile.getCountry());
        matchViewHolder.ageText.setText(userProfile.getAge());
        // The profile's image string is parsed as a URI, and the drawee view loads it.
        matchViewHolder.avatar.setImageURI(Uri.parse(userProfile.getImg()));

        // Only an exact, case-sensitive "Female" switches the gender icon and the age colour; any
        // other gender gets the layout's own.
        if (userProfile.getGender().equals("Female")) {
            matchViewHolder.genderIcon.setImageResource(R.drawable.femenine);
            matchViewHolder.ageText.setTextColor(context.getResources().getColor(R.color.female));
        } else {
            matchViewHolder.genderIcon.setImageResource(R.drawable.masculine);
            matchViewHolder.ageText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }

        // The listener captures this bind's position and reads the profile again on tap, so it
        // opens whichever profile sits at that index when the row is tapped.
        matchViewHolder.layout.setOnClickListener(view -> {
            Intent intent = new Intent(context, SingleProfile.class);
            intent.putExtra("name", profiles.get(position).getName());
            intent.putExtra("id", profiles.get(position).getId());
            context.startActivity(intent);

        });
    }

    @Override
    public long getItemId(int i) {
        // Item ids are simply row positions, so they are not tied to any profile.
        return  i;
    }

    @Override
    public MatchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(this.context).inflate(R.layout.list_item_single_match, viewGroup, false);
        return new MatchViewHolder(v);
    }

    /**
     * Holds the row's views, looked up once when the row is inflated, so binding needs no further
     * lookups.
     */
    class MatchViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        TextView nameText, locationText, ageText;
        SimpleDraweeView avatar;
        ImageView genderIcon;

        MatchViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.layout);
            nameText = itemView.findViewById(R.id.name);
            ageText = itemView.findViewById(R.id.age);
            locationText = itemView.findViewById(R.id.location);
            avatar = itemView.findViewById(R.id.dp);
            genderIcon = itemView.findViewById(R.id.gender);
        }
    }

}
