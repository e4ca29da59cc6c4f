// Stand-in for Cloud Firestore's SnapshotMetadata: whether a snapshot came from the local cache.
package com.google.firebase.firestore;

public class SnapshotMetadata {
    private final boolean fromCache;

    SnapshotMetadata(boolean fromCache) {
        this.fromCache = fromCache;
    }

    /** Whether the snapshot came from the local cache rather than the server. */
    public boolean isFromCache() {
        return fromCache;
    }
}
