package app.signin;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Connected sign-in client: the sign-in service binder and the options calls go out with.
 */
public final class SignInApiClient implements com.google.android.gms.common.api.Api.AnyClient {
    private final SignInServiceClient service;
    private final GoogleSignInOptions options;

    public SignInApiClient(IBinder serviceBinder, GoogleSignInOptions options) {
        // The binder is wrapped once; getService always returns this same wrapper.
        this.service = new SignInServiceClient(serviceBinder);
        // Stored as given; getOptions returns this reference.
        this.options = options;
    }

    public IInterface getService() {
        return this.service;
    }

    public GoogleSignInOptions getOptions() {
        return this.options;
    }
}
