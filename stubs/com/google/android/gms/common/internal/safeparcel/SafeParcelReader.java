// Stand-in for Google Play services' SafeParcelReader: reads what SafeParcelWriter writes.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Bundle;
import android.os.Parcel;

public final class SafeParcelReader {
    private SafeParcelReader() {
    }

    /** Checks the object header; returns the position where the object ends. */
    public static int begin(Parcel in) {
        if (in.readInt() != SafeParcelWriter.OBJECT_HEADER) {
            throw new IllegalArgumentException("Not a safe-parcelable object");
        }
        int length = in.readInt();
        return in.dataPosition() + length;
    }

    /** The next field's tag; its length and value follow. */
    public static int nextTag(Parcel in) {
        return in.readInt();
    }

    public static int readInt(Parcel in) {
        if (in.readInt() != 4) {
            throw new IllegalArgumentException("Field is not an int");
        }
        return in.readInt();
    }

    public static Bundle readBundle(Parcel in) {
        return in.readInt() == 0 ? null : in.readBundle(SafeParcelReader.class.getClassLoader());
    }

    public static void skip(Parcel in) {
        int length = in.readInt();
        in.setDataPosition(in.dataPosition() + length);
    }

    public static void end(Parcel in, int end) {
        if (in.dataPosition() != end) {
            throw new IllegalArgumentException("Object ends at " + end + ", read to " + in.dataPosition());
        }
    }
}
