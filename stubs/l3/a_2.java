// Stand-in for Google Play services' AbstractSafeParcelable: a Parcelable written field by field with l3.c_2.
package l3;

import android.os.Parcelable;

public abstract class a_2 implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
