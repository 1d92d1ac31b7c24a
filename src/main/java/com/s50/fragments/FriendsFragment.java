/*
 * Loads the current user's friendships from Firestore and makes sure each friend's profile is in
 * the local user cache before the list refreshes. onActivityCreated builds the session, the cache
 * and a FriendListAdapter over the shared friends list. It then calls loadFriends, which queries
 * records whose "users" array holds the dash-wrapped user id. loadFriendUsers picks the other side
 * of each record and fetches profiles missing from the cache into it. It calls
 * notifyDataSetChanged once every friend has been counted in friendUsers.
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

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.s50.R;
import com.s50.adapters.FriendListAdapter;
import com.cydatec.utils.DatabaseHelper;
import com.cydatec.utils.SessionManager;
import com.s50.model.Friendship;
import com.s50.model.UserProfile;

import java.util.ArrayList;

/**
 * Lists the user's friends, most recently updated first, through a FriendListAdapter built on the
 * friends list.
 */
public class FriendsFragment extends Fragment {

	/**
	 * The adapter is built on this same list, so the clear and addAll in loadFriends change what
	 * it shows once it is notified.
	 */
	private ArrayList<Friendship> friends = new ArrayList<>();
	/**
	 * Only counts finished profile lookups; every branch adds null, so it never holds a profile.
	 */
	private ArrayList<UserProfile> friendUsers = new ArrayList<>();

	private TextView noFriends;
	private FirebaseFirestore firestore;
	private SessionManager session;
	private DatabaseHelper userCache;
	private RecyclerView recyclerView;
	private FriendListAdapter adapter;

	public FriendsFragment() {
	}

	private void loadFriends() {
		// firestore is set here rather than in onActivityCreated; loadFriendUsers reuses it for
		// the profile fetches.
		firestore = FirebaseFirestore.getInstance();
		// Friend records keep their member ids wrapped in dashes
		firestore.collection("friends")
				.whereArrayContains("users", "-" + session.getUserId() + "-")
				.orderBy("updatedOn", Query.Direction.DESCENDING)
				.get().addOnSuccessListener(snapshot -> {
			friends.clear();
			friends.addAll(snapshot.toObjects(Friendship.class));
			loadFriendUsers();
		});
	}

	private void loadFriendUsers() {
		friendUsers.clear();
		// With no friends, the empty view shows and the adapter is never notified.
		if (friends.size() == 0) {
			noFriends.setVisibility(View.VISIBLE);
		} else {
			for (final Friendship friendship : friends) {
				// The friend is whichever side of the record is not the current user
				final long userId = (friendship.getReceiver() != session.getUserId()) ? friendship.getReceiver() : friendship.getSender();

				if (userCache.userExists(userId)) {
					friendUsers.add(null);
					// The last lookup to finish, cached or fetched, triggers the single refresh.
					// For two friends, one cached and one fetched, the refresh comes when the
					// fetch returns and brings the size to 2.
					if (friendUsers.size() == friends.size()) {
						adapter.notifyDataSetChanged();
					}
				} else {
					firestore.collection("users")
							.document(String.valueOf(userId))
							.get().addOnSuccessListener(snapshot -> {
						UserProfile user = snapshot.toObject(UserProfile.class);
						// Saving the fetched profile means the next load takes the cached branch
						// for this friend; a friend without a profile document is only counted.
						if (user != null) userCache.saveUser(user.getId(), user.getName(), user.getImg(), user.getToken(), user.getBadge());
						friendUsers.add(null);
						if (friendUsers.size() == friends.size()) {
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_friends, container, false);
		recyclerView = view.findViewById(R.id.recyclerView);
		noFriends = view.findViewById(R.id.noFriends);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Context context = getContext();
		userCache = new DatabaseHelper(context);
		session = new SessionManager(context);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		adapter = new FriendListAdapter(context, friends);
		recyclerView.setAdapter(adapter);
		// Runs after the adapter is attached, because loadFriendUsers notifies it.
		loadFriends();
	}

	public interface FriendsListener {
	}
}
