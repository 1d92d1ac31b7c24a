// Stand-in for Firebase Realtime Database's Query: a location of the in-memory tree, optionally
// narrowed by orderByChild(...).equalTo(...), with value listeners.
package com.google.firebase.database;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase database;
    final String path;
    private final String orderByChild;
    private final boolean filtered;
    private final Object equalTo;

    Query(FirebaseDatabase database, String path, String orderByChild, boolean filtered, Object equalTo) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.filtered = filtered;
        this.equalTo = equalTo;
    }

    /**
     * A second orderByChild just replaces the first here; the Firebase SDK throws on combining
     * orderBy calls.
     */
    public Query orderByChild(String path) {
        return new Query(database, this.path, path, filtered, equalTo);
    }

    // Children come in key order, which is the order by child too once all their values are equal.
    public Query equalTo(String value) {
        // Likewise a second equalTo replaces the first, where the SDK throws because the query
        // bounds are already set.
        return new Query(database, path, orderByChild, true, value);
    }

    // The whole tree is held in memory, so every location is always synced.
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(this, listener);
    }

    String spec() {
        return path + "?" + orderByChild + (filtered ? "=" + equalTo : "");
    }

    // what this query sees in the given tree
    Object read(Object root) {
        Object node = FirebaseDatabase.get(root, path);
        if (!filtered || !(node instanceof Map)) return node;
        TreeMap<String, Object> matches = new TreeMap<>();
        for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
            if (Objects.equals(FirebaseDatabase.get(child.getValue(), String.valueOf(orderByChild)), equalTo)) {
                matches.put((String) child.getKey(), child.getValue());
            }
        }
        return matches.isEmpty() ? null : matches;
    }
}
