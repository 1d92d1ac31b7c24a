package com.s50.fragments;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Forwards the user_2 query results to loadChats, the same way as ChatsUserListener; cancellation
 * is ignored.
 */
class ChatsMetaListener implements ValueEventListener {
    final ChatsFragment chats;

    ChatsMetaListener(ChatsFragment chats) {
        this.chats = chats;
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        this.chats.loadChats(dataSnapshot);
    }
}
