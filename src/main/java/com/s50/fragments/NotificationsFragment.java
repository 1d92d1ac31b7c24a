/*
 * Lists the current user's notifications from their "notifications" subcollection in Firestore,
 * newest first. onAttach requires the host to implement NotificationsListener, and onCreateView
 * binds the views. onActivityCreated clears the stored notification count before querying, and the
 * results go to NotificationsLoadedListener. showNotifications shows either a NotificationAdapter
 * over the notifications list or the empty view.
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
import com.google.firebase.firestore.Query;
import com.s50.R;
import com.s50.adapters.NotificationAdapter;
import com.cydatec.utils.SessionManager;
import com.s50.model.NotificationItem;

import java.util.ArrayList;

public class NotificationsFragment extends Fragment {

	SessionManager session;
	private ListView listView;
	private ProgressBar progressBar;
	private LinearLayout noNotifications;

	private FirebaseFirestore firestore;
	private Context context;
	/**
	 * Package-private, so other code in this package can fill it before showNotifications reads
	 * it.
	 */
	ArrayList<NotificationItem> notifications = new ArrayList<>();

	private void loadNotifications() {
		firestore.collection("users")
				.document(String.valueOf(session.getUserId()))
				.collection("notifications")
				.orderBy("sentOn", Query.Direction.DESCENDING).get()
				.addOnSuccessListener(new NotificationsLoadedListener(this));
	}

	final void showNotifications() {
		if (notifications.size() == 0) {
			noNotifications.setVisibility(View.VISIBLE);
		} else {
			// Hiding the empty view here covers a repeated call after an earlier empty result made
			// it visible.
			noNotifications.setVisibility(View.GONE);
			listView.setAdapter(new NotificationAdapter(context, notifications));
		}
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notifications, container, false);
		progressBar = view.findViewById(R.id.progressBar);
		noNotifications = view.findViewById(R.id.noNotifications);
		listView = view.findViewById(R.id.listView);
		firestore = FirebaseFirestore.getInstance();
		return view;
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws at attach time if the host does not implement NotificationsListener, before any
		// view is created.
		if (!(context instanceof NotificationsListener)) {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		firestore = FirebaseFirestore.getInstance();
		context = getContext();
		session = new SessionManager(context);
		// The count is cleared as soon as the screen opens, before the list itself has loaded.
		session.clearNotificationCount();
		loadNotifications();
	}

	public interface NotificationsListener {
	}
}
