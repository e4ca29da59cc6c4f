package com.ralverex.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/**
 * Runtime permission checks for the permissions the game asks for.
 */
public final class PermissionChecker {
    private PermissionChecker() {
    }

    /** POST_NOTIFICATIONS is a runtime permission from API 33; before that it is always held. */
    public static boolean isNotificationPermissionGranted(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || has(activity, "android.permission.POST_NOTIFICATIONS");
    }

    /** Storage writes need WRITE_EXTERNAL_STORAGE only before API 29. */
    public static boolean isStoragePermissionGranted(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || has(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private static boolean has(Activity activity, String permission) {
        // Checks this process's own pid and uid, so this tells whether the app itself holds the
        // permission.
        return activity.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
