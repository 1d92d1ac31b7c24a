package com.s50.notifications;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Single-read listener for one message's status: a status of "sent" becomes "delivered", and then
 * the conversation meta is read through MetaStatusListener. The message text and conversationID
 * are kept so that listener can compare and write without its own copies.
 */
class MessageStatusListener implements ValueEventListener {

    final FMS fms;
    final String message, conversationID;

    MessageStatusListener(FMS fms, String message, String conversationID){
        this.fms=fms;
        this.message=message;
        this.conversationID=conversationID;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Adding "" turns a missing value into the string "null", so the comparison never throws,
        // and any status other than "sent" is left alone.
        if(dataSnapshot.exists() && (dataSnapshot.getValue()+"").equals("sent")){
            dataSnapshot.getRef().setValue("delivered");

            //update Meta node
            fms.db.child(conversationID).child("meta").addListenerForSingleValueEvent(new MetaStatusListener(this));
        }

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }


}
