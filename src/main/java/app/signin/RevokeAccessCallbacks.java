package app.signin;

import com.google.android.gms.common.api.Status;

/**
 * Completes a revoke-access call with the status the service answers.
 */
final class RevokeAccessCallbacks extends UnsupportedSignInCallback {
    final SignInApiCall call;

    RevokeAccessCallbacks(SignInApiCall call) {
        this.call = call;
    }

    @Override // app.signin.SignInCallbacks
    public final void onRevokeResult(Status status) {
        // setResult refuses a second result, so a repeated answer fails here.
        this.call.setResult(status);
    }
}
