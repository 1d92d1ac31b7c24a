// Stand-in for Firebase Realtime Database's OnDisconnect: a write kept until the client
// disconnects (FirebaseDatabase.goOffline) and applied then.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

public class OnDisconnect {
    private final DatabaseReference ref;

    OnDisconnect(DatabaseReference ref) {
        this.ref = ref;
    }

    public Task<Void> setValue(Object value) {
        return ref.database.onDisconnectWrite(ref.path, value);
    }
}
