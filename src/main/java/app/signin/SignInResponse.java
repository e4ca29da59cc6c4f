package app.signin;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields are written with numbered tags; the creator must read the same tags 1 to 3.
 */
public class SignInResponse extends l3.a_2 {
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
        // Header start is recorded so the total length can be patched in after the fields.
        int beginObjectHeader = l3.c_2.a(out);
        l3.c_2.t(out, 1, this.versionCode);
        l3.c_2.t(out, 2, getStatusCode());
        l3.c_2.j(out, 3, this.extras, false);
        l3.c_2.b(out, beginObjectHeader);
    }
}
