// Stand-in for Firebase Realtime Database's DataSnapshot: the value at a location of the
// in-memory tree when an event was raised; getValue(Class) maps it onto a model class with Gson.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.get(value, path));
    }

    public boolean exists() {
        return value != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object key : ((Map<?, ?>) value).keySet()) children.add(child((String) key));
        }
        return children;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    // String, Long, Double, Boolean, or a Map of them for a node
    public Object getValue() {
        return copy(value);
    }

    public <T> T getValue(Class<T> valueType) {
        // Gson fills fields directly and ignores setters and @PropertyName, unlike the Firebase
        // SDK's mapper, which uses them.
        return FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(value), valueType);
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) copy.put((String) entry.getKey(), copy(entry.getValue()));
        return copy;
    }
}
