// Stand-in for the Firebase Firestore SDK (com.google.firebase.firestore.DocumentReference): reads
// and writes one document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {

    final String path;
    final String id;

    DocumentReference(String path) {
        this.path = path;
        this.id = path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (FirebaseFirestore.DOCUMENTS) {
            return FirebaseFirestore.deliver(new DocumentSnapshot(this, FirebaseFirestore.DOCUMENTS.get(path)),
                    FirebaseFirestore.online ? null : new Exception("Failed to get document because the client is offline."));
        }
    }

    /** Replaces the whole document. */
    public Task<Void> set(Object data) {
        Map<String, Object> fields = FirebaseFirestore.toData(data);
        synchronized (FirebaseFirestore.DOCUMENTS) {
            FirebaseFirestore.DOCUMENTS.put(path, fields);
        }
        // Completes even while offline; Firestore keeps a write's task open until the server
        // accepts it.
        return FirebaseFirestore.deliver(null, null);
    }

    /** Changes the given fields of an existing document; fails when there is none. */
    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> fields = FirebaseFirestore.toData(data);
        synchronized (FirebaseFirestore.DOCUMENTS) {
            Map<String, Object> old = FirebaseFirestore.DOCUMENTS.get(path);
            if (old == null) {
                return FirebaseFirestore.deliver(null, new Exception("NOT_FOUND: No document to update: " + path));
            }
            Map<String, Object> merged = new LinkedHashMap<>(old);
            // Keys are stored as literal top-level fields; Firestore's update treats a dotted key
            // such as a.b as a nested path.
            merged.putAll(fields);
            FirebaseFirestore.DOCUMENTS.put(path, merged);
        }
        return FirebaseFirestore.deliver(null, null);
    }

    public Task<Void> update(String field, Object value) {
        return update(Collections.singletonMap(field, value));
    }

    public Task<Void> delete() {
        synchronized (FirebaseFirestore.DOCUMENTS) {
            FirebaseFirestore.DOCUMENTS.remove(path);
        }
        return FirebaseFirestore.deliver(null, null);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(path + "/" + collectionPath);
    }
}
