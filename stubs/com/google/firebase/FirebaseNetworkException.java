// Stand-in for Firebase's network exception: a call made while the device has no active network.
package com.google.firebase;

/**
 * Extends Exception directly; Firebase's extends FirebaseException, so catching FirebaseException
 * misses it here.
 */
public class FirebaseNetworkException extends Exception {

    public FirebaseNetworkException(String message) {
        super(message);
    }
}
