// Stand-in for Cloud Firestore's ListenerRegistration: removing it stops the snapshot listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
