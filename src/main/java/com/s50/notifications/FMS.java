/*
 * Turns incoming Firebase data messages into notifications. Messages with no "type" are chat
 * messages: the sender is saved locally if unknown, then either a sound plays because that chat is
 * open, or, when logged in, the sender's image is fetched with Fresco and LargeIconCallback calls
 * buildNotification. buildNotification posts a notification that opens SingleMessage, then moves
 * the message status in the realtime database from "sent" to "delivered" through
 * MessageStatusListener and MetaStatusListener, which share the db reference set in onCreate.
 * Messages with a "type" get a plain text notification that opens Main. New tokens are kept in
 * SessionManager.
 */
package com.s50.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.s50.R;
import com.s50.activities.Main;
import com.s50.activities.SingleMessage;
import com.cydatec.utils.AppUtils;
import com.cydatec.utils.DatabaseHelper;
import com.cydatec.utils.SessionManager;

import java.util.Random;

public class FMS extends FirebaseMessagingService {

    /**
     * The "chats" node, assigned in onCreate and read by buildNotification and both status
     * listeners.
     */
    DatabaseReference db;

    @Override
    public void onCreate() {
        super.onCreate();
        db = FirebaseDatabase.getInstance().getReference().child("chats");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if(remoteMessage.getData().get("type")==null){
            String id=remoteMessage.getData().get("id");
            String key=remoteMessage.getData().get("key");
            String name = remoteMessage.getData().get("name");
            String img = remoteMessage.getData().get("img");
            String message = remoteMessage.getData().get("message");
            String token = remoteMessage.getData().get("token");

            DatabaseHelper database=new DatabaseHelper(this);

            // id must be a decimal long; Long.parseLong throws NumberFormatException when it is
            // missing or not numeric.
            if(!database.userExists(Long.parseLong(id))) {
                database.saveUser(Long.parseLong(id), name, img, token, 0);
            }

            SessionManager sessionManager=new SessionManager(this);
            // When the sender's chat is already open, only the sound plays; no notification is
            // posted and the status is not updated in this branch.
            if(sessionManager.getOpenedChat().equals(id)){

                MediaPlayer incomingPlayer = MediaPlayer.create(this, R.raw.incoming);
                incomingPlayer.setVolume(1f, 1f);
                // Releasing on completion frees each player, since a new one is created per
                // message.
                incomingPlayer.setOnCompletionListener(MediaPlayer::release);
                incomingPlayer.start();

            }
            else
            {
                // When not logged in, nothing is shown beyond saving the sender.
                if(sessionManager.isLoggedIn()){

                    ImageRequest imageRequest = ImageRequest.fromUri(img);
                    DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);

                    // The placeholder is decoded up front so both the failure path and an empty
                    // result still have an icon.
                    Bitmap imagePlaceHolder = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);

                    LargeIconCallback callback = new LargeIconCallback(this, name, message, id, key,imagePlaceHolder);

                    // Callbacks run on the UI thread; buildNotification runs inside the callback,
                    // and getCircleBitmap draws into a new bitmap, so the notification does not
                    // keep Fresco's bitmap after the callback returns.
                    dataSource.subscribe(callback, UiThreadImmediateExecutorService.getInstance());
                }

            }

        }
        else{

            // For a type not matched by the switch, title and bigText stay null and the
            // notification is still posted without them.
            String action, title = null;
            SpannableStringBuilder bigText = null;
            String name = remoteMessage.getData().get("name");
            String type=remoteMessage.getData().get("type");

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // From Android O a notification needs its channel; creating the same id again leaves
            // the existing channel in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("Example App", "Example App Notification", NotificationManager.IMPORTANCE_MAX);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            Uri soundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The channel id must match the one created above.
            NotificationCompat.Builder builder= new NotificationCompat.Builder(this, "Example App");

            Intent notifyIntent = new Intent(this, Main.class);

            notifyIntent.putExtra("isNotification", true);

            switch (type) {

                case "like":

                    action=" has liked your post on SampleNet.";
                    title="New Notification";
                    // Bolds only the sender's name: name "Sam" bolds characters 0 to 3 of "Sam has
                    // liked your post on SampleNet.".
                    bigText = AppUtils.applyBoldSpan(name + action, 0, name.length());

                    notifyIntent.putExtra("type", "like");
                    break;

                case "comment":

                    action=" has commented on your post.";
                    title="New Comment";
                    bigText = AppUtils.applyBoldSpan(name + action, 0, name.length());

                    notifyIntent.putExtra("type", "comment");
                    break;

                case "request":

                    action=" has accepted your friend request.";
                    title="Friend Request";
                    bigText = AppUtils.applyBoldSpan(name + action, 0, name.length());

                    notifyIntent.putExtra("type", "request");
                    break;

                case "requestReceived":

                    action=" has sent you a new friend request.";
                    title="Friend Request";
                    bigText = AppUtils.applyBoldSpan(name + action, 0, name.length());

                    notifyIntent.putExtra("type", "requestReceived");
                    break;
            }


            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_ONE_SHOT lets this pending intent be sent only once.
            PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_ONE_SHOT);

            // Tapping opens Main but leaves the notification in place.
            builder.setAutoCancel(false);

            builder.setContentText(bigText);

            builder.setContentTitle(title);
            builder.setColor(Color.WHITE);
            builder.setWhen(System.currentTimeMillis());
            builder.setSound(soundUri);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);

            builder.setSmallIcon(R.drawable.icon);
            builder.setContentIntent(notifyPendingIntent);
            // The full-screen intent, together with high priority, asks the system to show the
            // notification more prominently than a plain entry.
            builder.setFullScreenIntent(notifyPendingIntent, true);

            // A random id in 0 to 999999998 posts each notification separately instead of
            // replacing the last one.
            int notificationId = (new Random()).nextInt(999999999);
            notificationManager.notify(notificationId, builder.build());

        }

    }

    @Override
    public void onNewToken(String newToken) {

        // The new token is only stored here; the flag is set to true on every refresh.
        SessionManager sessionManager=new SessionManager(this);
        sessionManager.setTokenStatus(true);
        sessionManager.setToken(newToken);
    }

    /**
     * Called from LargeIconCallback with an already rounded icon; posts one notification per chat
     * message and then starts the delivered update for the message at key.
     */
    final void buildNotification(Bitmap bitmap, String name, String message, String id, String key){

        RemoteViews collapsedView, expandedView;

        collapsedView = new RemoteViews(getPackageName(), R.layout.design_notification_collapsed);
        expandedView = new RemoteViews(getPackageName(), R.layout.design_notification_expanded);
        collapsedView.setTextViewText(R.id.title, name);
        collapsedView.setTextViewText(R.id.message, message);
        expandedView.setTextViewText(R.id.title, name);
        expandedView.setTextViewText(R.id.message, message);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("Example App", "Example App Notification", NotificationManager.IMPORTANCE_MAX);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Uri soundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder= new NotificationCompat.Builder(this, "Example App");
        Intent notifyIntent = new Intent(this, SingleMessage.class);
        notifyIntent.putExtra("id", id); //sender's id
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // one request code a sender, so each sender's notification keeps its own extras
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, (int) Long.parseLong(id), notifyIntent, PendingIntent.FLAG_ONE_SHOT);

        builder.setAutoCancel(false);

        // The decorated style keeps the system header and icon around the custom collapsed and
        // expanded views.
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        builder.setCustomContentView(collapsedView);
        builder.setCustomBigContentView(expandedView);
        builder.setColor(Color.WHITE);
        builder.setWhen(System.currentTimeMillis());
        builder.setSound(soundUri);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // The sub text and number are fixed at one, since every message gets its own notification.
        builder.setSubText("1 new message");
        builder.setContentTitle(name);
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.icon);

        builder.setLargeIcon(bitmap);

        builder.setNumber(1);

        builder.setContentIntent(notifyPendingIntent);
        int notificationId = (new Random()).nextInt(999999999);
        notificationManager.notify(notificationId, builder.build());

        //update messages of sender as delivered

        // the conversation of this message's sender
        String conversationID = AppUtils.buildPairKey(new SessionManager(this).getUserId(), Long.parseLong(id));
        // Reads chats/conversationID/messages/key/status once; MessageStatusListener changes it
        // only if it is still "sent".
        db.child(conversationID).child("messages/"+key+"/status").addListenerForSingleValueEvent(new MessageStatusListener(this, message, conversationID));

    }

    /**
     * Makes a round icon: an opaque oval fills a new bitmap of the same size, then SRC_IN draws
     * the source only where the oval is, so the corners stay transparent; a 100 by 60 image gives
     * an ellipse, not a circle.
     */
    final Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        // Only the oval's alpha matters for SRC_IN, so the red paint colour never appears in the
        // result.
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    @Override
    public void onDestroy() {
        // Sends a "RestartService" broadcast before the service is torn down.
        Intent broadcastIntent = new Intent("RestartService");
        sendBroadcast(broadcastIntent);
        super.onDestroy();

    }

    @Override
    public void onLowMemory() {
        // Sends the same "RestartService" broadcast on low memory, and then runs the normal
        // handling.
        Intent broadcastIntent = new Intent("RestartService");
        sendBroadcast(broadcastIntent);
        super.onLowMemory();

    }
}
