/*
 * Each change under the user_2 query calls loadChats with the whole matching snapshot. loadChats
 * therefore gets the two queries' snapshots in separate calls, in whatever order they arrive.
 */
package com.s50.fragments;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Forwards the user_2 query results to loadChats, the same way as UserOneChatsListener; cancellation
 * is ignored.
 */
class UserTwoChatsListener implements ValueEventListener {
    final ChatsFragment chats;

    UserTwoChatsListener(ChatsFragment chats) {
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
