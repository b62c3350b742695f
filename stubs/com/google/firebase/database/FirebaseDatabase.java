// Stand-in for Firebase Realtime Database (not served here): one in-memory tree for the app; listeners hear it on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data lives only in this process's memory and is lost when the process ends. It is shared with no
 * other device or server, unlike the real database, which syncs with its backend.
 */
public class FirebaseDatabase {
    static final Gson GSON = new Gson();
    private static FirebaseDatabase instance;

    /** null, a Map of children, String, Long, Double or Boolean. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /** A value listener hears the node now and after each change of it; a single one hears it once. */
    synchronized void addListener(List<String> path, ValueEventListener listener, boolean keep) {
        Registration registration = new Registration(path, listener);
        if (keep) {
            registrations.add(registration);
        }
        deliver(registration, keep, copy(get(root, path)));
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.path.equals(path)) {
                it.remove();
            }
        }
    }

    /** Applies all changes, then tells each listener whose node now differs. */
    synchronized void write(Map<List<String>, Object> changes) {
        Map<Registration, Object> before = new LinkedHashMap<>();
        for (Registration registration : registrations) {
            for (List<String> path : changes.keySet()) {
                if (startsWith(path, registration.path) || startsWith(registration.path, path)) {
                    before.put(registration, copy(get(root, registration.path)));
                    break;
                }
            }
        }
        for (Map.Entry<List<String>, Object> change : changes.entrySet()) {
            root = put(root, change.getKey(), 0, change.getValue());
        }
        for (Map.Entry<Registration, Object> entry : before.entrySet()) {
            Object after = get(root, entry.getKey().path);
            if (after == null ? entry.getValue() != null : !after.equals(entry.getValue())) {
                deliver(entry.getKey(), true, copy(after));
            }
        }
    }

    private synchronized boolean isRegistered(Registration registration) {
        return registrations.contains(registration);
    }

    private void deliver(final Registration registration, final boolean kept, final Object value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!kept || isRegistered(registration)) {
                    registration.listener.onDataChange(new DataSnapshot(value));
                }
            }
        });
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        if (!(node instanceof Map)) {
            if (value == null) {
                return node;
            }
            node = new LinkedHashMap<String, Object>();
        }
        Map<String, Object> map = (Map<String, Object>) node;
        Object child = put(map.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            map.remove(path.get(index));
        } else {
            map.put(path.get(index), child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    /** Any value as a tree: beans by their fields, lists as children "0", "1"..., whole numbers as Long. */
    static Object toTree(Object value) {
        return fromJson(GSON.toJsonTree(value));
    }

    private static Object fromJson(JsonElement element) {
        if (element.isJsonNull()) {
            return null;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Object child = fromJson(entry.getValue());
                if (child != null) {
                    map.put(entry.getKey(), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (element.isJsonArray()) {
            for (int i = 0; i < element.getAsJsonArray().size(); i++) {
                Object child = fromJson(element.getAsJsonArray().get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            double number = primitive.getAsDouble();
            long whole = primitive.getAsLong();
            return number == whole ? (Object) whole : (Object) number;
        }
        return primitive.getAsString();
    }

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
