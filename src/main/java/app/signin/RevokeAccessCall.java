/*
 * Asks the sign-in service to revoke access for a client's options, and completes through
 * callbacks tied to this call.
 */
package app.signin;

import com.google.android.gms.common.api.Status;

final class RevokeAccessCall extends SignInApiCall {
    RevokeAccessCall(com.google.android.gms.common.api.GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    @Override
    protected final void doExecute(com.google.android.gms.common.api.Api.AnyClient anyClient) {
        // RevokeAccessCallbacks receives this call, and the options come from the same client as
        // the service.
        SignInApiClient client = (SignInApiClient) anyClient;
        ((SignInServiceClient) client.getService()).revokeAccess(new RevokeAccessCallbacks(this), client.getOptions());
    }

    @Override
    protected final com.google.android.gms.common.api.Result createFailedResult(Status status) {
        // A Status is itself a Result, so the failure status serves as the failed result.
        return status;
    }
}
