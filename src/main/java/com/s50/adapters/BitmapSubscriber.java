/*
 * Receives a decoded bitmap from the image pipeline and shows it in the post holder's image view.
 */
package com.s50.adapters;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

class BitmapSubscriber extends BaseBitmapDataSubscriber {
    final PostTimelineAdapter.PostViewHolder holder;

    BitmapSubscriber(PostTimelineAdapter adapter, PostTimelineAdapter.PostViewHolder holder) {
        this.holder = holder;
    }

    /**
     * A failed load is ignored, so the image view keeps whatever it showed before.
     */
    @Override
    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

    }

    @Override
    protected void onNewResultImpl(Bitmap bitmap) {
        holder.image.setImageBitmap(bitmap);
    }
}
