package com.ralverex;

import android.app.Application;
import android.content.Context;

import app.notification.AppForegroundListener;

import com.ralverex.crashmanager.CrashManager;

import registry.ControllerRegistry;

/**
 * The game's application: keeps itself for the static getters, starts crash reporting and
 * registers the foreground listener once per process.
 */
public class FriendsApplication extends Application {
    private static FriendsApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the static getters work while crash reporting starts.
        instance = this;
        new CrashManager().start();
        // Application.onCreate runs once per process, so this registers once.
        ControllerRegistry.register(new AppForegroundListener());
    }

    public static FriendsApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate has run.
        return instance.getApplicationContext();
    }

    public static FriendsConfig getConfig() {
        // A new config each call; meta-data is read again every time.
        return new FriendsConfig(instance);
    }

    public static boolean isAmazonBuild() {
        return getConfig().isVersionAmazon();
    }

    public static boolean isBigFishMode() {
        return getConfig().getBoolean("bigfish_mode");
    }

    public static boolean isPurchaseInfoSavingEnabled() {
        return getConfig().getBoolean("purchase_info_saving");
    }

    public static String getStoragePath() {
        return instance.getFilesDir().getAbsolutePath();
    }

    public String getProductIdPrefix() {
        return getConfig().getString("product_id_prefix");
    }

    /**
     * The store's licence key for purchase signatures; none ships, so verification fails.
     */
    public String getPublicKey() {
        return getConfig().getString("public_key");
    }
}
