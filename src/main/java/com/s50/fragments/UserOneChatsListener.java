/*
 * Passes every snapshot of the chats query on user_1 to ChatsFragment.loadChats, both the first
 * read and each later change, because a ValueEventListener stays attached until it is removed.
 */
package com.s50.fragments;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Forwards the user_1 query results to loadChats; cancellation is ignored.
 */
class UserOneChatsListener implements ValueEventListener {
    final ChatsFragment chats;

    UserOneChatsListener(ChatsFragment chats) {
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
