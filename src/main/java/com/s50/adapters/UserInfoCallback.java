/*
 * Finishes a comment row whose author was not cached. It turns the fetched users document into a
 * UserProfile, stores it through the adapter's cache, and fills that row's name, avatar and badge
 * views.
 */
package com.s50.adapters;

import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.s50.model.UserProfile;
import com.cydatec.utils.AppUtils;

class UserInfoCallback implements OnSuccessListener<DocumentSnapshot> {

    final CommentsAdapter adapter;
    final TextView nameView;
    final SimpleDraweeView avatarView;
    final ImageView badgeView;

    UserInfoCallback(CommentsAdapter adapter, TextView nameView, SimpleDraweeView avatarView, ImageView badgeView) {
        this.adapter = adapter;
        this.nameView = nameView;
        this.avatarView = avatarView;
        this.badgeView = badgeView;
    }

    @Override
    public void onSuccess(DocumentSnapshot doc) {
        UserProfile commentator = doc.toObject(UserProfile.class);
        // A profile that no longer exists leaves the row without a name.
        if (commentator == null) return;
        // Saving first means later getView calls for this author take the cache path, and the
        // row's click handler can find the profile.
        adapter.userCache.saveUser(
                commentator.getId(), commentator.getName(),
                commentator.getImg(), commentator.getToken(),
                commentator.getBadge()
        );
        // setting name and avatar using fresh response data
        nameView.setText(commentator.getName());
        avatarView.setImageURI(Uri.parse(commentator.getImg()));
        AppUtils.setBadge(badgeView, commentator.getBadge());
    }
}
