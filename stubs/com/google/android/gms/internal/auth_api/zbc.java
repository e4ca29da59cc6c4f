// Stand-in for Google Play services' parcel helpers: nullable parcelables and binder interfaces.
package com.google.android.gms.internal.auth_api;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public final class zbc {
    private zbc() {
    }

    /** Reads what zbc wrote: null, or the creator's object. */
    public static <T> T zba(Parcel in, Parcelable.Creator<T> creator) {
        return in.readInt() == 0 ? null : creator.createFromParcel(in);
    }

    public static void zbc(Parcel out, Parcelable value) {
        if (value == null) {
            out.writeInt(0);
            return;
        }
        out.writeInt(1);
        value.writeToParcel(out, 0);
    }

    public static void zbd(Parcel out, IInterface value) {
        out.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
