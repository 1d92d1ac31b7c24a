/*
 * Shows the current user's pending incoming friend requests. onActivityCreated sets up Firestore,
 * the session and the local user cache, then loadRequests queries the "friends" collection.
 * loadSenderProfiles reads requests, so that list must be filled first; it makes sure each
 * sender's profile is in the local cache, fetching missing ones from "users". Once every sender
 * has been counted, showRequests either hands the list to a FriendRequestAdapter or shows the
 * empty view. The requests and senderUsers lists are shared between these steps and the
 * asynchronous callbacks.
 */
package com.s50.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.google.firebase.firestore.FirebaseFirestore;
import com.s50.R;
import com.s50.adapters.FriendRequestAdapter;
import com.cydatec.utils.DatabaseHelper;
import com.cydatec.utils.SessionManager;
import com.s50.model.Friendship;
import com.s50.model.UserProfile;

import java.util.ArrayList;

public class FriendRequestsFragment extends Fragment {

	private ListView listView;
	private ProgressBar progressBar;
	private LinearLayout noRequests;

	private FirebaseFirestore firestore;
	private Context context;
	private SessionManager session;
	private DatabaseHelper userCache;

	/**
	 * Package-private, so other code in this package can fill it; loadSenderProfiles and
	 * showRequests only read it.
	 */
	ArrayList<Friendship> requests = new ArrayList<>();
	/**
	 * Used only as a count of finished sender lookups: cached senders add null and fetched ones
	 * add the profile or null. It is never passed to the adapter.
	 */
	private ArrayList<UserProfile> senderUsers = new ArrayList<>();

	public FriendRequestsFragment() {
	}

	/**
	 * Looks up "friends" records with the current user's id as "receiver" and "pending" set to
	 * true; FriendRequestsLoadedListener gets the results.
	 */
	private void loadRequests() {
		firestore.collection("friends")
				.whereEqualTo("receiver", session.getUserId())
				.whereEqualTo("pending", true)
				.get().addOnSuccessListener(new FriendRequestsLoadedListener(this));
	}

	final void loadSenderProfiles() {
		// Clearing restarts the count, so a repeated call waits for a full set of lookups again.
		senderUsers.clear();
		for (final Friendship request : requests) {
			// Cached senders are counted as loaded without a lookup
			if (userCache.userExists(request.getSender())) {
				senderUsers.add(null);
				// Example: with three requests whose first two senders are cached, two nulls give
				// a size of 2, not 3. The view then waits until the third sender's fetch callback
				// adds the last entry.
				if (requests.size() == senderUsers.size()) {
					showRequests();
				}
			} else {
				firestore.collection("users")
						.document(String.valueOf(request.getSender()))
						.get().addOnSuccessListener(snapshot -> {
					UserProfile user = snapshot.toObject(UserProfile.class);
					// Saving the fetched profile means the next load takes the cached branch for
					// this sender; a sender without a profile document is only counted.
					if (user != null) userCache.saveUser(user.getId(), user.getName(), user.getImg(), user.getToken(), user.getBadge());
					senderUsers.add(user);
					if (senderUsers.size() == requests.size()) {
						showRequests();
					}
				});
			}
		}

	}

	final void showRequests() {
		// An empty list shows the no-requests view; the progress bar is hidden in both branches.
		if (requests.size() == 0) {
			noRequests.setVisibility(View.VISIBLE);
		} else {
			listView.setAdapter(new FriendRequestAdapter(context, requests, noRequests));
		}
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_friend_requests, container, false);
		progressBar = view.findViewById(R.id.progressBar);
		noRequests = view.findViewById(R.id.noRequests);
		listView = view.findViewById(R.id.listView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		firestore = FirebaseFirestore.getInstance();
		context = getContext();
		session = new SessionManager(context);
		userCache = new DatabaseHelper(context);
		// Runs last, because the query and the later steps read the firestore, session and
		// userCache fields set just above.
		loadRequests();
	}

	public interface FriendRequestsListener {
	}
}
