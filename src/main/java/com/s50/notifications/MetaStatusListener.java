package com.s50.notifications;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Reads a conversation's meta node once and marks last_message_status as "delivered" when the last
 * message text equals the message just delivered. It works through the MessageStatusListener it
 * was given, using that listener's text, conversationID and the service's db reference.
 */
class MetaStatusListener implements ValueEventListener {

    final MessageStatusListener messageStatusListener;

    MetaStatusListener(MessageStatusListener messageStatusListener){
        this.messageStatusListener=messageStatusListener;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // A missing last_message becomes the string "null" rather than null.
        String lastMessage= dataSnapshot.child("last_message").getValue()+"";

        // The match is by text, not by message key, so any last message with the same wording is
        // treated as this one.
        if(lastMessage.equals(messageStatusListener.message)){
            //make chats/conversationID/meta/last_message_status = delivered
            messageStatusListener.fms.db.child(messageStatusListener.conversationID+"/meta/last_message_status").setValue("delivered");
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
