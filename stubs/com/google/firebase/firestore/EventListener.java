// Stand-in for Cloud Firestore's EventListener: told each new snapshot, or the error.
package com.google.firebase.firestore;

public interface EventListener<T> {
    /**
     * Firebase passes FirebaseFirestoreException here, not Exception.
     */
    void onEvent(T value, Exception error);
}
