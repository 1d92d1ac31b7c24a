/*
 * Lists incoming friend requests in a ListView, each with the sender's avatar, a message with the
 * sender's name in bold, and Ignore and Accept buttons. Ignore deletes the pair's document in the
 * Firestore friends collection. Accept sets that document's pending flag to false, then writes a
 * request notification under the sender's user document and sends an FCM push to the sender's
 * token. Both remove the request from the list once Firestore reports success, and removeRequestAt
 * makes the container view visible when the list becomes empty.
 */
package com.s50.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.firestore.FirebaseFirestore;
import com.s50.R;
import com.s50.model.Friendship;
import com.s50.model.UserProfile;
import com.s50.notifications.FcmApiProvider;
import com.s50.notifications.FcmMessage;
import com.s50.notifications.NotificationData;
import com.cydatec.utils.AppUtils;
import com.cydatec.utils.DatabaseHelper;
import com.cydatec.utils.NoOpCallback;
import com.cydatec.utils.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FriendRequestAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Friendship> friendRequests;
    /**
     * Made visible by removeRequestAt once no requests remain; nothing in this adapter hides it
     * again.
     */
    private LinearLayout container;

    private FirebaseFirestore firestore;
    private SessionManager session;
    private DatabaseHelper userCache;

    public FriendRequestAdapter(Context context, ArrayList<Friendship> requests, LinearLayout container) {
        this.context = context;
        this.friendRequests = requests;
        this.container = container;

        firestore =  FirebaseFirestore.getInstance();
        session = new SessionManager(context);
        userCache = new DatabaseHelper(context);
    }

    @Override
    public int getCount() {
        return friendRequests.size();
    }

    @Override
    public Object getItem(int pos) {
        return getItemId(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        View layout = LayoutInflater.from(context).inflate(R.layout.list_item_single_friend_request, null);
        final Friendship request = friendRequests.get(position);
        // Senders are read only from the local cache, so each sender must already be saved there
        // before the row is built; no Firestore fallback is made here.
        UserProfile sender = userCache.getUser(friendRequests.get(position).getSender());

        final MaterialButton ignore = layout.findViewById(R.id.ignore);
        final MaterialButton accept = layout.findViewById(R.id.accept);
        SimpleDraweeView dp = layout.findViewById(R.id.profilePicture);
        TextView notificationText = layout.findViewById(R.id.notificationText);

        dp.setImageURI(Uri.parse(sender.getImg()));

        notificationText.setText(AppUtils.applyBoldSpan(sender.getName() +
                " has sent you a friend request", 0, sender.getName().length()));

        ignore.setOnClickListener(e -> {
            // The button's label doubles as its state: the first tap relabels it and starts the
            // delete, and later taps only show a toast.
            if (!ignore.getText().toString().equals("Ignoring....")) {
                ignore.setText("Ignoring....");
                // The index is looked up by the request object when the delete completes, because
                // earlier removals may have shifted the list since this row was bound.
                firestore.collection("friends").document(AppUtils.buildPairKey(sender.getId(), session.getUserId()))
                        .delete().addOnSuccessListener(res -> removeRequestAt(friendRequests.indexOf(request)));
            } else {
                AppUtils.showToast(context, "You can't undo this action.",
                        Toast.LENGTH_SHORT);
            }
        });

        accept.setOnClickListener(e -> {
            // The first tap relabels the button and starts acceptRequest, which labels it
            // "Accepted"; later taps only show a message.
            if (!accept.getText().toString().equals("Accepted")) {
                accept.setText("accepting...");

                acceptRequest(sender, accept, request);

            } else {
                AppUtils.showToast(context, "You can't undo this action.",
                        Toast.LENGTH_SHORT);
            }
        });

        return layout;
    }

    /**
     * Removes by index, redraws every row through notifyDataSetChanged, and reveals the container
     * when the last request is gone.
     */
    private void removeRequestAt(int position) {
        friendRequests.remove(position);
        notifyDataSetChanged();
        if (friendRequests.size() == 0) {
            container.setVisibility(View.VISIBLE);
        }
    }

    private void acceptRequest(UserProfile sender, MaterialButton btn, Friendship request) {
        // The label is set to "Accepted" before the Firestore call, which is what makes later taps
        // show the toast; everything in the listener runs only after the pending update succeeds.
        btn.setText("Accepted");
        firestore.collection("friends").document(AppUtils.buildPairKey(session.getUserId(), sender.getId()))
                .update("pending", false)
                .addOnSuccessListener(res -> {

                    NotificationData data = new NotificationData(String.valueOf(session.getUserId()),
                            session.getName(), "request");

                    // create a new notification and add it to sender's notifications
                    Map<String, Object> item = new HashMap<String, Object>() {{
                        put("userID", session.getUserId());
                        put("postID", 0);
                        put("type", "request");
                        put("sentOn", AppUtils.getUtcTimestamp());
                        put("read", false);
                        put("seen", false);
                    }};

                    firestore.collection("users").document(String.valueOf(sender.getId()))
                            .collection("notifications").document(session.getUserId() + "_request")
                            .set(item);

                    FcmMessage fcmMessage = new FcmMessage(data, "type_a", "high",
                            sender.getToken());

                    // The push result is ignored through NoOpCallback and the notification write
                    // above is not awaited, so the row is removed whether or not either of them
                    // succeeds.
                    new FcmApiProvider().getApiService().sendNotification(fcmMessage)
                            .enqueue(new NoOpCallback<>());

                    removeRequestAt(friendRequests.indexOf(request));

                });
    }
}
