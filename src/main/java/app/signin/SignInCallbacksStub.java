/*
 * Turns binder transactions from the sign-in service into calls on the SignInCallbacks methods,
 * which concrete subclasses implement; the stub itself keeps no state.
 */
package app.signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.auth_api.zbb;
import com.google.android.gms.internal.auth_api.zbc;

/**
 * Dispatches the service's answers: 101 is onAccountResult, 102 onStatus, 103 onRevokeResult.
 */
public abstract class SignInCallbacksStub extends zbb implements SignInCallbacks {
    public SignInCallbacksStub() {
        // The descriptor passed up names the remote callback interface that the service calls this
        // binder through.
        super("com.google.android.gms.auth.api.signin.internal.ISignInCallbacks");
    }

    @Override // com.google.android.gms.internal.auth_api.zbb
    protected boolean zba(int code, Parcel data, Parcel reply, int flags) {
        // Each payload is read in the order the service wrote it, so for 101 the account is read
        // before its status.
        switch (code) {
            case 101:
                GoogleSignInAccount account = zbc.zba(data, GoogleSignInAccount.CREATOR);
                onAccountResult(account, zbc.zba(data, Status.CREATOR));
                return true;
            case 102:
                onStatus(zbc.zba(data, Status.CREATOR));
                return true;
            case 103:
                onRevokeResult(zbc.zba(data, Status.CREATOR));
                return true;
            // Any other code returns false, which reports the transaction as not handled here.
            default:
                return false;
        }
    }
}
