package com.s50.fragments;

import com.google.firebase.firestore.QuerySnapshot;
import com.s50.model.NotificationItem;

import d.b.b.a.i.e_2;

/**
 * Appends the delivered notifications to the fragment's list without clearing it, then redraws.
 */
class NotificationsSnapshotListener implements e_2<QuerySnapshot> {

	final NotificationsFragment fragment;

	NotificationsSnapshotListener(NotificationsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void a(QuerySnapshot queryDocumentSnapshots) {
		fragment.notifications.addAll(queryDocumentSnapshots.toObjects(NotificationItem.class));
		fragment.showNotifications();
	}
}
