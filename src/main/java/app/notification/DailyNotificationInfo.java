package app.notification;

import android.content.Context;

import com.ralverex.FriendsActivity;
import com.ralverex.R;

/**
 * The game's daily reminder: declared in the manifest as android.app.local_notification_info and
 * built through its (Context) constructor.
 */
public class DailyNotificationInfo extends NotificationInfo {

    /**
     * The constructor loads behavior but never pendingBehavior, so a value passed to setBehavior
     * is not read back here.
     */
    public DailyNotificationInfo(Context context) {
        super(context);
        // A fresh instance (as the receiver builds) starts from the behaviour saveSchedule stored.
        this.behavior = context.getSharedPreferences(context.getPackageName() + "_notifications", Context.MODE_PRIVATE).getInt("Key_LocalNotificationsBehavior", 0);
    }

    @Override
    public int getAccentColor() {
        return getContext().getResources().getColor(R.color.notification_accent);
    }

    @Override
    public String getBodyKey(int behavior, int messageIndex) {
        // Example: behavior 2, message 3 gives "notification_body_2_3".
        return "notification_body_" + behavior + "_" + messageIndex;
    }

    @Override
    public Class<?> getLaunchActivityClass() {
        return FriendsActivity.class;
    }

    @Override
    public int getSmallIcon() {
        return R.drawable.notification_icon;
    }

    @Override
    public String getTitleKey(int behavior, boolean isAlarmFired) {
        // isAlarmFired is ignored; behavior 1 gives "notification_title_1" either way.
        return "notification_title_" + behavior;
    }

    @Override
    public void setBehavior(int behavior) {
        // Only pendingBehavior changes; behavior keeps the stored value.
        this.pendingBehavior = behavior;
    }
}
