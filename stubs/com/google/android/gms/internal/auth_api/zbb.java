// Stand-in for Google Play services' binder stub base: checks the interface token, then hands the call to zba.
package com.google.android.gms.internal.auth_api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class zbb extends Binder implements IInterface {
    protected zbb(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(getInterfaceDescriptor());
            if (zba(code, data, reply, flags)) {
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

    /** Handles one transaction; false when the code is not this interface's. */
    protected abstract boolean zba(int code, Parcel data, Parcel reply, int flags);
}
