/*
 * Realtime Database listener for the contact's status node in SingleMessage. Every change replaces
 * userStatus, refreshes presence and reloads the chat meta.
 */
package com.s50.activities;

import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.s50.model.chat.ChatContact;

// LOAD CONTACT STATUS
class SingleMessageStatusListener implements ValueEventListener {
    final SingleMessage activity;

    SingleMessageStatusListener(SingleMessage activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Presence is refreshed from the new contact status before the meta is loaded.
        this.activity.userStatus = dataSnapshot.getValue(ChatContact.class);
        this.activity.updatePresence();
        // Runs on every status change, so the meta is reloaded each time the contact's status
        // changes.
        this.activity.loadMeta();
    }

    /**
     * If the status cannot be read, the last-seen label is hidden rather than left stale.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
        // Presence is not refreshed on this path; only the label is hidden.
        this.activity.lastSeenLabel.setVisibility(View.GONE);
    }
}
