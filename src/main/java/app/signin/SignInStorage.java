package app.signin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * The Google account and options an earlier sign-in saved in the "google_sign_in" preferences
 * (email, idToken, scopes separated by spaces).
 */
public final class SignInStorage {
    private static SignInStorage instance;
    private final Context context;
    private final SharedPreferences prefs;

    private SignInStorage(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    // One instance per application context; a new application gets a fresh one.
    public static synchronized SignInStorage getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Identity check: a different application context replaces the instance.
        if (instance == null || instance.context != appContext) {
            instance = new SignInStorage(appContext);
        }
        return instance;
    }

    public GoogleSignInAccount getSavedAccount() {
        String email = this.prefs.getString("email", null);
        // Without an email there is no saved account; idToken may be null.
        return email == null ? null : new GoogleSignInAccount(email, this.prefs.getString("idToken", null));
    }

    public GoogleSignInOptions getSavedOptions() {
        String scopes = this.prefs.getString("scopes", null);
        if (scopes == null) {
            return null;
        }
        // "".split(" ") would give one empty scope, hence the check; "email profile" gives two.
        return new GoogleSignInOptions(scopes.isEmpty() ? new String[0] : scopes.split(" "));
    }

    public void clear() {
        // Removes every key in "google_sign_in"; apply writes asynchronously.
        this.prefs.edit().clear().apply();
    }
}
