/*
 * Schedules the daily local notification and gates it on the post-notification permission.
 * checkPermissionAndInit first confirms a NotificationInfo class is declared, then either finds
 * the permission granted or launches a one-time request; only a grant fills the info field, and
 * until then setBehavior and triggerDebugNotification do nothing. setBehavior passes the behavior
 * to info, persists the schedule, advances the message index and sets a repeating alarm at the
 * next 17:00 that fires AlarmDailyReceiver. The instance is a lazily created singleton, while the
 * static helpers work with any Context.
 */
package app.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.ralverex.FriendsApplication;
import com.ralverex.permission.PermissionChecker;

import logging.Logger;

import util.Strings;

import java.lang.reflect.Constructor;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LocalNotificationsManager {
    private static LocalNotificationsManager instance = null;
    /**
     * scheduleAlarm tells these apart: 10631 gets a daily repeat and 10701 a single alarm.
     */
    private static final int requestCodeForDailyAlarm = 10631;
    private static final int requestCodeForDebugAlarm = 10701;
    private NotificationInfo info;
    private static final Logger logger = Logger.getLogger("LocalNotificationsManag");

    /**
     * Uses the same receiver and request code as the daily alarm, so the PendingIntent cancelled
     * here is the one that alarm would send.
     */
    public static void cancelDailyAlarm(Context context) {
        Intent intent = new Intent(context, AlarmDailyReceiver.class);
        // FLAG_CANCEL_CURRENT cancels the PendingIntent an earlier schedule made; the new one is
        // cancelled below as well.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCodeForDailyAlarm, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            pendingIntent.cancel();
        }
    }

    /**
     * Adds the minutes to now and trims the seconds. For one minute, seconds 31 to 59 become 30,
     * so 10:00:45 gives 10:01:30; otherwise seconds become 0, so 10:00:20 plus one gives 10:01:00
     * and 10:00:45 plus five gives 10:05:00. Milliseconds are kept.
     */
    private static Date computeTriggerDate(int minutesFromNow) {
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.MINUTE, minutesFromNow);
        if (minutesFromNow == 1 && calendar.get(Calendar.SECOND) >= 31) {
            calendar.set(Calendar.SECOND, 30);
        } else {
            calendar.set(Calendar.SECOND, 0);
        }
        return calendar.getTime();
    }

    /**
     * Keeps the day in the default time zone and sets 17:00:00; milliseconds stay as they were in
     * date.
     */
    private static Date setToFivePm(Date date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 17);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }

    /**
     * Returns today's 17:00 if it has not passed, else tomorrow's: at 09:00 it returns today at
     * 17:00, at 18:20 tomorrow at 17:00.
     */
    public static Date getNextTriggerTime() {
        Date now = new Date();
        Date todayFivePm = setToFivePm(now);
        if (todayFivePm.getTime() < now.getTime()) {
            return getTomorrowTriggerTime();
        }
        return todayFivePm;
    }

    private static Date getTomorrowTriggerTime() {
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // Calendar.DATE rolls over month and year ends, so 31 December becomes 1 January.
        calendar.add(Calendar.DATE, 1);
        return setToFivePm(calendar.getTime());
    }

    private void initNotificationInfo() {
        logger.log(true, "InitNotificationInfo");
        this.info = createNotificationInfo(FriendsApplication.getAppContext());
    }

    /**
     * Created on the first call and reused afterwards, so the info field is shared by every
     * caller.
     */
    public static LocalNotificationsManager getInstance() {
        if (instance == null) {
            instance = new LocalNotificationsManager();
        }
        return instance;
    }

    /**
     * Builds a throwaway instance only to learn whether one can be built.
     */
    private boolean hasNotificationInfo() {
        return createNotificationInfo(FriendsApplication.getAppContext()) != null;
    }

    /**
     * Reads the class name from the application meta-data, loads the class by reflection and calls
     * its constructor that takes a Context. Any exception, such as missing meta-data, an unknown
     * class, no such constructor or a class that is not a NotificationInfo, is logged and yields
     * null. Each call makes a new object; state shared between objects goes through shared
     * preferences.
     */
    public static NotificationInfo createNotificationInfo(Context context) {
        NotificationInfo info = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Without GET_META_DATA, metaData is null.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            String notificationInfoClass = bundle.getString("android.app.local_notification_info");
            if (notificationInfoClass == null) {
                logger.error("No declared class in AndroidManifest - android.app.local_notification_info");
                return null;
            }
            Class<?> notificationInfoClassObj = Class.forName(notificationInfoClass);
            Constructor<?> notificationInfoClassConstr = notificationInfoClassObj.getDeclaredConstructor(Context.class);
            info = (NotificationInfo) notificationInfoClassConstr.newInstance(context);
        } catch (Exception e) {
            logger.logException("MakeNotificationInfo: ", e);
        }
        return info;
    }

    /**
     * Only logs: the system's next alarm clock if one is reported, else the next_alarm_formatted
     * setting when it is not empty.
     */
    private void logNextAlarm() {
        // getNextAlarmClock exists from API 21, so older versions log nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Context context = FriendsApplication.getAppContext();
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AlarmManager.AlarmClockInfo alarmClockInfo = alarm.getNextAlarmClock();
        if (alarmClockInfo != null) {
            Date nextAlarm = new Date(alarmClockInfo.getTriggerTime());
            logger.log(true, "Next Alarm: " + nextAlarm);
            return;
        }
        String nextAlarmString = Settings.System.getString(context.getContentResolver(), "next_alarm_formatted");
        if (Strings.isNullOrEmpty(nextAlarmString)) {
            return;
        }
        logger.log(true, "Next Alarm: " + nextAlarmString);
    }

    /**
     * Returns true only when the permission is already granted. A stored refusal returns false
     * without asking again; otherwise the request is launched and false is returned, and the
     * outcome arrives later in onPermissionResult.
     */
    private boolean requestPostNotificationPermission() {
        Cocos2dxActivity activity = Cocos2dxActivity.S();
        if (PermissionChecker.isNotificationPermissionGranted(activity)) {
            logger.log(true, "RequestPostNotificationPermission: begin - is granted");
            return true;
        }
        SharedPreferences prefs = activity.getSharedPreferences("PostNotificationPermissionPreferences", Context.MODE_PRIVATE);
        // onPermissionResult writes this flag on denial, so the request is shown at most once
        // until the preferences are cleared.
        if (prefs.getBoolean("UserTapsOnNotGranted", false)) {
            logger.log(true, "RequestPostNotificationPermission: UserTapsOnNotGranted already");
            return false;
        }
        logger.log(true, "RequestPostNotificationPermission: requesting");
        // The request is only launched here, not granted; initialisation then happens in
        // onPermissionResult.
        activity.W().h((isGranted) -> this.onPermissionResult(prefs, isGranted));
        return false;
    }

    /**
     * Every call first cancels the daily alarm, so scheduling the debug alarm also stops the daily
     * one. FLAG_UPDATE_CURRENT reuses a matching PendingIntent. With any request code other than
     * the two constants, this cancels and schedules nothing.
     */
    public static void scheduleAlarm(Context context, Date atDate, int requestCode) {
        cancelDailyAlarm(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmDailyReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long millis = atDate.getTime();
        if (requestCode == requestCodeForDailyAlarm) {
            // The repeat interval is INTERVAL_DAY from the first trigger, so the alarm recurs
            // around 17:00 each day.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, millis, AlarmManager.INTERVAL_DAY, pendingIntent);
        } else if (requestCode == requestCodeForDebugAlarm) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
        }
    }

    /**
     * Order matters here. saveSchedule makes pendingBehavior the active behavior before the alarm
     * is set, and advanceMessageIndex steps the stored index through -1, 0, 1, 2, 0, so each call
     * picks the next body text.
     */
    private void scheduleDailyAlarm() {
        if (this.info == null) {
            return;
        }
        this.info.saveSchedule();
        this.info.advanceMessageIndex();
        Date triggerAt = getNextTriggerTime();
        logger.log(true, "TriggerSchedulingAt5AM: " + triggerAt);
        scheduleAlarm(this.info.getContext(), triggerAt, requestCodeForDailyAlarm);
        logNextAlarm();
    }

    /**
     * A grant creates info; a denial is saved with commit so that later permission requests stop
     * asking.
     */
    private void onPermissionResult(SharedPreferences prefs, boolean isGranted) {
        logger.log(true, "RequestPostNotificationPermission: isGranted = " + isGranted);
        if (isGranted) {
            initNotificationInfo();
        } else {
            prefs.edit().putBoolean("UserTapsOnNotGranted", true).commit();
        }
    }

    /**
     * Sets a single alarm for testing. Because scheduleAlarm cancels the daily alarm first, the
     * daily repeat stays off until setBehavior runs again.
     */
    public void triggerDebugNotification(int minutesFromNow) {
        if (this.info == null) {
            return;
        }
        Date triggerAt = computeTriggerDate(minutesFromNow);
        logger.log(true, "DebugTriggerNotification: " + triggerAt);
        scheduleAlarm(this.info.getContext(), triggerAt, requestCodeForDebugAlarm);
    }

    /**
     * When the permission still has to be requested, info stays null here and is set later by
     * onPermissionResult.
     */
    public void checkPermissionAndInit() {
        if (!hasNotificationInfo()) {
            return;
        }
        boolean isGranted = requestPostNotificationPermission();
        if (isGranted) {
            initNotificationInfo();
        }
    }

    /**
     * Does nothing until a granted permission has set info; each call reschedules the daily alarm.
     */
    public void setBehavior(int behavior) {
        if (this.info == null) {
            return;
        }
        logger.log(true, "SetBehavior: " + behavior);
        this.info.setBehavior(behavior);
        scheduleDailyAlarm();
    }
}
