// Stand-in for the Firebase Realtime Database: an in-memory JSON tree per app, with value listeners.
package com.google.firebase.database;

import core.Values;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    static final String CONNECTED = ".info/connected";

    final FirebaseApp app;
    private final Map<String, Object> root = new LinkedHashMap<>();
    private final Map<String, List<ValueEventListener>> listeners = new HashMap<>();

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseDatabase getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static FirebaseDatabase getInstance(FirebaseApp app) {
        return app.get(FirebaseDatabase.class, FirebaseDatabase::new);
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** The path's segments joined by single slashes, with no slash at either end. */
    static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String segment : path.split("/"))
            if (!segment.isEmpty())
                sb.append(sb.length() == 0 ? "" : "/").append(segment);
        return sb.toString();
    }

    /**
     * Listeners here get each value synchronously, inside the write or listen call that caused it,
     * whereas the real client delivers value events later on the main thread.
     */
    synchronized DataSnapshot read(String path) {
        String key = path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
        if (path.equals(CONNECTED))
            return new DataSnapshot(key, app.isOnline());
        Object node = root;
        for (String segment : path.isEmpty() ? new String[0] : path.split("/"))
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        return new DataSnapshot(key, node == root && root.isEmpty() ? null : Values.copy(node));
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object value) {
        Object copy = Values.copy(value);
        if (path.isEmpty()) {
            root.clear();
            if (copy instanceof Map)
                root.putAll((Map<String, Object>) copy);
        } else {
            Map<String, Object> node = root;
            String[] segments = path.split("/");
            for (int i = 0; i < segments.length - 1; i++) {
                Object child = node.get(segments[i]);
                if (!(child instanceof Map))
                    node.put(segments[i], child = new LinkedHashMap<String, Object>());
                node = (Map<String, Object>) child;
            }
            if (copy == null)
                node.remove(segments[segments.length - 1]);
            else
                node.put(segments[segments.length - 1], copy);
            prune(root);
        }
        for (Map.Entry<String, List<ValueEventListener>> entry : new HashMap<>(listeners).entrySet()) {
            String at = entry.getKey();
            // A listener here hears every write at, above or below its path even when its own
            // value is unchanged, and onCancelled is never called; the real database raises a
            // value event only when the value at the path changes.
            if (at.isEmpty() || path.isEmpty() || at.equals(path) || at.startsWith(path + "/") || path.startsWith(at + "/"))
                for (ValueEventListener listener : new ArrayList<>(entry.getValue()))
                    listener.onDataChange(read(at));
        }
    }

    /** Drops emptied branches: a node with no children holds no value. */
    @SuppressWarnings("unchecked")
    private static void prune(Map<String, Object> node) {
        for (Iterator<Object> it = node.values().iterator(); it.hasNext(); ) {
            Object child = it.next();
            if (child instanceof Map) {
                prune((Map<String, Object>) child);
                if (((Map<?, ?>) child).isEmpty())
                    it.remove();
            }
        }
    }

    synchronized void listen(String path, ValueEventListener listener) {
        listeners.computeIfAbsent(path, k -> new ArrayList<>()).add(listener);
        listener.onDataChange(read(path));
    }
}
