/*
 * Parcelable holding a version code, a status code and an extras Bundle, written in the
 * safe-parcel format and read back through SignInResponseCreator.
 */
package app.signin;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class SignInResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SignInResponse> CREATOR = new SignInResponseCreator();
    final int versionCode;
    private int statusCode;
    private Bundle extras;

    SignInResponse(int versionCode, int statusCode, Bundle extras) {
        this.versionCode = versionCode;
        this.statusCode = statusCode;
        this.extras = extras;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel out, int flags) {
        // Field ids 1 to 3 must match the ids SignInResponseCreator reads, and the header records
        // where the object ends. With false, a null extras bundle is left out rather than written
        // as null.
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, this.versionCode);
        SafeParcelWriter.writeInt(out, 2, getStatusCode());
        SafeParcelWriter.writeBundle(out, 3, this.extras, false);
        SafeParcelWriter.finishObjectHeader(out, beginObjectHeader);
    }
}
