/*
 * Realtime Database listener for an open SingleMessage chat node. On each change it mirrors every
 * message into the activity's localStore, marks the peer's unseen messages as seen and deletes
 * this user's own messages once seen. It then copies the peer's unread counter into messageCount,
 * marks the last message seen when the peer sent it, resets this user's counter and rebuilds the
 * list. It reads the activity's chatRef, chatId, peerId and session, which must be set before it
 * is attached.
 */
package com.s50.activities;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.s50.adapters.MessageAdapter;
import com.s50.model.chat.ChatMessage;
import com.cydatec.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

// UPDATE STATUS AND ACTIVITY BASED ON MESSAGES
class SingleMessageChatListener implements ValueEventListener {
    final SingleMessage activity;

    SingleMessageChatListener(SingleMessage activity) {
        this.activity = activity;
    }

    /**
     * Errors are ignored, so the list keeps whatever was last shown.
     */
    @Override
    public void onCancelled(DatabaseError error) {
    }

    /**
     * For each message with a sender: save it locally and build a seen update for the peer's sent
     * or delivered messages. Then sync the unread counters and rebuild the list.
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        for (DataSnapshot snapshot : dataSnapshot.child("messages").getChildren()) {
            // getValue maps the child onto ChatMessage by matching its field names.
            ChatMessage chatMessage = snapshot.getValue(ChatMessage.class);
            // Entries without a sender are skipped entirely, including the local save.
            if (chatMessage.getSender() != null) {
                this.activity.localStore.saveConversation(snapshot.getKey(), this.activity.chatId, chatMessage.getDate(), chatMessage.getMessage(), chatMessage.getSender(), chatMessage.getReceiver(), chatMessage.getStatus(), chatMessage.getSeen_time());
                // Sender ids are stored as strings, so the session's numeric id is converted
                // before comparing.
                if (!chatMessage.getSender().equals(String.valueOf(this.activity.session.getUserId()))) {
                    // Messages already seen are left alone, so repeated callbacks do not rewrite
                    // seen_time.
                    if (chatMessage.getStatus().equals("delivered") || chatMessage.getStatus().equals("sent")) {
                        Map<String, Object> userUpdates = new HashMap<>();
                        userUpdates.put("status", "seen");
                        userUpdates.put("seen_time", AppUtils.getUtcTimestamp());
                        // Only status and seen_time are written; the message's other fields are
                        // left as they are.
                        this.activity.chatRef.child("messages").child(snapshot.getKey()).updateChildren(userUpdates);
                    }
                } else if (chatMessage.getStatus().equals("seen")) {
                    // This user's own message is deleted from the server once the peer has seen
                    // it; the local copy saved above remains.
                    snapshot.getRef().removeValue();
                }
            }
        }
        // A missing counter counts as zero unread.
        Object unreadCount = dataSnapshot.child("meta/unread_messages_" + this.activity.peerId).getValue();
        // Adding "" turns a missing sender into the text "null", so the comparison below needs no
        // null check.
        String lastSender = dataSnapshot.child("meta/last_message_sender").getValue() + "";
        if (unreadCount != null) {
            // Firebase returns whole numbers as Long, so this cast holds for integer counts.
            this.activity.messageCount = (Long) unreadCount;
        } else {
            this.activity.messageCount = 0L;
        }
        if (lastSender.equals(this.activity.peerId)) {
            // Only a last message sent by the peer is marked seen here, not one this user sent.
            this.activity.chatRef.child("meta/last_message_status").setValue("seen");
        }
        // This user's own unread counter is reset to zero on every change while the chat is open.
        this.activity.chatRef.child("meta/unread_messages_" + this.activity.session.getUserId()).setValue(0);
        // A new adapter is built on every change rather than updating the old one.
        this.activity.messageList.setAdapter(new MessageAdapter(this.activity, this.activity.chatId, this.activity.contactImage, this.activity.ownImage));
    }
}
