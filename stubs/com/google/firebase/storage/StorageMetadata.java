// Stand-in for Firebase Cloud Storage's StorageMetadata: a stored file's size.
package com.google.firebase.storage;

public class StorageMetadata {

    private final long sizeBytes;

    StorageMetadata(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }
}
