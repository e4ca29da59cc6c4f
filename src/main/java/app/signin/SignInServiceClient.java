/*
 * Client side of the sign-in service interface named in the constructor; each call packs the
 * callbacks and options into a parcel.
 */
package app.signin;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.internal.auth_api.zba;
import com.google.android.gms.internal.auth_api.zbc;

public final class SignInServiceClient extends zba {
    SignInServiceClient(IBinder binder) {
        super(binder, "com.google.android.gms.auth.api.signin.internal.ISignInService");
    }

    public final void signIn(SignInCallbacks callbacks, GoogleSignInOptions options) {
        // Callbacks go in before options, and code 103 tells this call apart from revokeAccess's
        // 102; the service must read them in the same order.
        Parcel out = zba();
        zbc.zbd(out, callbacks);
        zbc.zbc(out, options);
        zbb(103, out);
    }

    public final void revokeAccess(SignInCallbacks callbacks, GoogleSignInOptions options) {
        Parcel out = zba();
        zbc.zbd(out, callbacks);
        zbc.zbc(out, options);
        zbb(102, out);
    }
}
