// Stand-in for Google Play services' SafeParcelWriter: an object header with its length, then fields as tag, length, value.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Bundle;
import android.os.Parcel;

public final class SafeParcelWriter {
    static final int OBJECT_HEADER = 0x4f45;

    private SafeParcelWriter() {
    }

    /** Starts an object; the returned position is handed to finishObjectHeader() once the fields are written. */
    public static int beginObjectHeader(Parcel out) {
        out.writeInt(OBJECT_HEADER);
        return start(out);
    }

    /** Patches the length of the object or field begun at start. */
    public static void finishObjectHeader(Parcel out, int start) {
        int end = out.dataPosition();
        out.setDataPosition(start - 4);
        out.writeInt(end - start);
        out.setDataPosition(end);
    }

    public static void writeInt(Parcel out, int tag, int value) {
        // Tag and length each take an int; the real writer packs them into one.
        out.writeInt(tag);
        int start = start(out);
        out.writeInt(value);
        finishObjectHeader(out, start);
    }

    /** A null bundle is left out, or written as an empty field when writeNull is set. */
    public static void writeBundle(Parcel out, int tag, Bundle value, boolean writeNull) {
        if (value == null && !writeNull) {
            return;
        }
        out.writeInt(tag);
        int start = start(out);
        if (value != null) {
            out.writeBundle(value);
        }
        finishObjectHeader(out, start);
    }

    private static int start(Parcel out) {
        out.writeInt(0);
        return out.dataPosition();
    }
}
