// Stand-in for Cloud Firestore's DocumentSnapshot: a document's fields as read from the in-memory store.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    /** Where a snapshot came from. */
    public static class Metadata {
        private final boolean fromCache;

        Metadata(boolean fromCache) {
            this.fromCache = fromCache;
        }

        /** Whether the snapshot came from the local cache rather than the server. */
        public boolean a() {
            return fromCache;
        }
    }

    private final Map<String, Object> data;
    private final Metadata metadata = new Metadata(false);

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

    public Metadata f() {
        return metadata;
    }
}
