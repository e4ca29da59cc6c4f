/*
 * Rebuilds a SignInResponse from a safe-parcelable Parcel by reading tagged fields until the
 * header's end offset, then hands them to the constructor.
 */
package app.signin;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads the tags SignInResponse writes: 1 version, 2 status code, 3 extras; unknown tags are skipped.
 */
public final class SignInResponseCreator implements Parcelable.Creator<SignInResponse> {
    @Override
    public final SignInResponse createFromParcel(Parcel in) {
        // begin reads the object header and returns the position where this object's data stops.
        int end = SafeParcelReader.begin(in);
        // A field missing from the parcel keeps its default here: 0 for both ints and null for the
        // extras.
        int versionCode = 0;
        int statusCode = 0;
        Bundle extras = null;
        while (in.dataPosition() < end) {
            switch (SafeParcelReader.nextTag(in)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(in);
                    break;
                case 2:
                    statusCode = SafeParcelReader.readInt(in);
                    break;
                case 3:
                    extras = SafeParcelReader.readBundle(in);
                    break;
                default:
                    SafeParcelReader.skip(in);
            }
        }
        // Checks that reading stopped exactly at the end offset, so a truncated or overlong object
        // is rejected.
        SafeParcelReader.end(in, end);
        return new SignInResponse(versionCode, statusCode, extras);
    }

    @Override
    public final SignInResponse[] newArray(int size) {
        // Elements start as null.
        return new SignInResponse[size];
    }
}
