/*
 * RecyclerView adapter over a list of Friendship records. For each row, onBindViewHolder finds the
 * other party from the session's user id and tags the row with it. It fills the name and avatar
 * from the local DatabaseHelper cache, or else from a Firestore users document. It also sets a tap
 * that opens SingleMessage with that id. The row tag ties each asynchronous Firestore result to
 * the bind that asked for it.
 */
package com.s50.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.cydatec.utils.DatabaseHelper;
import com.cydatec.utils.SessionManager;
import com.s50.R;
import com.s50.activities.SingleMessage;
import com.s50.model.Friendship;
import com.s50.model.UserProfile;

import java.util.ArrayList;

/**
 * Lists friends, one row per Friendship, each showing the other party's name and avatar and
 * opening the chat with them on tap.
 */
public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.FriendViewHolder> {


    /**
     * Used both to inflate rows and to start SingleMessage.
     */
    private Context context;
    /**
     * Held by reference and its size is read live in getItemCount, so the owner must notify the
     * adapter after changing it.
     */
    private ArrayList<Friendship> friends;
    /**
     * Only read here: users fetched from Firestore are not written into it by this adapter.
     */
    private DatabaseHelper userCache;
    private SessionManager session;


    public FriendListAdapter(Context context, ArrayList<Friendship> friends) {
        this.context = context;
        this.friends = friends;
        userCache = new DatabaseHelper(context);
        session = new SessionManager(context);
    }

    @Override
    public int getItemCount() {
        return this.friends.size();
    }

    @Override
    public void onBindViewHolder(FriendViewHolder friendViewHolder, int position) {
        // The current user's id comes from the session. It is compared with the sender to tell
        // which side of the message is the other party.
        long sender = friends.get(position).getSender();
        long user = session.getUserId();

        Friendship item = this.friends.get(position);
        // If the current user sent the message, the other party is the receiver; otherwise it is
        // the sender. This id drives the name, the avatar and the chat opened.
        long id = sender == user ? item.getReceiver() : item.getSender();

        // The tag holds the id boxed as a Long; the Firestore callback compares against it to tell
        // whether the row still shows this friend.
        friendViewHolder.itemView.setTag(id);
        // Users in the local cache are bound at once, without a Firestore round trip.
        if(userCache.userExists(id)){
            UserProfile userProfile = userCache.getUser(id);
            friendViewHolder.nameText.setText(userProfile.getName());
            friendViewHolder.avatar.setImageURI(Uri.parse(userProfile.getImg()));
        }
        else{
            // Otherwise the profile is read from the "users" Firestore collection, keyed by the id
            // as a string. The row is only filled in when that result arrives, unless it has been
            // rebound to another chat meanwhile.
            FirebaseFirestore.getInstance().collection("users").document(String.valueOf(id)).get().addOnSuccessListener(documentSnapshot -> {
                // The captured long id is autoboxed, so equals compares by value; for example, a
                // row rebound from id 7 to id 9 holds tag 9 and drops the result for 7.
                if (!friendViewHolder.itemView.getTag().equals(id)) return;
                UserProfile userProfile = documentSnapshot.toObject(UserProfile.class);
                // a friend without a profile document keeps an empty row
                if (userProfile == null) return;
                friendViewHolder.nameText.setText(userProfile.getName());
                friendViewHolder.avatar.setImageURI(Uri.parse(userProfile.getImg()));
            });
        }

        // The click listener is replaced on every bind with this row's id, so a recycled row never
        // opens the previous friend's chat.
        friendViewHolder.itemView.setOnClickListener(view ->{
            Intent intent = new Intent(context, SingleMessage.class);
            // SingleMessage receives the other party's id as a String extra, not a long.
            intent.putExtra("id", String.valueOf(id));
            context.startActivity(intent);
        });

    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(this.context).inflate(R.layout.list_item_single_friend_header, viewGroup, false);
        return new FriendViewHolder(v);
    }

    /**
     * Holds the name and avatar views so each bind skips findViewById.
     */
    class FriendViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        SimpleDraweeView avatar;

        FriendViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            avatar = itemView.findViewById(R.id.dp);
        }
    }

}
