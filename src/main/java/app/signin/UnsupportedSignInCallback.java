/*
 * Base callback whose methods all throw UnsupportedOperationException, so subclasses override only
 * the replies they expect and any other reply fails at once.
 */
package app.signin;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public class UnsupportedSignInCallback extends SignInCallbacksStub {
    @Override // app.signin.SignInCallbacks
    public void onStatus(Status status) {
        throw new UnsupportedOperationException();
    }

    @Override // app.signin.SignInCallbacks
    public void onAccountResult(GoogleSignInAccount googleSignInAccount, Status status) {
        throw new UnsupportedOperationException();
    }

    @Override // app.signin.SignInCallbacks
    public void onRevokeResult(Status status) {
        throw new UnsupportedOperationException();
    }
}
