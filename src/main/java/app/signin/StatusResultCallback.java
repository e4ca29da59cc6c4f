/*
 * Callback that hands a reported Status to its SignInApiCall as the result; the other callbacks
 * still throw from the base class.
 */
package app.signin;

import com.google.android.gms.common.api.Status;

final class StatusResultCallback extends UnsupportedSignInCallback {
    final SignInApiCall resultHolder;

    StatusResultCallback(SignInApiCall resultHolder) {
        this.resultHolder = resultHolder;
    }

    @Override // app.signin.SignInCallbacks
    public final void onStatus(Status status) {
        this.resultHolder.setResult(status);
    }
}
