// Stand-in for Firebase Realtime Database (com.google.firebase.database.FirebaseDatabase): one
// in-memory JSON tree per process, shared by every reference, with value listeners delivered on
// the main looper and onDisconnect writes applied on goOffline.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class FirebaseDatabase {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    static final Gson GSON = new Gson();
    private static FirebaseDatabase instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // the tree: maps sorted by key down to String, Long, Double and Boolean leaves; null when empty
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Map<String, Object> disconnectWrites = new LinkedHashMap<>();
    private boolean online = true;
    private long lastPushTime;
    private long pushCount;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, join("", path));
    }

    // The tree lives as long as the process whether or not persistence is on, so nothing changes.
    public void setPersistenceEnabled(boolean enabled) {
    }

    // Disconnecting runs the writes registered through onDisconnect(), as the server would.
    public synchronized void goOffline() {
        if (online) {
            online = false;
            if (!disconnectWrites.isEmpty()) write(new LinkedHashMap<>(disconnectWrites));
            disconnectWrites.clear();
        }
    }

    public synchronized void goOnline() {
        online = true;
    }

    synchronized Task<Void> onDisconnectWrite(String path, Object value) {
        disconnectWrites.put(path, value);
        return done();
    }

    // Writes each path -> value as one change, then tells every listener whose data changed.
    synchronized Task<Void> write(Map<String, Object> values) {
        Object before = root;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            root = put(root, segments(entry.getKey()), 0, normalize(entry.getValue()));
        }
        for (Registration registration : registrations) {
            Object after = registration.query.read(root);
            if (!Objects.equals(registration.query.read(before), after)) deliver(registration, after);
        }
        return done();
    }

    synchronized void addListener(Query query, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(query, listener, once);
        registrations.add(registration);
        deliver(registration, query.read(root));
    }

    synchronized void removeListener(Query query, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.query.spec().equals(query.spec()));
    }

    // Keys are the time in ms and a count within that ms, each in ordered base-64, so they sort by
    // the time they were made.
    synchronized String pushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        // The last 12 characters are a per-millisecond counter from 0 in this stub, where Firebase
        // uses random characters; the first key made in a millisecond ends in twelve '-'.
        return encode(now, 8) + encode(pushCount, 12);
    }

    private void deliver(Registration registration, Object value) {
        DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(this, registration.query.path), value);
        mainHandler.post(() -> {
            if (take(registration)) registration.listener.onDataChange(snapshot);
        });
    }

    // true while the listener is still added; a single-value listener is taken off on its first event
    private synchronized boolean take(Registration registration) {
        boolean active = registrations.contains(registration);
        if (active && registration.once) registrations.remove(registration);
        return active;
    }

    /**
     * Every write completes successfully on the main looper in this stub, where the Firebase Task
     * waits for the server and can fail, for example when a security rule denies it.
     */
    private Task<Void> done() {
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        mainHandler.post(() -> result.setResult(null));
        return result.getTask();
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value % 64));
            value /= 64;
        }
        return new String(chars);
    }

    static List<String> segments(String path) {
        return Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    static String join(String path, String child) {
        return String.join("/", segments(path + "/" + child));
    }

    static Object get(Object node, String path) {
        for (String key : segments(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> copy = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i));
        else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    // JSON as Firebase keeps it: whole numbers as Long, no empty nodes, model objects by their fields
    private static Object normalize(Object value) {
        if (value instanceof Map) {
            TreeMap<String, Object> node = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) node.put(String.valueOf(entry.getKey()), child);
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            return number % 1 == 0 ? (Object) ((Number) value).longValue() : (Object) number;
        }
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        // Gson takes every field, private ones too, and ignores getters and @Exclude, unlike the
        // Firebase SDK's mapper, which uses public fields and getters.
        return normalize(GSON.fromJson(GSON.toJsonTree(value), Map.class));
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }
}
