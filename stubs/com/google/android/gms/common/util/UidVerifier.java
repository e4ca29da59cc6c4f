// Stand-in for Google Play services' caller check: a uid is Play services when its packages include com.google.android.gms.
package com.google.android.gms.common.util;

import android.content.Context;

public final class UidVerifier {
    private UidVerifier() {
    }

    public static boolean isGooglePlayServicesUid(Context context, int uid) {
        // Checks the name only; the real check also checks signing.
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
