/*
 * Keeps a persisted "app in foreground" flag in step with activity lifecycle events, so
 * AlarmDailyReceiver can skip notifications while the app is visible. Start and resume set the
 * flag true; pause, stop and destroy set it false; create and activity results change nothing. The
 * flag lives in the NotificationInfo shared preferences, so the instance made here and the
 * separate one the receiver makes read the same value.
 */
package app.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralverex.FriendsApplication;

import lifecycle.ActivityLifecycleListener;

public class AppForegroundListener implements ActivityLifecycleListener {
    /**
     * Null when no info class is declared or it fails to load; every callback then returns without
     * doing anything.
     */
    private final NotificationInfo notificationInfo;

    public AppForegroundListener() {
        this.notificationInfo = LocalNotificationsManager.createNotificationInfo(FriendsApplication.getAppContext());
    }

    /**
     * Clears the flag through a fresh instance and returns false only when no NotificationInfo can
     * be created.
     */
    public static boolean markAppBackground(Context context) {
        NotificationInfo info = LocalNotificationsManager.createNotificationInfo(context);
        if (info == null) {
            return false;
        }
        info.setAppInForeground(false);
        return true;
    }

    @Override // lifecycle.ActivityLifecycleListener
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override // lifecycle.ActivityLifecycleListener
    public void onResume() {
        if (this.notificationInfo == null) {
            return;
        }
        this.notificationInfo.setAppInForeground(true);
    }

    @Override // lifecycle.ActivityLifecycleListener
    public void onStart() {
        if (this.notificationInfo == null) {
            return;
        }
        this.notificationInfo.setAppInForeground(true);
    }

    @Override // lifecycle.ActivityLifecycleListener
    public void onPause() {
        if (this.notificationInfo == null) {
            return;
        }
        this.notificationInfo.setAppInForeground(false);
    }

    @Override // lifecycle.ActivityLifecycleListener
    public void onStop() {
        if (this.notificationInfo == null) {
            return;
        }
        this.notificationInfo.setAppInForeground(false);
    }

    @Override // lifecycle.ActivityLifecycleListener
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override // lifecycle.ActivityLifecycleListener
    public void onDestroy() {
        if (this.notificationInfo == null) {
            return;
        }
        this.notificationInfo.setAppInForeground(false);
    }
}
