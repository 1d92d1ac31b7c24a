package com.s50.adapters;

import android.graphics.Bitmap;

import d.a.c.h.b_2;
import d.a.d.e_2;
import d.a.h.f.c_2;

/**
 * Puts a decoded bitmap into the holder's image.
 */
class BitmapSubscriber extends c_2 {
    final PostTimelineAdapter.PostViewHolder holder;

    BitmapSubscriber(PostTimelineAdapter adp, PostTimelineAdapter.PostViewHolder holder) {
        this.holder = holder;
    }

    @Override
    protected void onFailureImpl(e_2<b_2<d.a.h.i.b_2>> dataSource) {

    }

    @Override
    protected void onNewResultImpl(Bitmap bitmap) {
        holder.image.setImageBitmap(bitmap);
    }
}
