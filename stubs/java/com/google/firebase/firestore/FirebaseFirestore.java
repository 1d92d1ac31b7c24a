// Stand-in for the Firebase Firestore SDK (com.google.firebase.firestore.FirebaseFirestore): one
// in-memory document store per process, seeded from firestore-seed.json. Results reach the caller
// through play-services Tasks completed on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** Every document of every collection, keyed by its path ("posts/42/likes/7"). */
    static final Map<String, Map<String, Object>> DOCUMENTS = new TreeMap<>();

    /** False after disableNetwork(), until clearPersistence(). */
    static boolean online = true;

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    static {
        seed();
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    /** Drops every document and starts again from the seed, online. */
    public Task<Void> clearPersistence() {
        synchronized (DOCUMENTS) {
            DOCUMENTS.clear();
            seed();
        }
        // Firestore's clearPersistence fails unless the instance is not yet started or has been
        // terminated, and it does not re-enable the network; here it always succeeds and goes back
        // online.
        online = true;
        return deliver(null, null);
    }

    /** Goes offline: document reads fail, as the SDK's do with nothing cached. */
    public Task<Void> disableNetwork() {
        // No enableNetwork undoes this here, as it does in Firestore; only clearPersistence brings
        // the store back online.
        online = false;
        return deliver(null, null);
    }

    @SuppressWarnings("unchecked")
    private static void seed() {
        try (Reader reader = new InputStreamReader(FirebaseFirestore.class.getClassLoader()
                .getResourceAsStream("firestore-seed.json"), StandardCharsets.UTF_8)) {
            Map<String, Object> collections = (Map<String, Object>) plain(GSON.fromJson(reader, JsonElement.class));
            for (Map.Entry<String, Object> collection : collections.entrySet()) {
                for (Map.Entry<String, Object> document : ((Map<String, Object>) collection.getValue()).entrySet()) {
                    DOCUMENTS.put(collection.getKey() + "/" + document.getKey(), (Map<String, Object>) document.getValue());
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns a map or model object into stored fields, by way of Gson (longs stay Long). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toData(Object data) {
        // Gson turns a Date into text here, where Firestore stores it as a timestamp.
        return (Map<String, Object>) plain(GSON.toJsonTree(data, data instanceof Map ? Map.class : data.getClass()));
    }

    static <T> T toObject(Map<String, Object> data, Class<T> valueType) {
        return GSON.fromJson(GSON.toJsonTree(data, Map.class), valueType);
    }

    private static Object plain(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        } else if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), plain(entry.getValue()));
            }
            return map;
        } else if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(plain(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        } else if (primitive.isString()) {
            return primitive.getAsString();
        }
        String number = primitive.getAsString();
        return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
    }

    /** Completes a task on the main thread, as the SDK does once the store has answered. */
    static <T> Task<T> deliver(T result, Exception failure) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure == null) {
                source.setResult(result);
            } else {
                source.setException(failure);
            }
        });
        return source.getTask();
    }
}
