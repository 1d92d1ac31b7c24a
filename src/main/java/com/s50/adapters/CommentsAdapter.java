/*
 * Supplies comment rows to a ListView, each with the author's name, avatar, badge, text and
 * formatted time. Author details come from the DatabaseHelper cache or, on a miss, from Firestore
 * through UserInfoCallback, which also fills the cache. The package-visible context and userCache
 * fields are read by UserInfoCallback and by CommentMenuLongClickListener, which shows a menu
 * dialog placed at the long-pressed row. A tap opens the author's profile screen.
 */
package com.s50.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.s50.R;
import com.s50.activities.Profile;
import com.s50.activities.SingleProfile;
import com.s50.model.UserProfile;
import com.s50.model.post.Comment;
import com.cydatec.utils.AppUtils;
import com.cydatec.utils.DatabaseHelper;
import com.cydatec.utils.SessionManager;

import java.util.ArrayList;

public class CommentsAdapter extends BaseAdapter {
    private ArrayList<Comment> comments;
    /**
     * Package-visible so CommentMenuLongClickListener can build its dialog with it.
     */
    Context context;
    private SessionManager session;
    private FirebaseFirestore firestore;
    /**
     * Package-visible so UserInfoCallback can save fetched authors into it.
     */
    DatabaseHelper userCache;

    public CommentsAdapter(Context context, ArrayList<Comment> comments) {
        this.comments = comments;
        this.context = context;
        session = new SessionManager(context);
        firestore =  FirebaseFirestore.getInstance();
        userCache = new DatabaseHelper(context);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the position, boxed as a Long, rather than the Comment at it.
        return getItemId(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // Captured once per row; the click handler below reads the cache with it at tap time.
        final long userID = comments.get(position).getUserID();

        // A fresh row is inflated on every call and the recycled view v is ignored, so each row
        // gets its own listeners and callback targets.
        View layout = LayoutInflater.from(context).inflate(R.layout.list_item_single_comment, parent,false);
        TextView nameView = layout.findViewById(R.id.name);
        TextView commentView = layout.findViewById(R.id.comment);
        TextView commentTimeView =  layout.findViewById(R.id.time);

        ImageView badgeView = layout.findViewById(R.id.badge);
        SimpleDraweeView avatarView = layout.findViewById(R.id.dp);

        // getting user name and dp from cache
        // fallback to server if info not present in local cache
        if(userCache.userExists(userID)) {
            UserProfile commentator = userCache.getUser(userID);
            nameView.setText(commentator.getName());
            avatarView.setImageURI(Uri.parse(commentator.getImg()));
            AppUtils.setBadge(badgeView, commentator.getBadge());
        } else {
            // The callback gets this row's own views, and this adapter never hands those views out
            // again, so the reply cannot land on another comment's row.
            firestore.collection("users").document(String.valueOf(comments.get(position).getUserID()))
                    .get().addOnSuccessListener(new UserInfoCallback(this, nameView, avatarView, badgeView));
        }

        // init views
        commentView.setText(comments.get(position).getContent());
        commentTimeView.setText(AppUtils.formatTime(comments.get(position).getCommentedOn()));

        // The author is read from the cache at click time, from an entry saved earlier by a cache
        // hit or by UserInfoCallback; without one the tap does nothing. Own comments open Profile;
        // others open SingleProfile with "id" and "name" extras.
        layout.setOnClickListener(e -> {
            UserProfile commentator = userCache.getUser(userID);
            if (commentator == null) return;
            if(session.getUserId() == commentator.getId()) {
                context.startActivity(new Intent(context, Profile.class));
            } else {
                // launch single profile with user id param
                context.startActivity(new Intent(context, SingleProfile.class)
                        .putExtra("id", commentator.getId())
                        .putExtra("name", commentator.getName()));
            }
        });

        // menu entries shown on long click on a comment
        String msg[] = new String[]{"Copy", "Hide", "Give feedback or report this comment", "Cancel"};

        ArrayAdapter<String> menuAdapter;
        menuAdapter = new ArrayAdapter<String>(context,
                R.layout.list_item_single_comment_menu, msg);

        // The listener keeps this row as its anchor, so the dialog opens at that row's vertical
        // screen position.
        layout.setOnLongClickListener(new CommentMenuLongClickListener(this, menuAdapter, layout));
        return layout;
    }
}
