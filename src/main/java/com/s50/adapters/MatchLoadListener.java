package com.s50.adapters;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.QuerySnapshot;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;

/**
 * Passes a likes query result, together with the post's like state, back to the adapter's
 * loadLikes.
 */
public final class MatchLoadListener implements OnSuccessListener {


    private final PostTimelineAdapter adapter;
    private final ArrayList likes;

    /**
     * The array fields are shared by reference with the code that built this listener, so changes
     * made in loadLikes are visible to it.
     */
    private final Long[] currentUserID;
    private final PostTimelineAdapter.PostViewHolder holder;
    private final boolean[] liked;
    private final boolean[] making;
    private final DocumentReference postReference;

    public MatchLoadListener(PostTimelineAdapter adp, ArrayList likes, Long[] currentUserID,
                             PostTimelineAdapter.PostViewHolder holder, boolean[] liked, boolean[] making, DocumentReference postReference) {

        this.adapter = adp;
        this.likes = likes;
        this.currentUserID = currentUserID;
        this.holder = holder;
        this.liked = liked;
        this.making = making;
        this.postReference = postReference;

    }


    @Override
    public final void onSuccess(Object result) {
        // The result must be a QuerySnapshot; any other type throws ClassCastException here.
        this.adapter
                .loadLikes(likes, currentUserID, holder, liked, making, postReference,
                        (QuerySnapshot) result);
    }
}
