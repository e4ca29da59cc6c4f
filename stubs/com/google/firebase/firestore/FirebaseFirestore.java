// Stand-in for Cloud Firestore: an in-memory document store per app, with snapshot listeners.
package com.google.firebase.firestore;

import core.Values;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    final FirebaseApp app;
    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final Map<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    private FirebaseFirestore(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseFirestore getInstance(FirebaseApp app) {
        return app.get(FirebaseFirestore.class, FirebaseFirestore::new);
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /**
     * The settings are stored but never read, so persistence changes nothing here; real Firestore
     * with persistence enabled can serve cached documents while offline.
     */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    synchronized DocumentSnapshot read(String path) {
        return new DocumentSnapshot(Values.copyMap(documents.get(path)));
    }

    synchronized void write(String path, Map<String, ?> data, boolean merge) {
        Map<String, Object> doc = merge ? documents.get(path) : null;
        if (doc == null)
            documents.put(path, Values.copyMap(data));
        else
            doc.putAll(Values.copyMap(data));
        List<EventListener<DocumentSnapshot>> toTell = listeners.get(path);
        if (toTell != null)
            for (EventListener<DocumentSnapshot> listener : new ArrayList<>(toTell))
                listener.onEvent(read(path), null);
    }

    synchronized ListenerRegistration listen(String path, EventListener<DocumentSnapshot> listener) {
        listeners.computeIfAbsent(path, k -> new ArrayList<>()).add(listener);
        listener.onEvent(read(path), null);
        return () -> {
            synchronized (this) {
                listeners.get(path).remove(listener);
            }
        };
    }
}
