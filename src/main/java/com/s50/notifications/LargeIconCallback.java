package com.s50.notifications;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

/**
 * Fresco subscriber that receives the sender's decoded image and always ends in
 * FMS.buildNotification with a round icon, using the placeholder when no image arrives. The fields
 * carry the chat message data from onMessageReceived until the image load finishes.
 */
class LargeIconCallback extends BaseBitmapDataSubscriber {

    final FMS fms;
    final String name, message, id, key;
    final Bitmap largeIcon;

    LargeIconCallback(FMS fms, String name, String message, String id, String key, Bitmap largeIcon) {
        this.fms=fms;
        this.name=name;
        this.message=message;
        this.id=id;
        this.key=key;
        this.largeIcon=largeIcon;
    }

    @Override
    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        // A failed download still posts the notification with the placeholder, so the message is
        // still marked delivered.
        fms.buildNotification(fms.getCircleBitmap(largeIcon), name, message, id, key);
    }

    @Override
    protected void onNewResultImpl(@Nullable Bitmap bitmap) {
        // fall back to the placeholder when the result holds no bitmap
        fms.buildNotification(fms.getCircleBitmap(bitmap != null ? bitmap : largeIcon), name, message, id, key);
    }
}
