/*
 * Completes a timeline row once its author's Firestore user document arrives. The snapshot becomes
 * a UserProfile and goes to PostTimelineAdapter.bindPostHeader, together with the post, holder and
 * position saved when the request was made.
 */
package com.s50.adapters;

import com.google.firebase.firestore.DocumentSnapshot;
import com.s50.model.UserProfile;
import com.s50.model.post.Post;

import com.google.android.gms.tasks.OnSuccessListener;

class UserLoadListener implements OnSuccessListener<DocumentSnapshot> {

    final PostTimelineAdapter outer;
    final Post post;
    final PostTimelineAdapter.PostViewHolder holder;
    /**
     * The adapter position at the time of the request, passed unchanged to bindPostHeader.
     */
    final int position;


    UserLoadListener(PostTimelineAdapter adapter, Post post, PostTimelineAdapter.PostViewHolder holder, int position) {
        this.outer = adapter;
        this.post = post;
        this.holder = holder;
        this.position = position;

    }

    @Override
    public void onSuccess(DocumentSnapshot documentSnapshot) {
        UserProfile userProfile = documentSnapshot.toObject(UserProfile.class);
        // An author without a profile document leaves the header empty.
        if (userProfile == null) return;
        outer.bindPostHeader(post, userProfile, holder, position);

    }
}
