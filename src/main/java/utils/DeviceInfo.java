/*
 * Identifies the device: getDeviceId prefers the system ANDROID_ID and otherwise falls back to a
 * random UUID kept in its own preferences file, and getInfo builds a readable one-line description
 * from Build fields.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

import util.Strings;

public final class DeviceInfo {
    private static final String PREFS_NAME = "device_info";
    private static final String KEY_DEVICE_ID = "device_id";

    private DeviceInfo() {
    }

    /**
     * The device's ANDROID_ID; where there is none, an id generated once and kept in preferences.
     */
    public static synchronized String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!Strings.isNullOrEmpty(id)) {
            return id;
        }
        // The method is synchronized, so two first calls can't each generate and store a different
        // UUID.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        id = prefs.getString(KEY_DEVICE_ID, null);
        // Null means no id was saved yet; the new one is stored so every later call returns the
        // same value.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    /**
     * One line, e.g. "Google Pixel 7, Android 14 (API 34)".
     */
    public static String getInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
