/*
 * Handles a successful Firestore query for friend requests by refilling the owner's requests list
 * with the documents mapped to Friendship. An empty result ends straight away at showRequests.
 * Otherwise loadSenderProfiles takes over, so showing the requests depends on the profiles
 * loading. A failed query gets no callback here.
 */
package com.s50.fragments;

import com.google.firebase.firestore.QuerySnapshot;
import com.s50.model.Friendship;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Puts the fetched request items in place of the earlier ones, then loads their senders' profiles.
 */
class FriendRequestsLoadedListener implements OnSuccessListener<QuerySnapshot> {
    final FriendRequestsFragment owner;

    FriendRequestsLoadedListener(FriendRequestsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
        // a recreated view reloads them: the requests of the earlier view would show twice
        this.owner.requests.clear();
        // With no results there are no senders to load, so requests are shown straight away.
        if (queryDocumentSnapshots.size() == 0) {
            this.owner.showRequests();
            return;
        }
        this.owner.requests.addAll(queryDocumentSnapshots.toObjects(Friendship.class));
        this.owner.loadSenderProfiles();
    }
}
