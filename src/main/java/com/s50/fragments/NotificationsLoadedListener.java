/*
 * Clears the fragment's notification list and refills it with the query's documents mapped to
 * NotificationItem, then redraws it. An empty result still clears the list and redraws, so the
 * screen shows no entries.
 */
package com.s50.fragments;

import com.google.firebase.firestore.QuerySnapshot;
import com.s50.model.NotificationItem;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Puts the delivered notifications in place of the fragment's list, so a recreated view does not
 * show them twice, then redraws.
 */
class NotificationsLoadedListener implements OnSuccessListener<QuerySnapshot> {

	final NotificationsFragment fragment;

	NotificationsLoadedListener(NotificationsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
		fragment.notifications.clear();
		fragment.notifications.addAll(queryDocumentSnapshots.toObjects(NotificationItem.class));
		fragment.showNotifications();
	}
}
