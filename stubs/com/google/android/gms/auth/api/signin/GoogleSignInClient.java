// Stand-in for Google Sign-In's GoogleSignInClient: revokeAccess() revokes access (account and granted options forgotten), signOut() forgets the account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.auth.api.signin.internal.SignInStore;

public final class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        if (options == null) {
            throw new NullPointerException("GoogleSignInOptions must not be null");
        }
        this.context = context.getApplicationContext();
    }

    /**
     * Void here, unlike the real Task<Void>.
     */
    public void revokeAccess() {
        SignInStore.clear(context);
    }

    public void signOut() {
        SignInStore.signOut(context);
    }
}
