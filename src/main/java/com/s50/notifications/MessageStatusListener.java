package com.s50.notifications;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class MessageStatusListener implements ValueEventListener {

    final FMS fms;
    final String message;

    MessageStatusListener(FMS fms, String message){
        this.fms=fms;
        this.message=message;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if(dataSnapshot.a() && (dataSnapshot.e()+"").equals("sent")){
            dataSnapshot.d().a((Object) "delivered");

            //update Meta node
            fms.db.a(fms.conversationID).a("meta").a(new MetaStatusListener(this));
        }

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }


}
