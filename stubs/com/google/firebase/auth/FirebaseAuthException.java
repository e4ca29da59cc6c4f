// Stand-in for Firebase Auth's FirebaseAuthException: a refused auth call with its ERROR_* code.
package com.google.firebase.auth;

/**
 * Extends Exception, not FirebaseException as in Firebase.
 */
public class FirebaseAuthException extends Exception {

    private final String errorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /** The error code, e.g. ERROR_WRONG_PASSWORD. */
    public String getErrorCode() {
        return errorCode;
    }
}
