/*
 * Turns an alarm broadcast into a status-bar notification. onReceive stores the context, builds a
 * fresh NotificationInfo from the manifest-declared class, and stops when none can be built or
 * when the stored foreground flag says the app is visible. Otherwise showNotification reads the
 * current behavior and message index, and buildAndShowNotification resolves the localized title
 * and body, creates the channel on Android 8 and later, and posts the notification. The context
 * and notificationInfo fields are set in onReceive and must be set before either show method runs.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import logging.Logger;

public class AlarmDailyReceiver extends BroadcastReceiver {
    private static final Logger logger = Logger.getLogger("AlarmDailyReceiver");
    private Context context;
    private NotificationInfo notificationInfo;
    /**
     * Tracked per receiver instance only; createNotificationChannel with an id that already exists
     * does not add a second channel, so a repeated call does no harm.
     */
    private boolean channelCreated = false;

    private void showNotification() {
        buildAndShowNotification(this.notificationInfo.getBehavior(), this.notificationInfo.getMessageIndex());
    }

    private void buildAndShowNotification(int behavior, int messageIndex) {
        String packageName = this.context.getPackageName();
        // The id is the same for every post from this app, so each new notification replaces the
        // one still showing.
        int notificationId = packageName.hashCode();
        String channelId = packageName + "_notificationAlarmId";
        String channelName = packageName + "_notificationName";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !this.channelCreated) {
            this.context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
            this.channelCreated = true;
        }
        String titleKey = this.notificationInfo.getTitleKey(behavior, true);
        String title = this.notificationInfo.getLocalizedString(titleKey);
        // The stored index runs 0 to 2, or -1 before any schedule, so the body key gets 1 to 3, or
        // 0; for example, a stored 1 asks for body 2.
        String bodyKey = this.notificationInfo.getBodyKey(behavior, messageIndex + 1);
        String message = this.notificationInfo.getLocalizedString(bodyKey);
        int smallIcon = this.notificationInfo.getSmallIcon();
        int accentColor = this.notificationInfo.getAccentColor();
        Intent notificationIntent = new Intent(this.context, this.notificationInfo.getLaunchActivityClass());
        // FLAG_IMMUTABLE is required for pending intents from API 31 on.
        PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message);
        // Auto-cancel removes the notification when it is tapped, and the tap opens the launch
        // activity through contentIntent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, channelId).setStyle(style).setSmallIcon(smallIcon).setColor(accentColor).setContentTitle(title).setContentText(message).setChannelId(channelId).setAutoCancel(true).setContentIntent(contentIntent).setPriority(NotificationCompat.PRIORITY_DEFAULT);
        NotificationManagerCompat.from(this.context).notify(notificationId, builder.build());
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        logger.info("onReceive begin: " + intent.getAction());
        this.context = context;
        this.notificationInfo = LocalNotificationsManager.createNotificationInfo(context);
        if (this.notificationInfo == null) {
            return;
        }
        boolean isAppInForeground = this.notificationInfo.isAppInForeground();
        logger.info("onReceive isAppInForeground: " + (isAppInForeground ? "1" : "0"));
        // The flag is kept in shared preferences by AppForegroundListener; while it is true the
        // alarm posts nothing.
        if (isAppInForeground) {
            return;
        }
        showNotification();
    }
}
