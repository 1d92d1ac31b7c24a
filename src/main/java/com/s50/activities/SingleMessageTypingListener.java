/*
 * Watches a Realtime Database node and, while that node marks the chat peer as typing, replaces
 * the activity's last-seen label with a typing notice; otherwise it asks the activity to show
 * presence again.
 */
package com.s50.activities;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

// SHOW TYPING STATUS OR UPDATE ACTIVITY LABEL
class SingleMessageTypingListener implements ValueEventListener {
    final SingleMessage activity;

    SingleMessageTypingListener(SingleMessage activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Appending "" turns a missing child into the text "null", so only a stored value of 1
        // counts as typing.
        if ((dataSnapshot.child("is_typing_" + this.activity.peerId).getValue() + "").equals("1")) {
            this.activity.lastSeenLabel.setText("Typing....");
        } else {
            this.activity.updatePresence();
        }
    }
}
