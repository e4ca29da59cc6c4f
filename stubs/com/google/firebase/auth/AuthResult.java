// Stand-in for Firebase Auth's AuthResult: the user a sign-in or account creation gave.
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    /** The signed-in user. */
    public FirebaseUser getUser() {
        return user;
    }
}
