package com.s50.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.cydatec.utils.AppUtils;
import com.cydatec.utils.DatabaseHelper;
import com.cydatec.utils.SessionManager;
import com.s50.R;
import com.s50.activities.SingleProfile;
import com.s50.model.NotificationItem;
import com.s50.model.UserProfile;

import java.util.List;

/**
 * Notification rows for a ListView. The options bottom sheet and its views belong to the hosting
 * activity, not to any row.
 */
public class NotificationAdapter extends BaseAdapter {


    private Context context;
    private List<NotificationItem> notifications;
    private FirebaseFirestore firestore;
    private DatabaseHelper userCache;
    private SessionManager session;
    private BottomSheetBehavior bottomSheet;
    private SimpleDraweeView sheetIcon;
    private TextView sheetText;
    private LinearLayout removeOption;
    private LinearLayout turnOffOption;
    private RelativeLayout rootLayout;


    public NotificationAdapter(Context context, List<NotificationItem> notifications) {
        this.context = context;
        this.notifications = notifications;
        firestore = FirebaseFirestore.getInstance();
        userCache = new DatabaseHelper(context);
        session = new SessionManager(context);
        // The context must be an Activity whose layout contains the notification sheet views; the
        // cast fails for any other context.
        Activity activity = (Activity) context;

        bottomSheet = BottomSheetBehavior.from(activity.findViewById(R.id.notificationOptions));
        sheetIcon = activity.findViewById(R.id.bsn_icon);
        sheetText = activity.findViewById(R.id.bsn_text);
        removeOption = activity.findViewById(R.id.bsn_remove);
        turnOffOption = activity.findViewById(R.id.bsn_turnOff);
        rootLayout = activity.findViewById(R.id.mainRelativeLayout);
    }

    @Override
    public int getCount() {
        return this.notifications.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemId(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // One-element arrays let the lambdas and NotificationUserListener fill in the avatar and
        // name after an asynchronous load. The options sheet then reads the latest values, empty
        // until the load has ended.
        final String[] avatar = {""};
        final String[] name = {""};

        // A new view is inflated for every call and convertView is ignored. Each row's listeners
        // and arrays therefore belong to that row alone.
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_single_notification, null);
        SimpleDraweeView avatarImage = v.findViewById(R.id.profilePicture);
        ImageView icon = v.findViewById(R.id.icon);
        TextView text = v.findViewById(R.id.text);
        TextView time = v.findViewById(R.id.time);
        RelativeLayout layout = v.findViewById(R.id.layout);
        ImageView options = v.findViewById(R.id.options);

        final NotificationItem item = notifications.get(position);
        final String type = item.getType();

        // Both branches leave the user in the local cache (the remote one once its load finishes,
        // if the profile still exists). openNotificationTarget reads it from there.
        if (userCache.userExists(item.getUserID())) {
            UserProfile userProfile = userCache.getUser(item.getUserID());
            userCache.saveUser(userProfile.getId(), userProfile.getName(), userProfile.getImg(), userProfile.getToken(), userProfile.getBadge());
            avatar[0] = userProfile.getImg();
            name[0] = userProfile.getName();
            avatarImage.setImageURI(Uri.parse(userProfile.getImg()));
            setNotificationText(text, icon, userProfile.getName(), type);
        } else {
            firestore.collection("users").document(String.valueOf(item.getUserID())).get()
                    .addOnSuccessListener(new NotificationUserListener(this, avatar, name, avatarImage, text, icon, type));
        }


        v.setOnClickListener(view -> {
            openNotificationTarget(position);
        });


        // Read rows get a white background. Unread rows keep the layout's own background.
        if (item.isRead())
            layout.setBackgroundColor(context.getResources().getColor(R.color.white));

        options.setOnClickListener(view -> {
            sheetIcon.setImageURI(Uri.parse(avatar[0]));
            setNotificationText(sheetText, icon, name[0], type);

            // Only "like" and "comment" notifications show the turn-off option; every other type
            // hides it.
            switch (type) {
                case "like":
                case "comment":
                    turnOffOption.setVisibility(View.VISIBLE);
                    break;

                default:
                    turnOffOption.setVisibility(View.GONE);
                    break;
            }

            // The remove handler is replaced on each options tap, so it always targets the row
            // whose options were opened last.
            removeOption.setOnClickListener(view1 -> {
                deleteNotification(item, v);
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            });

            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            rootLayout.setVisibility(View.VISIBLE);
        });


        time.setText(AppUtils.timeAgoFromString(notifications.get(position).getSentOn()));


        return v;

    }


    /**
     * Only "request" notifications open anything: the sender's profile, read from the local cache.
     * Other types, and senders not (or no longer) there, do nothing on tap.
     */
    private void openNotificationTarget(int index) {
        NotificationItem notificationItem = notifications.get(index);

        switch (notificationItem.getType()) {
            case "request":
                UserProfile userProfile = userCache.getUser(notificationItem.getUserID());
                if (userProfile == null) break;
                context.startActivity(new Intent(context, SingleProfile.class)
                        .putExtra("id", userProfile.getId())
                        .putExtra("name", userProfile.getName()));
                break;
        }
    }

    /**
     * The bold span covers the first nameLength characters, which is exactly the name. A
     * five-letter name bolds characters 0 to 5.
     */
    private void setNotificationText(TextView text, ImageView icon, String name, String type) {
        int nameLength = name.length();
        switch (type) {
            case "request":
                text.setText(AppUtils.applyBoldSpan(name + " has accepted your friend request.", 0, nameLength));
                icon.setImageResource(R.drawable.find_friends_icon);
                break;

            case "like":
                text.setText(AppUtils.applyBoldSpan(name + " has liked your post.", 0, nameLength));
                icon.setImageResource(R.drawable.notification_like);
                break;

            case "comment":
                text.setText(AppUtils.applyBoldSpan(name + " has commented on your post.", 0, nameLength));
                icon.setImageResource(R.drawable.notification_comment);
                break;

            // "shortlisted" and "visit" set only the text and leave the icon as it was. Unknown
            // types change neither.
            case "shortlisted":
                text.setText(AppUtils.applyBoldSpan(name + " has shortlisted your profile.", 0, nameLength));
                break;

            case "visit":
                text.setText(AppUtils.applyBoldSpan(name + " has viewed your profile.", 0, nameLength));
                break;

        }
    }

    /**
     * Notification documents are keyed "type_postID_userID", e.g. "like_42_7", under the current
     * user's notifications; those without a post (request, visit) are keyed "userID_type".
     */
    private void deleteNotification(NotificationItem item, View v) {
        firestore.collection("users").document(String.valueOf(session.getUserId())).collection("notifications")
                .document(item.getPostID() == 0 ? item.getUserID() + "_" + item.getType() : item.getType() + "_" + item.getPostID() + "_" + item.getUserID()).delete();
        // The row is hidden and the item removed from the backing list; the list is told, so
        // getCount and the rows' positions stay in step with what is shown.
        v.setVisibility(View.GONE);
        notifications.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Called once a remote profile arrives. It fills the row's arrays so the options sheet shows
     * the loaded avatar and name. A profile that no longer exists leaves the row as it is.
     */
    public void onUserLoaded(String[] avatar, String[] name, SimpleDraweeView image,
                             TextView text, ImageView icon, String type, DocumentSnapshot documentSnapshot) {
        UserProfile userProfile = documentSnapshot.toObject(UserProfile.class);
        if (userProfile == null) return;

        avatar[0] = userProfile.getImg();
        name[0] = userProfile.getName();
        // Caching the profile lets later rows for the same user skip the Firestore lookup.
        userCache.saveUser(userProfile.getId(), userProfile.getName(), userProfile.getImg(), userProfile.getToken(), userProfile.getBadge());
        image.setImageURI(Uri.parse(userProfile.getImg()));
        setNotificationText(text, icon, userProfile.getName(), type);
    }

}
