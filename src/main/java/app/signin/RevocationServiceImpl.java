/*
 * Handles revocation requests arriving over Binder. Each call first checks that the calling UID
 * belongs to Google Play services and throws SecurityException otherwise. revokeAccess clears the
 * locally stored sign-in data. signOut uses the saved options and revokes access when an account
 * is saved; otherwise it uses the default options and signs out.
 */
package app.signin;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.util.UidVerifier;

public final class RevocationServiceImpl extends RevocationServiceStub {
    private final Context context;

    public RevocationServiceImpl(Context context) {
        this.context = context;
    }

    /**
     * Binder.getCallingUid identifies the caller only inside an incoming call, so this check runs
     * first in each method.
     */
    private final void enforceGooglePlayCaller() {
        int callingUid = Binder.getCallingUid();
        if (UidVerifier.isGooglePlayServicesUid(this.context, callingUid)) {
            return;
        }
        throw new SecurityException("Calling UID " + Binder.getCallingUid() + " is not Google Play services.");
    }

    @Override // app.signin.RevocationService
    public final void revokeAccess() {
        enforceGooglePlayCaller();
        SignInStorage.getInstance(this.context).clear();
    }

    @Override // app.signin.RevocationService
    public final void signOut() {
        enforceGooglePlayCaller();
        SignInStorage storage = SignInStorage.getInstance(this.context);
        GoogleSignInAccount savedAcct = storage.getSavedAccount();
        GoogleSignInOptions signInOpts = GoogleSignInOptions.DEFAULT_SIGN_IN;
        if (savedAcct != null) {
            signInOpts = storage.getSavedOptions();
        }
        com.google.android.gms.auth.api.signin.GoogleSignInClient signInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this.context, signInOpts);
        if (savedAcct != null) {
            signInClient.revokeAccess();
        } else {
            signInClient.signOut();
        }
    }
}
