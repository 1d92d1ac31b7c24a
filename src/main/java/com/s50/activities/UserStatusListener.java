/*
 * Brings the signed-in user's node in Firebase Realtime Database into line with the local session
 * each time Main's listener receives that node. An existing node gets its token, name and image
 * refreshed. A missing node is created with id, name, image, token, an offline status and a
 * last-seen time.
 */
package com.s50.activities;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.cydatec.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

class UserStatusListener implements ValueEventListener {
    final Main main;

    UserStatusListener(Main main) {
        this.main = main;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // A non-null name child is the test for whether the node already exists.
        if (snapshot.child("name").getValue() != null) {
            // The user node already exists, so only refresh token, name and image
            main.userRef.child("token").setValue(main.session.getToken());
            main.userRef.child("name").setValue(main.session.getName());
            main.userRef.child("img").setValue(main.session.getProfileImage());
        } else {
            // No user node yet: write the whole node with an offline status
            Map<String, Object> data = new HashMap<>();
            // The id is stored as a String, even though the session returns it as a number.
            data.put("id", String.valueOf(main.session.getUserId()));
            data.put("name", main.session.getName());
            data.put("img", main.session.getProfileImage());
            data.put("status", "offline");
            data.put("last_seen", AppUtils.getUtcTimestamp());
            data.put("token", main.session.getToken());

            // setValue replaces the whole node with exactly this map.
            main.userRef.setValue(data);
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }
}
