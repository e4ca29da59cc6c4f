// Stand-in for Google Play services' caller check: a uid is Play services when its packages include com.google.android.gms.
package q3;

import android.content.Context;

public final class q_2 {
    private q_2() {
    }

    public static boolean a(Context context, int uid) {
        String[] packages = context.getPackageManager().getPackagesForUid(uid);
        if (packages != null) {
            for (String name : packages) {
                if ("com.google.android.gms".equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
