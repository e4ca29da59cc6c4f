// Stand-in for Google Sign-In's client factory (GoogleSignIn.getClient): a client for the given options.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class a_2 {
    private a_2() {
    }

    public static b_2 a(Context context, GoogleSignInOptions options) {
        return new b_2(context, options);
    }
}
