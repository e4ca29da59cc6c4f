/*
 * Reads build settings from the application's manifest meta-data through the PackageManager on
 * every call, so nothing is cached. Keys the manifest lacks fall back to defaults: null for text,
 * false for flags, 0 for the packing mode.
 */
package com.ralverex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The build's settings, read from the manifest's application meta-data each time they are asked.
 */
public class FriendsConfig {
    private final Context context;

    FriendsConfig(Context context) {
        this.context = context;
    }

    /**
     * Both a package with no meta-data and a lookup failure yield an empty Bundle, so getters
     * never face null.
     */
    private Bundle getMetaData() {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null ? metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    /**
     * The meta-data value under the key as text, or null when the manifest has none.
     */
    public String getString(String key) {
        // Non-text values are turned into text, so a numeric 3 comes back as "3".
        Object value = getMetaData().get(key);
        return value != null ? value.toString() : null;
    }

    /**
     * A missing key, or one holding a non-boolean value, reads as false.
     */
    boolean getBoolean(String key) {
        return getMetaData().getBoolean(key, false);
    }

    public String getAudioEngineName() {
        return getString("audio_engine_name");
    }

    public int getScriptPackingMode() {
        return getMetaData().getInt("script_packing_mode", 0);
    }

    public boolean isDebugDefined() {
        return getBoolean("debug_defined");
    }

    public boolean isEnabledCryptedSavefiles() {
        return getBoolean("crypted_savefiles");
    }

    public boolean isFullGame() {
        return getBoolean("full_game");
    }

    public boolean isVersionAmazon() {
        return getBoolean("version_amazon");
    }

    public boolean isVersionF2P() {
        return getBoolean("version_f2p");
    }
}
