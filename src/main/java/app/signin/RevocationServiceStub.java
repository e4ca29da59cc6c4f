/*
 * Dispatches incoming codes to the RevocationService methods under the named descriptor: code 1
 * calls signOut and code 2 calls revokeAccess.
 */
package app.signin;

import android.os.Parcel;

import com.google.android.gms.internal.auth_api.zbb;

public abstract class RevocationServiceStub extends zbb implements RevocationService {
    public RevocationServiceStub() {
        super("com.google.android.gms.auth.api.signin.internal.IRevocationService");
    }

    @Override // com.google.android.gms.internal.auth_api.zbb
    protected final boolean zba(int code, Parcel data, Parcel reply, int flags) {
        // Any other code returns false and nothing runs; neither call reads the data parcel.
        if (code != 1) {
            if (code != 2) {
                return false;
            }
            revokeAccess();
        } else {
            signOut();
        }
        return true;
    }
}
