// Stand-in for Firebase Cloud Storage: an in-memory bucket of files per app.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseStorage {

    final FirebaseApp app;
    /** File bytes by path (segments joined by single slashes). */
    final Map<String, byte[]> files = new TreeMap<>();

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseStorage getInstance(FirebaseApp app) {
        return app.get(FirebaseStorage.class, FirebaseStorage::new);
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
