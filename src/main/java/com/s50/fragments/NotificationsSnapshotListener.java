package com.s50.fragments;

import com.google.firebase.firestore.QuerySnapshot;
import com.s50.model.NotificationItem;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Appends the delivered notifications to the fragment's list without clearing it, then redraws.
 */
class NotificationsSnapshotListener implements OnSuccessListener<QuerySnapshot> {

	final NotificationsFragment fragment;

	NotificationsSnapshotListener(NotificationsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
		fragment.notifications.addAll(queryDocumentSnapshots.toObjects(NotificationItem.class));
		fragment.showNotifications();
	}
}
