/*
 * Drives local notifications end to end through BigFishNativeBridge under Robolectric: asking for
 * POST_NOTIFICATIONS, remembering a denial, scheduling the repeating and one-off alarms, and the
 * texts AlarmDailyReceiver posts. Each test starts from a reset bridge shadow and a freshly set-up
 * FriendsActivity. Bridge calls are followed by idling the main looper, so work posted there runs
 * before the asserts. Firing calls the receiver directly and reads back what NotificationManager
 * holds.
 */
package app.notification;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.ralverex.FriendsActivity;
import com.ralverex.R;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.ShadowBigFishNativeBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {
    private static final String POST = Manifest.permission.POST_NOTIFICATIONS;
    private Application app;
    private ActivityController<FriendsActivity> activity;

    @Before
    public void setUp() {
        ShadowBigFishNativeBridge.reset();
        app = RuntimeEnvironment.getApplication();
        // setup runs create, start and resume, so the activity stays in the foreground until a
        // test pauses and stops it.
        activity = Robolectric.buildActivity(FriendsActivity.class).setup();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grantAccess() {
        // The permission is held before the request, so no permission answer is needed for later
        // scheduling to work, as the tests using this helper rely on.
        shadowOf(app).grantPermissions(POST);
        BigFishNativeBridge.LocalNotifications_RequestAccess();
        idle();
    }

    private void answer(int result) {
        // Feeds the activity a permission result with request code 1, as if the user had answered
        // the system dialog.
        activity.get().onRequestPermissionsResult(1, new String[]{POST}, new int[]{result});
    }

    private void setBehavior(int behavior) {
        BigFishNativeBridge.LocalNotifications_SetBehavior(behavior);
        idle();
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private List<Notification> fire() {
        // Calls the receiver directly instead of waiting for the alarm, then returns every
        // notification posted so far.
        new AlarmDailyReceiver().onReceive(app, new Intent(app, AlarmDailyReceiver.class));
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static String extra(Notification n, String key) {
        // String.valueOf turns a missing extra into "null", so a missing title fails the
        // comparison instead of throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void requestAccessAsksAndGrantedAnswerEnablesTheDailyAlarm() {
        BigFishNativeBridge.LocalNotifications_RequestAccess();
        idle();
        assertEquals(POST, shadowOf(activity.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(POST);
        // The grant is set on the application before the answer, matching what the system would
        // report by then.
        answer(PERMISSION_GRANTED);
        setBehavior(1);
        assertEquals(1, alarms().size());
    }

    @Test
    public void deniedIsRememberedNeverAskedAgainAndSchedulesNothing() {
        BigFishNativeBridge.LocalNotifications_RequestAccess();
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity.get()).getLastRequestedPermission();
        answer(PERMISSION_DENIED);
        setBehavior(1);
        BigFishNativeBridge.LocalNotifications_RequestAccess();
        idle();
        // assertSame on the request object proves that no second permission request followed the
        // denial.
        assertSame(asked, shadowOf(activity.get()).getLastRequestedPermission());
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void setBehaviorSetsDailyAlarmAtNextFivePm() {
        grantAccess();
        Calendar at = Calendar.getInstance();
        long now = at.getTimeInMillis();
        at.set(Calendar.HOUR_OF_DAY, 17);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        // Once 17:00 has passed today, the expected time moves to tomorrow; at 18:30, for example,
        // it becomes tomorrow's 17:00.
        if (at.getTimeInMillis() < now) {
            at.add(Calendar.DATE, 1);
        }
        setBehavior(2);
        ScheduledAlarm alarm = alarms().get(0);
        // The test expects request code 10631 on the daily alarm's PendingIntent and a repeat
        // interval of one day.
        assertEquals(10631, shadowOf(alarm.operation).getRequestCode());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The calendar keeps the current milliseconds, so both sides are cut to whole seconds
        // before comparing.
        assertEquals(at.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
    }

    @Test
    public void debugTriggerSetsOneOffAlarmMinutesAhead() {
        grantAccess();
        long now = System.currentTimeMillis();
        BigFishNativeBridge.LocalNotifications_DebugTriggerNotification(5);
        idle();
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(10701, shadowOf(alarm.operation).getRequestCode());
        // Interval 0 marks a one-off alarm; 10701 is the request code the test expects for it.
        assertEquals(0, alarm.interval);
        // Five minutes is 300000 ms; the one-minute tolerance absorbs the time between reading now
        // and scheduling.
        assertTrue(Math.abs(alarm.triggerAtTime - now - 5 * 60000) < 60000);
    }

    @Test
    public void receiverPostsInBackgroundOnlySavedBehaviourAndNextMessage() {
        grantAccess();
        setBehavior(2);
        // While the activity is in the foreground, the receiver posts nothing.
        assertTrue(fire().isEmpty());
        // Pausing and stopping puts the game in the background, where the receiver is expected to
        // post.
        activity.pause().stop();
        // Each fire is expected to use the next body in this order, wrapping from 2_3 back to 2_1,
        // while the title stays title_2.
        int[] bodies = {R.string.notification_body_2_2, R.string.notification_body_2_3, R.string.notification_body_2_1};
        for (int body : bodies) {
            setBehavior(2);
            Notification n = fire().get(0);
            assertEquals(app.getString(R.string.notification_title_2), extra(n, Notification.EXTRA_TITLE));
            assertEquals(app.getString(body), extra(n, Notification.EXTRA_TEXT));
        }
    }

    @Test
    public void receiverLocalizesByDeviceLanguage() {
        grantAccess();
        setBehavior(1);
        activity.pause().stop();
        String[] languages = {"de", "fr", "ja", "ru", "es"};
        int[] titles = {R.string.DE_notification_title_1, R.string.FR_notification_title_1,
                R.string.JP_notification_title_1, R.string.RU_notification_title_1, R.string.notification_title_1};
        // The default locale is restored in finally, so later tests never run under the last
        // language set here.
        Locale saved = Locale.getDefault();
        try {
            for (int i = 0; i < titles.length; i++) {
                // German, French, Japanese and Russian each expect their own title, while Spanish
                // is expected to get the default title_1.
                Locale.setDefault(new Locale(languages[i]));
                assertEquals(app.getString(titles[i]), extra(fire().get(0), Notification.EXTRA_TITLE));
            }
        } finally {
            Locale.setDefault(saved);
        }
    }
}
