package com.s50.fragments;

import com.google.firebase.firestore.QuerySnapshot;
import com.s50.model.MessageItem;

import d.b.b.a.i.e_2;

/**
 * Adds the fetched request items, then loads their senders' profiles.
 */
class UserListResultListener implements e_2<QuerySnapshot> {
    final FriendRequestsFragment owner;

    UserListResultListener(FriendRequestsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void a(QuerySnapshot queryDocumentSnapshots) {
        // With no results there are no senders to load, so requests are shown straight away.
        if (queryDocumentSnapshots.size() == 0) {
            this.owner.showRequests();
            return;
        }
        this.owner.requests.addAll(queryDocumentSnapshots.a(MessageItem.class));
        this.owner.loadSenderProfiles();
    }
}
