package com.s50.notifications;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

class LargeIconCallback extends d.a.h.f.c_2 {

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
    protected void onFailureImpl(d.a.d.e_2<d.a.c.h.b_2<d.a.h.i.b_2>> dataSource) {
        fms.buildNotification(fms.getCircleBitmap(largeIcon), name, message, id, key);
    }

    @Override
    protected void onNewResultImpl(@Nullable Bitmap bitmap) {
        // fall back to the placeholder when the result holds no bitmap
        fms.buildNotification(fms.getCircleBitmap(bitmap != null ? bitmap : largeIcon), name, message, id, key);
    }
}
