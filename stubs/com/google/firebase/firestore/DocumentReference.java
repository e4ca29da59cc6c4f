// Stand-in for Cloud Firestore's DocumentReference: one document of the in-memory store.
package com.google.firebase.firestore;

import app.tasks.Task;
import app.tasks.Tasks;

import com.google.firebase.FirebaseNetworkException;

import java.util.Map;

public class DocumentReference {

    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String id) {
        return new CollectionReference(firestore, path + "/" + id);
    }

    /** Reads from the server; fails while the device is offline. */
    public Task<DocumentSnapshot> get() {
        // Firebase serves cached documents while offline; this stub fails every offline read.
        if (!firestore.app.isOnline())
            return Tasks.forException(new FirebaseNetworkException("Failed to get document because the client is offline."));
        return Tasks.forResult(firestore.read(path));
    }

    public Task<Void> set(Map<String, ?> data) {
        firestore.write(path, data, false);
        return Tasks.forResult(null);
    }

    public Task<Void> set(Map<String, ?> data, SetOptions options) {
        firestore.write(path, data, options.merge);
        return Tasks.forResult(null);
    }

    /** The listener gets the document now and after each later write to it. */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.listen(path, listener);
    }
}
