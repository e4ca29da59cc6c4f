// Stand-in for Cloud Firestore's DocumentSnapshot: a document's fields as read from the in-memory store.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final Map<String, Object> data;
    /**
     * Always from the server here, even while offline.
     */
    private final SnapshotMetadata metadata = new SnapshotMetadata(false);

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** The fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return data;
    }

    /** Where the snapshot came from. */
    public SnapshotMetadata getMetadata() {
        return metadata;
    }
}
