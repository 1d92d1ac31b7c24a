/*
 * Carries one notification row's state to NotificationAdapter.onUserLoaded when a Firestore user
 * lookup succeeds. The avatar and name arrays are the same ones the row's options handler reads,
 * so filling them in updates what the sheet shows.
 */
package com.s50.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.firestore.DocumentSnapshot;

import com.google.android.gms.tasks.OnSuccessListener;

public final class NotificationUserListener implements OnSuccessListener {

    private final NotificationAdapter adapter;
    private final String[] avatar;
    private final String[] name;
    private final SimpleDraweeView image;
    private final TextView text;
    private final ImageView icon;
    private final String type;

    public NotificationUserListener(NotificationAdapter adapter, String[] avatar,
                                    String[] name, SimpleDraweeView image, TextView text, ImageView icon, String type) {
        this.adapter = adapter;
        this.avatar = avatar;
        this.name = name;
        this.image = image;
        this.text = text;
        this.icon = icon;
        this.type = type;
    }

    @Override
    public final void onSuccess(Object result) {
        this.adapter.onUserLoaded(avatar, name, image, text, icon, type, (DocumentSnapshot) result);
    }
}
