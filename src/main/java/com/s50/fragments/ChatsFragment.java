/*
 * Shows the current user's chat threads from the Realtime Database "chats" node. Two queries match
 * the user's id against user_1 and user_2. Each query gets a value listener built with this
 * fragment. The listeners are attached when the activity is created and removed with the view.
 * Each snapshot passed to loadChats is written into the local DatabaseHelper, and the list on
 * screen is read back from that store, so the results of both queries merge there. keepSynced is
 * switched on and off with attach and detach.
 */
package com.s50.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.s50.R;
import com.s50.adapters.ChatListAdapter;
import com.s50.model.chat.ChatThread;
import com.cydatec.utils.DatabaseHelper;
import com.cydatec.utils.SessionManager;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class ChatsFragment extends Fragment {
    private Context context = null;
    private SessionManager session;
    private String currentUserId;
    private RecyclerView recyclerView = null;
    private TextView emptyView;
    /**
     * Both queries are created in onActivityCreated and are null before it, which onAttach checks.
     */
    private Query userOneRef, userTwoRef;
    private ValueEventListener userOneListener, userTwoListener;
    private DatabaseHelper chatStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_chats, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyView = rootView.findViewById(R.id.noChat);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getContext();
        session = new SessionManager(context);
        chatStore = new DatabaseHelper(context);
        // It is kept as a string because chat keys and the user_1 and user_2 values are compared
        // as strings.
        currentUserId = String.valueOf(session.getUserId());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The local chat list is emptied at each start, so it holds only what the two queries
        // deliver; the user's saves, hides and cached users stay.
        chatStore.clearChats();
        Query chatsRef = FirebaseDatabase.getInstance().getReference("chats");
        userOneRef = chatsRef.orderByChild("user_1").equalTo(currentUserId);
        userTwoRef = chatsRef.orderByChild("user_2").equalTo(currentUserId);
        // keepSynced keeps each query's data cached and updated locally even when no listener is
        // attached.
        userOneRef.keepSynced(true);
        userTwoRef.keepSynced(true);
        attachListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (userOneRef != null) { //only once the queries have been created
            userOneRef.keepSynced(true);
            userTwoRef.keepSynced(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops keeping the queries synced once the fragment leaves its activity; onAttach turns
        // syncing back on.
        userOneRef.keepSynced(false);
        userTwoRef.keepSynced(false);
    }

    private void attachListeners() {
        userOneListener = userOneRef.addValueEventListener(new UserOneChatsListener(this));
        userTwoListener = userTwoRef.addValueEventListener(new UserTwoChatsListener(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the next view attaches its own listeners
        userOneRef.removeEventListener(userOneListener);
        userTwoRef.removeEventListener(userTwoListener);
    }

    void loadChats(DataSnapshot dataSnapshot) {
        for (DataSnapshot data : dataSnapshot.getChildren()) {
            String chatId = data.getKey();
            // Chat keys are two user ids joined by an underscore. For the key 12_34 and current
            // user 34, the peer id becomes 12.
            String[] userIds = chatId.split("_"); //split chat id into the two user ids
            String id = userIds[0].equals(currentUserId) ? userIds[1] : userIds[0]; //set receiver id
            // A thread is saved only when both the current user's unread counter and the last
            // message status exist; other threads are skipped and so never listed.
            if (data.child("meta/unread_messages_" + currentUserId).getValue() != null && data.child("meta/last_message_status").getValue() != null) {
                chatStore.saveChat(id, data.child("meta/last_message").getValue().toString(), data.child("meta/last_message_time").getValue().toString(), data.child("meta/last_message_sender").getValue().toString(), data.child("meta/last_message_status").getValue().toString(), Integer.parseInt(data.child("meta/unread_messages_" + currentUserId).getValue().toString()));
            }
        }
        // The list is rebuilt after each snapshot, so an update from either query redraws the
        // whole list from the store.
        refreshList();
    }

    private void refreshList() {
        ArrayList<ChatThread> chats = chatStore.getChats();
        // With no stored chats, only the empty message changes; the adapter already set stays in
        // place.
        if (chats.size() == 0) {
            emptyView.setVisibility(View.VISIBLE); //show no chats message
        } else {
            emptyView.setVisibility(View.GONE); //hide no chats message
            recyclerView.setAdapter(new ChatListAdapter(context, chats, currentUserId)); //update chats list
        }
    }

    public interface Callbacks {
    }
}
