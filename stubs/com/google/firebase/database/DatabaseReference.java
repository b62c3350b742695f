// Stand-in for Firebase Realtime Database's reference: a path into the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** The path may hold several segments separated by '/'. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** Primitives, maps, lists and beans (by their fields); null removes the node. */
    public void setValue(Object value) {
        database.write(Collections.singletonMap(path, FirebaseDatabase.toTree(value)));
    }

    public void removeValue() {
        setValue(null);
    }

    /** Writes every entry (keys may be paths with '/') at once; other children stay. */
    public void updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> changes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            changes.put(child(entry.getKey()).path, FirebaseDatabase.toTree(entry.getValue()));
        }
        database.write(changes);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(path, listener, false);
    }

    /** Removes the listener from this location only, as the real database does. */
    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }
}
