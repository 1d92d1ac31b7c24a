/*
 * Binds a sorted list of chat threads to RecyclerView rows. Each row shows the partner's name and
 * avatar, the last message and its time, a tick icon when the user sent the last message, and an
 * unread count. Partner profiles come from the local DatabaseHelper cache when present; otherwise
 * they come from the Firestore users collection, and the fetched profile is written back to that
 * cache. Each row's tag holds the partner id it is bound to, which the async fetch checks before
 * writing to the row. Tapping a row opens SingleMessage for that partner.
 */
package com.s50.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.s50.R;
import com.s50.activities.SingleMessage;
import com.s50.model.UserProfile;
import com.s50.model.chat.ChatThread;
import com.cydatec.utils.AppUtils;
import com.cydatec.utils.DatabaseHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatViewHolder> {
    private Context context;
    private ArrayList<ChatThread> conversations;
    private String currentUserId;
    private DatabaseHelper userCache;
    private FirebaseFirestore firestore;

    public ChatListAdapter(Context context, ArrayList<ChatThread> conversations, String currentUserId) {
        // Sorts the caller's list in place by ChatThread's natural order and then stores that same
        // list, so the caller sees the new order and position i here matches index i there.
        Collections.sort(conversations);
        this.context = context;
        this.conversations = conversations;
        this.currentUserId = currentUserId;

        userCache = new DatabaseHelper(context);
        firestore =  FirebaseFirestore.getInstance();
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        final ChatThread conversation = conversations.get(position);

        // The tag is set before any lookup, so a Firestore reply for an earlier bind of this row
        // can tell the row has moved on.
        holder.itemView.setTag(conversation.getPartner_id());
        // Partner ids are parsed as longs for the cache, so they must be numeric strings;
        // parseLong throws NumberFormatException otherwise.
        if(userCache.userExists(Long.parseLong(conversation.getPartner_id()))) {
            UserProfile user = userCache.getUser(Long.parseLong(conversation.getPartner_id()));
            holder.nameView.setText(user.getName());
            holder.avatarView.setImageURI(Uri.parse(user.getImg()));
        } else {
            // On a cache miss the profile is fetched asynchronously and saved to the cache, so
            // later binds of the same partner take the cache path. A row rebound to another chat
            // meanwhile keeps that chat's partner.
            firestore.collection("users").document(conversation.getPartner_id()).get().addOnSuccessListener(doc -> {
                UserProfile user = doc.toObject(UserProfile.class);
                userCache.saveUser(user.getId(), user.getName(), user.getImg(), user.getToken(), user.getBadge());
                if (!conversation.getPartner_id().equals(holder.itemView.getTag())) return;
                holder.nameView.setText(user.getName());
                holder.avatarView.setImageURI(Uri.parse(user.getImg()));
            });
        }

        holder.lastMessageView.setText(conversation.getLast_message());
        // On a ParseException the trace is printed and the time view keeps whatever text it held.
        try {
            String last_message_time = AppUtils.formatChatTime(conversation.getLast_message_time());
            holder.timeView.setText(last_message_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // adding message status icon if the last message is sent by current user
        if (currentUserId.equals(conversation.getLast_message_sender())) {
            // Maps "sent", "delivered" and "seen" to the single grey, double grey and double
            // primary ticks. Any other value leaves the icon the view already shows, which is
            // still made visible below.
            switch (conversation.getLast_message_status()) {
                case "sent":
                    holder.statusView.setImageResource(R.drawable.single_tick_gray);
                    break;
                case "delivered":
                    holder.statusView.setImageResource(R.drawable.double_tick_gray);
                    break;
                case "seen":
                    holder.statusView.setImageResource(R.drawable.double_tick_primary);
                    break;
            }
            holder.statusView.setVisibility(View.VISIBLE);
        } else {
            holder.statusView.setVisibility(View.GONE);
        }

        int unreadMessages = conversation.getUnreadMessages();
        if (unreadMessages != 0) {
            // showing max of 9+ unread messages only
            String unreadMessagesText = (unreadMessages > 9) ? "9+" : unreadMessages + "";
            holder.unreadView.setText(unreadMessagesText);
            holder.unreadView.setVisibility(View.VISIBLE);
        } else {
            holder.unreadView.setVisibility(View.GONE);
        }

        // The listener captures this bind's conversation and replaces any earlier one, so a
        // recycled row opens the partner it currently shows.
        holder.itemView.setOnClickListener(v ->
                context.startActivity(new Intent(context, SingleMessage.class)
                        .putExtra("id", conversation.getPartner_id()))
        );
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.list_item_single_chat, null);
        return new ChatViewHolder(layout);
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated and reused on every
     * rebind.
     */
    class ChatViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatarView;
        TextView nameView;
        TextView lastMessageView;
        TextView timeView;
        TextView unreadView;
        ImageView statusView;

        ChatViewHolder(View layout) {
            super(layout);
            avatarView =  layout.findViewById(R.id.dp);
            nameView =  layout.findViewById(R.id.name);
            lastMessageView = layout.findViewById(R.id.lastMessage);
            timeView =  layout.findViewById(R.id.lastMessageTime);
            unreadView = layout.findViewById(R.id.unread);
            statusView =  layout.findViewById(R.id.status);
        }
    }
}
