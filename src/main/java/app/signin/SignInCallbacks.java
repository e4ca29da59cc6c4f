/*
 * Binder callback interface through which the sign-in service reports a plain status, an account
 * with its status, or a revoke status.
 */
package app.signin;

import android.os.IInterface;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public interface SignInCallbacks extends IInterface {
    void onStatus(Status status);

    void onAccountResult(GoogleSignInAccount account, Status status);

    void onRevokeResult(Status status);
}
