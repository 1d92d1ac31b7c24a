package com.s50.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.s50.R;
import com.s50.adapters.MessageAdapter;
import com.s50.model.UserProfile;
import com.s50.model.chat.ChatContact;
import com.s50.notifications.FcmApiProvider;
import com.s50.notifications.FcmMessage;
import com.s50.notifications.NotificationData;
import com.cydatec.utils.AppUtils;
import com.cydatec.utils.DatabaseHelper;
import com.cydatec.utils.NoOpCallback;
import com.cydatec.utils.SessionManager;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides functionalities to a chat page between two users.
 *
 */
public class SingleMessage extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    /**
     * Marks if current user already typing message or not
     */
    boolean typing = false;

    /**
     * Provides functionalities to manage the current user's session
     */
    SessionManager session;

    /**
     * Access to the database instance
     */
    DatabaseHelper localStore;

    /**
     * Stores id of the incoming user
     */
    String peerId;

    /**
     * Keeps the chat id of these two users
     */
    String chatId;

    /**
     * Stores the firebase token of the incoming user to send him notifications
     */
    String notificationToken;

    /**
     * The peer's unread count as SingleMessageChatListener last read it, raised on each send
     */
    long messageCount = 0;

    /**
     * Peer id represents in number
     */
    long peerIdNumber;

    /**
     * Keeps the name of the peer
     */
    String peerName;

    /**
     * Profile image of the peer
     */
    String peerImageUrl;

    /**
     * Reference to firebase room where the chats are stored
     */
    DatabaseReference chatRef;

    /**
     * Reference to the peer's entry in the users node
     */
    DatabaseReference userRef;

    /**
     * Listener for the chat room
     */
    ValueEventListener chatListener;

    /**
     * Reference to the current user's typing status
     */
    DatabaseReference typingRef;

    /**
     * Reference to provide data for contact user status
     */
    ChatContact userStatus;

    /**
     * Image request for the contact's profile image
     */
    ImageRequest contactImage;

    /**
     * Image request for the user's own profile image
     */
    ImageRequest ownImage;

    /**
     * Reference to sound when a message is sent
     */
    MediaPlayer sendSound;

    /**
     * Reference to send message button
     */
    ImageView sendButton;

    /**
     * Reference to voice message button
     */
    ImageView voiceButton;

    /**
     * Reference to get users name to this field
     */
    TextView nameLabel;

    /**
     * Reference to get users last seen
     */
    TextView lastSeenLabel;

    /**
     * Reference to bind users profile images
     */
    SimpleDraweeView profileImage;

    /**
     * Reference to type messages
     */
    EditText messageInput;

    /**
     * Reference to bind all chatting messages
     */
    RecyclerView messageList;

    /**
     * Displays user's current presence
     */
    final void updatePresence() {

        // With no network the label is hidden instead of showing the last known status.
        if (!AppUtils.isNetworkUnavailable(this)) {
            lastSeenLabel.setVisibility(View.VISIBLE);
            if (userStatus.getStatus().equals("online")) {
                lastSeenLabel.setText("online");
            }else{
                try {
                    // If formatChatTime throws, the label keeps its previous text.
                    lastSeenLabel.setText("last seen " + AppUtils.formatChatTime(userStatus.getLast_seen()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }else{
            lastSeenLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Listens for the user's typing status
     */
    final void loadMeta(){
        chatRef.child("meta")
                .addValueEventListener(new SingleMessageTypingListener(this));
    }

    /*Saves the member users of this chat into the database*/
    private void saveChatMembers() {
        Map<String, Object> values = new HashMap<>();
        String[] users = AppUtils.orderedPairStrings(peerIdNumber, session.getUserId());
        values.put("user_1", users[0]);
        values.put("user_2", users[1]);
        chatRef.updateChildren(values);
    }

    /*Listens for the peer's last seen*/
    private void listenUserStatus(){
        userRef.addValueEventListener(new SingleMessageStatusListener(this));
    }

    /**
     * Initializes listener to listen for new chats
     */
    private void createChatListener(){
        chatListener = new SingleMessageChatListener(this);
    }

    /**
     * Handles the options in the menu; none has an action yet.
     * @param item selected menu item.
     */
    private void handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return;
        }
    }

    /**
     * Handles what happens when a view is clicked.
     * @param view view the user clicks.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backView:
                stopChatListening();
                finish();
                break;
            case R.id.more:
                final PopupMenu popup = new PopupMenu(this,
                        findViewById(R.id.dummy), Gravity.TOP | Gravity.END);
                popup.setOnMenuItemClickListener(item -> {
                    handleMenuItem(item);
                    return false;
                });
                popup.getMenuInflater().inflate(R.menu.single_message_menu, popup.getMenu());
                popup.show();
                break;
            case R.id.values:
                startActivity(new Intent(this, SingleProfile.class)
                        .putExtra("id", peerIdNumber)
                        .putExtra("name", peerName));
                break;
            case R.id.send:
            // Both the send and voice buttons send the typed text.
            case R.id.voice:
                sendMessage();
                break;
            case R.id.videoCall:
            case R.id.call:
                // The call buttons only show a toast.
                AppUtils.showToast(this, "Subscribe our premium plan to use this feature", Toast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * Main method to initialize all necessary components and requirements.
     * @param savedInstanceState State preservation block.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_message);
        localStore = new DatabaseHelper(this);
        session = new SessionManager(this);


        peerId = getIntent().getStringExtra("id");
        // The "id" extra must be a numeric string. A missing or non-numeric value makes parseLong
        // throw NumberFormatException.
        peerIdNumber = Long.parseLong(peerId);

        UserProfile profile = localStore.getUser(peerIdNumber);
        peerName = profile.getName();
        peerImageUrl = profile.getImg();
        notificationToken = profile.getToken();
        //the chat id is built from both user ids
        chatId = AppUtils.buildPairKey(session.getUserId(), peerIdNumber);

        sendSound = MediaPlayer.create(this, R.raw.send_message);
        sendSound.setVolume(1, 1);

        nameLabel = findViewById(R.id.name);
        lastSeenLabel = findViewById(R.id.lastSeen);
        profileImage = findViewById(R.id.profile_image);

        nameLabel.setText(peerName);


        messageInput = findViewById(R.id.message);
        messageInput.addTextChangedListener(this);

        sendButton = findViewById(R.id.send);
        voiceButton = findViewById(R.id.voice);
        messageList = findViewById(R.id.recyclerView);


        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setStackFromEnd(true);
        messageList.setLayoutManager(manager);
        // Both image requests are built here, before the adapter below receives them.
        contactImage = ImageRequest.fromUri(peerImageUrl);
        profileImage.setImageRequest(contactImage);
        ownImage = ImageRequest.fromUri(session.getProfileImage());
        messageList.setAdapter(new MessageAdapter(this, chatId,
                contactImage, ownImage));

        chatRef = FirebaseDatabase.getInstance()
                .getReference("chats")
                .child(chatId);

        sendButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        lastSeenLabel.setVisibility(View.GONE);

        // Presence is watched only when the local store holds a conversation from this peer.
        // Otherwise userRef stays null and the last-seen label stays hidden.
        if (localStore.hasSenderConversation(chatId, peerId)){
            userRef = FirebaseDatabase.getInstance().getReference("users").child(peerId);
            listenUserStatus();
        }
    }

    /*Adds new messages to firebase*/
    private void sendMessage(){
        String message = messageInput.getText().toString().trim();

        // Empty or whitespace-only input sends nothing and leaves the typing state as it is.
        if (message.length() < 1) return;
        setTyping(false);

        // Clearing the field fires onTextChanged with empty text. That swaps send back to voice
        // and resets the typing flag.
        messageInput.setText("");

        Map<String, Object> msgMap = new HashMap<>();
        msgMap.put("sender", String.valueOf(session.getUserId()));
        msgMap.put("receiver", peerId);
        msgMap.put("message", message);
        msgMap.put("date", AppUtils.getUtcTimestamp());
        msgMap.put("status", "sent");
        msgMap.put("seen_time", "");



        // messageCount holds the peer's unread count that SingleMessageChatListener reads from meta (0
        // when there is none), so a reopened chat goes on from it. It is written back one higher.
        messageCount++;
        Map<String, Object> metaMap = new HashMap<>();
        metaMap.put("last_message", message);
        metaMap.put("last_message_time", AppUtils.getUtcTimestamp());
        metaMap.put("last_message_sender", String.valueOf(session.getUserId()));
        metaMap.put("last_message_status", "sent");
        // The key includes peerId, so each member of the chat has a separate unread counter.
        metaMap.put("unread_messages_" + peerId, messageCount);

        // The id is taken before the write so that the stored message and the notification share
        // it.
        final String msgId = chatRef.child("messages").push().getKey();

        //setValue sets the value instead of updating children
        chatRef.child("messages/" + msgId)
                .setValue(msgMap)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) return;

                    // The sound, meta update and notification come from this callback and use the
                    // same msgId and text as the stored message.
                    if (!isDestroyed()) sendSound.start();
                    chatRef.child("meta").updateChildren(metaMap);

                    NotificationData data = new NotificationData(msgId, String.valueOf(session.getUserId()), session.getName(),
                            session.getProfileImage(), message, session.getToken()
                            );
                    FcmMessage fcmMessage = new FcmMessage(data, "type_a", "high", notificationToken);
                    pushNotification(fcmMessage);
                });

        // The member pair is written again on every send, not once per chat.
        saveChatMembers();
    }

    /**
     * Specifies users typing status to firebase
     * @param isTyping `true` if user typing, `false` otherwise
     */
    public void setTyping(boolean isTyping) {
        // The reference is built on first use, so chatRef must already be set. It is reached from
        // sendMessage, text changes and stopChatListening.
        if (typingRef == null) {
            // The key is per user, for example meta/is_typing_42 for user 42.
            typingRef = chatRef.child("meta/is_typing_" + session.getUserId());
            typingRef.onDisconnect().setValue("0");
        }
        // Typing state is stored as the strings "1" and "0", not as a boolean.
        String val = isTyping? "1":"0";
        //setValue sets the value instead of opening a child
        typingRef.setValue(val);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The typing flag limits writes to changes between empty and non-empty text, not every
        // keystroke.
        if (s.length() != 0) {
            if (!typing) {
                sendButton.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.INVISIBLE);

                //show the button for sending a message
                setTyping(true);
                typing = true;
            }
        }else{
            if (typing) {
                sendButton.setVisibility(View.INVISIBLE);
                voiceButton.setVisibility(View.VISIBLE);

                //hide the button for sending a message
                setTyping(false);
                typing = false;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Stops all listeners and uncaches session variables
     */
    private void stopChatListening() {
        setTyping(false);
        AppUtils.setOnlineStatus(this, false);
        chatRef.keepSynced(false);
        if (userRef != null)userRef.keepSynced(false);
        chatRef.removeEventListener(chatListener);
        // "-1" marks that no chat is open. startChatListening stores peerId here.
        session.setOpenedChat("-1");
        FirebaseDatabase.getInstance().goOffline();
    }

    /**
     * Initializes all listeners and caches session variables
     */
    private void startChatListening() {
        FirebaseDatabase.getInstance().goOnline();
        AppUtils.setOnlineStatus(this, true);
        chatRef.addValueEventListener(chatListener);
        session.setOpenedChat(peerId);
    }

    /**
     * Initializes all sources and services if necessary
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A new listener is created on every resume. It must exist before startChatListening
        // attaches it, and it is the one that stopChatListening later removes.
        createChatListener();
        startChatListening();
    }

    /**
     * Destroys all sources and services
     */
    @Override
    protected void onDestroy() {
        stopChatListening();
        sendSound.release();
        super.onDestroy();
    }

    /**
     * Closes the chat when the screen is left
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen in any way finishes the activity. onDestroy then calls
        // stopChatListening again, so that method must tolerate repeated calls.
        onBackPressed();
    }

    /**
     * Closes activity and all services if necessary
     */
    @Override
    public void onBackPressed() {
        stopChatListening();
        finish();
    }

    /**
     * Pushes notification to firebase server
     * @param msg message in format that can be pushed to the firebase
     */
    private void pushNotification(FcmMessage msg){
        // Without a token no notification is sent. The message itself has already been written.
        if (notificationToken != null && !notificationToken.isEmpty()) {
            new FcmApiProvider().getApiService().sendNotification(msg).enqueue(new NoOpCallback<>());
        }
    }
}
