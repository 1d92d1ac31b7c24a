// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory tree that
// reads, writes and listens through FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, false, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, FirebaseDatabase.join(this.path, path));
    }

    public DatabaseReference push() {
        return child(database.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        return database.write(Collections.singletonMap(path, value));
    }

    // Each key is a path below this location; all of them are written as one change.
    public Task<Void> updateChildren(Map<String, Object> update) {
        // Paths that overlap, such as "a" and "a/b", are not refused here, as Firebase refuses
        // them by throwing; they are applied in the map's order.
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(FirebaseDatabase.join(path, entry.getKey()), entry.getValue());
        }
        return database.write(values);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(this);
    }
}
