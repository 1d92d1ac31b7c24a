/*
 * OnSuccessListener that carries the state of one post's like lookup until its query finishes. It
 * then hands everything to PostTimelineAdapter.loadLikes, with the result cast to QuerySnapshot.
 * It holds no logic of its own; loadLikes does all the work and may change the array values the
 * caller still reads.
 */
package com.s50.adapters;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.QuerySnapshot;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;

/**
 * Passes a likes query result, together with the post's like state, back to the adapter's
 * loadLikes.
 */
public final class LikesLoadListener implements OnSuccessListener {


    private final PostTimelineAdapter adapter;
    /**
     * Raw ArrayList, passed through unchanged to loadLikes.
     */
    private final ArrayList likes;

    /**
     * The array fields are shared by reference with the code that built this listener, so changes
     * made in loadLikes are visible to it.
     */
    private final Long[] likeCount;
    private final PostTimelineAdapter.PostViewHolder holder;
    /**
     * Arrays let loadLikes set flags that the code holding the same arrays reads afterwards, which
     * plain boolean fields could not do.
     */
    private final boolean[] isLiked;
    private final boolean[] hasLikes;
    /**
     * The post whose likes were queried, passed through so loadLikes can act on it.
     */
    private final DocumentReference postReference;

    public LikesLoadListener(PostTimelineAdapter adapter, ArrayList likes, Long[] likeCount,
                             PostTimelineAdapter.PostViewHolder holder, boolean[] isLiked, boolean[] hasLikes, DocumentReference postReference) {

        this.adapter = adapter;
        this.likes = likes;
        this.likeCount = likeCount;
        this.holder = holder;
        this.isLiked = isLiked;
        this.hasLikes = hasLikes;
        this.postReference = postReference;

    }


    @Override
    public final void onSuccess(Object result) {
        // The result must be a QuerySnapshot; any other type throws ClassCastException here.
        this.adapter
                .loadLikes(likes, likeCount, holder, isLiked, hasLikes, postReference,
                        (QuerySnapshot) result);
    }
}
