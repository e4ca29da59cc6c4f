/*
 * Abstract base for the app-supplied notification content, created by reflection from a
 * manifest-declared subclass with a Context constructor. Subclasses supply the icon, color, launch
 * activity, string keys and setBehavior. This base keeps shared state in a package-named
 * preferences file: the foreground flag, the message index, and the last scheduled date and
 * behavior. Because that state is in preferences, separate instances made by the receiver,
 * listener and manager see the same values; the behavior field is only copied from pendingBehavior
 * in memory by saveSchedule.
 */
package app.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class NotificationInfo {
    private Context context;
    private String lastScheduledDate;
    protected int behavior = 0;
    /**
     * Held until saveSchedule makes it the active behavior and persists it.
     */
    protected int pendingBehavior = 0;

    protected NotificationInfo(Context context) {
        this.context = context;
    }

    public abstract int getAccentColor();

    public abstract String getBodyKey(int behavior, int messageIndex);

    public abstract Class<?> getLaunchActivityClass();

    public abstract int getSmallIcon();

    public abstract String getTitleKey(int behavior, boolean isAlarmFired);

    public abstract void setBehavior(int behavior);

    /**
     * A null format falls back to yyyy-MM-dd; Locale.US keeps the digits ASCII whatever the device
     * locale.
     */
    private static String formatDate(Date date, String format) {
        if (format == null) {
            format = "yyyy-MM-dd";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        return dateFormat.format(date);
    }

    private SharedPreferences getPreferences() {
        String packageName = this.context.getPackageName();
        return this.context.getSharedPreferences(packageName + "_notifications", Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Stays -1 until advanceMessageIndex first runs.
     */
    public int getMessageIndex() {
        SharedPreferences sp = getPreferences();
        return sp.getInt("Key_NotificationMessageIndex", -1);
    }

    public int getBehavior() {
        return this.behavior;
    }

    /**
     * Prefixes the key by device language: de, fr, ja and ru map to DE_, FR_, JP_ and RU_, so
     * "title" on a German device becomes "DE_title"; any other language uses the bare key. A key
     * with no string resource gives an empty string rather than an error.
     */
    public String getLocalizedString(String key) {
        String packageName = this.context.getPackageName();
        String language = Locale.getDefault().getLanguage();
        String localizedKey = "";
        // 65535 matches no case below, so an unmatched language reaches the default branch.
        char languageIndex = 65535;
        // The hash codes only narrow the choice; the equals check decides it.
        switch (language.hashCode()) {
            case 3383:
                if (language.equals("ja")) {
                    languageIndex = 2;
                    break;
                }
                break;
            case 3201:
                if (language.equals("de")) {
                    languageIndex = 0;
                    break;
                }
                break;
            case 3276:
                if (language.equals("fr")) {
                    languageIndex = 1;
                    break;
                }
                break;
            case 3651:
                if (language.equals("ru")) {
                    languageIndex = 3;
                    break;
                }
                break;
        }
        switch (languageIndex) {
            case 0:
                localizedKey = "DE_" + key;
                break;
            case 1:
                localizedKey = "FR_" + key;
                break;
            case 2:
                localizedKey = "JP_" + key;
                break;
            case 3:
                localizedKey = "RU_" + key;
                break;
            default:
                localizedKey = key;
                break;
        }
        int resId = this.context.getResources().getIdentifier(localizedKey, "string", packageName);
        if (resId == 0) {
            return "";
        }
        return this.context.getResources().getString(resId);
    }

    public boolean isAppInForeground() {
        SharedPreferences sp = getPreferences();
        return sp.getBoolean("Key_AppIsInForeground", false);
    }

    public void saveSchedule() {
        String date = formatDate(new Date(), null);
        int behavior = this.pendingBehavior;
        SharedPreferences sp = getPreferences();
        // commit writes synchronously before the in-memory fields change.
        sp.edit().putString("Key_LocalNotificationsDate", date).putInt("Key_LocalNotificationsBehavior", behavior).commit();
        this.lastScheduledDate = date;
        this.behavior = behavior;
    }

    public void advanceMessageIndex() {
        // Cycles through 0, 1, 2: from the default -1 the first call stores 0, and 2 wraps to 0.
        int nextIdx = (getMessageIndex() + 1) % 3;
        SharedPreferences sp = getPreferences();
        sp.edit().putInt("Key_NotificationMessageIndex", nextIdx).commit();
    }

    public void setAppInForeground(boolean isInForeground) {
        SharedPreferences sp = getPreferences();
        sp.edit().putBoolean("Key_AppIsInForeground", isInForeground).commit();
    }
}
