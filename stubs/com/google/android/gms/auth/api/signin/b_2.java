// Stand-in for Google Sign-In's GoogleSignInClient: b() revokes access (account and granted options forgotten), signOut() forgets the account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.auth.api.signin.internal.SignInStore;

public final class b_2 {
    private final Context context;

    b_2(Context context, GoogleSignInOptions options) {
        if (options == null) {
            throw new NullPointerException("GoogleSignInOptions must not be null");
        }
        this.context = context.getApplicationContext();
    }

    public void b() {
        SignInStore.clear(context);
    }

    public void signOut() {
        SignInStore.signOut(context);
    }
}
