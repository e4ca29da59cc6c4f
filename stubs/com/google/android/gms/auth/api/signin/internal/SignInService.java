// Stand-in for Google Play services' sign-in service: an in-process ISignInService binder answering 103 (sign in: 101 onAccountResult) and 102 (revoke access: 103 onRevokeResult) through the caller's ISignInCallbacks.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.auth_api.zba;
import com.google.android.gms.internal.auth_api.zbb;
import com.google.android.gms.internal.auth_api.zbc;

public final class SignInService extends zbb {
    private final Context context;

    public SignInService(Context context) {
        super("com.google.android.gms.auth.api.signin.internal.ISignInService");
        this.context = context.getApplicationContext();
    }

    @Override
    protected boolean zba(int code, Parcel data, Parcel reply, int flags) {
        if (code != 103 && code != 102) {
            return false;
        }
        Callbacks callbacks = new Callbacks(data.readStrongBinder());
        zbc.zba(data, GoogleSignInOptions.CREATOR);
        if (code == 103) {
            // Silent sign-in: the stored account, or SIGN_IN_REQUIRED (4) when there is none.
            GoogleSignInAccount account = SignInStore.getAccount(context);
            callbacks.send(101, account, account != null ? new Status(0) : new Status(4, "Sign in required"));
        } else {
            SignInStore.clear(context);
            callbacks.send(103, new Status(0));
        }
        return true;
    }

    private static final class Callbacks extends zba {
        Callbacks(IBinder binder) {
            super(binder, "com.google.android.gms.auth.api.signin.internal.ISignInCallbacks");
        }

        void send(int code, Parcelable... values) {
            Parcel out = zba();
            for (Parcelable value : values) {
                zbc.zbc(out, value);
            }
            zbb(code, out);
        }
    }
}
