// Stand-in for Google Play services' record of this app's signed-in Google account: SharedPreferences "google_sign_in" (email, idToken, scopes space-separated), read by app.signin.SignInStorage.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

public final class SignInStore {
    private SignInStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    public static void save(Context context, GoogleSignInAccount account, GoogleSignInOptions options) {
        StringBuilder scopes = new StringBuilder();
        for (Scope scope : options.getScopes()) {
            scopes.append(scopes.length() == 0 ? "" : " ").append(scope.getScopeUri());
        }
        prefs(context).edit()
            .putString("email", account.getEmail())
            .putString("idToken", account.getIdToken())
            .putString("scopes", scopes.toString())
            .apply();
    }

    public static GoogleSignInAccount getAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String email = prefs.getString("email", null);
        return email == null ? null : new GoogleSignInAccount(email, prefs.getString("idToken", null));
    }

    public static void signOut(Context context) {
        prefs(context).edit().remove("email").remove("idToken").apply();
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
