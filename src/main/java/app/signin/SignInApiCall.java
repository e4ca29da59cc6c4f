package app.signin;

import app.util.base.Preconditions;

import com.google.android.gms.common.api.Status;

/**
 * One call to the sign-in service; the service's callback completes it with setResult.
 */
public abstract class SignInApiCall {
    private final com.google.android.gms.common.api.GoogleApiClient apiClient;
    private com.google.android.gms.common.api.Result result;

    protected SignInApiCall(com.google.android.gms.common.api.GoogleApiClient apiClient) {
        // A null client fails at construction, not later when the call runs.
        this.apiClient = Preconditions.checkNotNull(apiClient, "GoogleApiClient must not be null");
    }

    protected abstract void doExecute(com.google.android.gms.common.api.Api.AnyClient client);

    protected abstract com.google.android.gms.common.api.Result createFailedResult(Status status);

    /** A service that cannot be reached completes the call with an internal error (8). */
    public final void run(com.google.android.gms.common.api.Api.AnyClient client) {
        try {
            doExecute(client);
        } catch (RuntimeException e) {
            // Only RuntimeExceptions are caught. The failed result fills the single result slot,
            // so a later answer from the service is refused.
            setResult(createFailedResult(new Status(8, e.getMessage())));
        }
    }

    public final synchronized void setResult(com.google.android.gms.common.api.Result result) {
        // A call completes once; a second setResult fails this check.
        Preconditions.checkState(this.result == null, "Result already set");
        this.result = result;
    }

    /** Null until the service has answered. */
    public final synchronized com.google.android.gms.common.api.Result getResult() {
        return this.result;
    }
}
