/*
 * Shows the messages of one conversation, read from the local database when the adapter is
 * created. Each message's sender is compared with the signed-in user's id. That comparison chooses
 * the row layout in onCreateViewHolder and the avatar request in onBindViewHolder. Because
 * getItemViewType returns the position, every row has its own view type, and onCreateViewHolder
 * can use that type to find the message.
 */
package com.s50.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cydatec.utils.DatabaseHelper;
import com.cydatec.utils.SessionManager;
import com.s50.R;
import com.s50.model.chat.ChatMessage;

import com.facebook.imagepipeline.request.ImageRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {



    private Context context;
    private List<ChatMessage> messages;
    private ImageRequest peerAvatarRequest;
    private ImageRequest ownAvatarRequest;

    /**
     * The session's user id as a string, compared with each message's sender using equals.
     */
    private String currentUserId;


    public MessageAdapter(Context context, String id, ImageRequest peerAvatarRequest,
                          ImageRequest ownAvatarRequest) {
        // The conversation for the given id is read from the database here, once per adapter.
        this.messages = new DatabaseHelper(context).getConversations(id);
        this.context = context;
        this.peerAvatarRequest = peerAvatarRequest;
        this.ownAvatarRequest = ownAvatarRequest;
        this.currentUserId = String.valueOf(new SessionManager(context).getUserId());
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    @Override
    public void onBindViewHolder(MessageViewHolder messageViewHolder, int position) {

        // A message counts as sent when its sender equals the current user's id, which selects the
        // own avatar request instead of the peer's.
        boolean isSent = messages.get(position).getSender().equals(this.currentUserId);
        String messageItem =  messages.get(position).getMessage();

        messageViewHolder.messageText.setText(messageItem);

        String dateTime = messages.get(position).getDate();

        // Stored timestamps look like "yyyy-MM-dd HH:mm:ss" and are taken as GMT; a missing or
        // unreadable one shows no time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = null;
        try {
            if (dateTime != null) date = dateFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        dateFormat.setTimeZone(TimeZone.getDefault());
        // The display format uses the device's default time zone. A stamp stored as "14:05:00" GMT
        // shows as "2:05 PM" on a device set to GMT, and an hour later on a device at GMT+1.
        dateFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
        messageViewHolder.timeText.setText(date == null ? "" : dateFormat.format(date));
        messageViewHolder.avatar.setImageRequest(isSent ? ownAvatarRequest :peerAvatarRequest);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // the view type is the item position, see getItemViewType
        if(!messages.get(viewType).getSender().equals(currentUserId)) {
            return new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_single_message_right, viewGroup, false));
        }
        else{
            return new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_single_message_left, viewGroup, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        TextView messageText, timeText;
        SimpleDraweeView avatar;

        MessageViewHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.message);
            timeText = itemView.findViewById(R.id.time);
            avatar = itemView.findViewById(R.id.dp);
        }
    }

}
