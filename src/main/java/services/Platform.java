/*
 * Serves the game's native calls with Android services: posting work to the main thread, string
 * preferences saved in the UserDefaults file, an in-memory key/value map, string resources,
 * connectivity checks, copying user folders, opening configured links and mail, and analytics
 * events. Links come from FriendsApplication's config through getSetting, and a missing or empty
 * setting makes the opener do nothing. Every activity launch goes through the private
 * startActivity, which logs rather than throws when no app can handle the intent. Runtime values,
 * the scene name and the email flag live only in this instance, so they are shared only by callers
 * holding the same Platform.
 */
package services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import analytics.OptionsProvider;

import com.ralverex.FriendsApplication;
import com.ralverex.R;
import com.ralverex.permission.PermissionChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

import util.Strings;

/**
 * The Android platform the game's native calls reach: threads, preferences, connectivity, links,
 * mail and analytics.
 */
public class Platform {
    private static final String PREFS_NAME = "UserDefaults";

    /**
     * Bound to the main looper, so post runs the runnable on the UI thread whichever thread calls
     * it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Process-lifetime values, lost on restart, unlike the user defaults saved in preferences.
     */
    private final Map<String, String> runtimeValues = new HashMap<>();
    private boolean canSendEmail;
    private String currentSceneName = "";

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public boolean isInternetConnectionPresent() {
        ConnectivityManager manager = (ConnectivityManager) FriendsApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }

    private SharedPreferences getPreferences() {
        return FriendsApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getUserDefault(String key) {
        return getPreferences().getString(key, "");
    }

    public void saveUserDefault(String key, String value) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a following getUserDefault already sees the value.
        getPreferences().edit().putString(key, value).apply();
    }

    public String getRuntimeValue(String key) {
        String value = runtimeValues.get(key);
        // A key never put reads as an empty string, so callers never receive null.
        return value != null ? value : "";
    }

    public void putRuntimeValue(String key, String value) {
        runtimeValues.put(key, value);
    }

    /**
     * The app's string resource with this name, or "" when there is none.
     */
    public String getString(String key) {
        Context context = FriendsApplication.getAppContext();
        // getIdentifier gives 0 when no string resource has that name, which becomes the empty
        // result.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : "";
    }

    public String getCurrentGameAlias() {
        // Strips a fixed package prefix and keeps the rest; a package name without that prefix
        // comes back whole.
        return FriendsApplication.getAppContext().getPackageName().replace("com.ffsvideogames.", "");
    }

    public String getExternalFolderPath() {
        File folder = FriendsApplication.getAppContext().getExternalFilesDir(null);
        // getExternalFilesDir gives null when external storage is unavailable, which turns into an
        // empty path.
        return folder != null ? folder.getAbsolutePath() : "";
    }

    /**
     * Copies the chosen folders (Saves, Preferences, System) from the external folder to the
     * storage path and returns how many were copied.
     */
    public String copyUserFiles(boolean saves, boolean preferences, boolean system) {
        // names and chosen are parallel arrays: index i pairs a folder with its flag.
        String[] names = {"Saves", "Preferences", "System"};
        boolean[] chosen = {saves, preferences, system};
        int copied = 0;
        for (int i = 0; i < names.length; i++) {
            File source = new File(getExternalFolderPath(), names[i]);
            // Unchosen or absent folders are skipped and not counted; with all three chosen and
            // only Saves present, the result is "1".
            if (chosen[i] && source.isDirectory()) {
                try {
                    copyFolder(source, new File(FriendsApplication.getStoragePath(), names[i]));
                    copied++;
                } catch (IOException e) {
                    logging.Logger.warn("Platform", "copyUserFiles " + names[i] + ": " + e.getMessage());
                }
            }
        }
        return String.valueOf(copied);
    }

    /**
     * Copies recursively, rebuilding the subfolder tree under target and copying each file byte
     * for byte.
     */
    private static void copyFolder(File source, File target) throws IOException {
        target.mkdirs();
        File[] children = source.listFiles();
        // listFiles gives null when the source can't be listed; then only the empty target folder
        // is made.
        if (children == null) {
            return;
        }
        for (File child : children) {
            File copy = new File(target, child.getName());
            if (child.isDirectory()) {
                copyFolder(child, copy);
                continue;
            }
            // Both streams close even if a read or write throws, and the exception then reaches
            // copyUserFiles; an existing file at copy is overwritten.
            try (InputStream in = new FileInputStream(child); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at end of stream, which ends the loop.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
        }
    }

    public String requestExternalWritePermission() {
        Cocos2dxActivity activity = Cocos2dxActivity.S();
        // When already granted nothing is asked and "granted" is returned at once.
        if (PermissionChecker.isStoragePermissionGranted(activity)) {
            return "granted";
        }
        // The callback only logs the answer, so "requested" reports that a request was made, not
        // how it ended.
        activity.W().j(granted -> logging.Logger.info("Platform", "External write permission granted: " + granted));
        return "requested";
    }

    public void setCanSendEmail(boolean canSendEmail) {
        this.canSendEmail = canSendEmail;
    }

    /**
     * Holds only what setCanSendEmail last stored; false until it is first called.
     */
    public boolean canSendEmail() {
        return canSendEmail;
    }

    private String getSetting(String key) {
        return FriendsApplication.getConfig().getString(key);
    }

    private Intent getViewIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * True when an installed store app can open the rate link.
     */
    public boolean canShowRateButton() {
        String url = getSetting("rate_url");
        Context context = FriendsApplication.getAppContext();
        // Needs both a non-empty rate_url and an activity that resolves its view intent, so the
        // button is not offered where rateNow could open nothing.
        return !Strings.isNullOrEmpty(url) && getViewIntent(url).resolveActivity(context.getPackageManager()) != null;
    }

    public boolean isNewsletterButtonHidden() {
        // Hidden exactly when newsletter_url is missing or empty, the same case in which
        // openNewsletter does nothing.
        return Strings.isNullOrEmpty(getSetting("newsletter_url"));
    }

    private void startActivity(Intent intent) {
        Activity activity = Cocos2dxActivity.S();
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            logging.Logger.warn("Platform", "No activity for " + intent);
        }
    }

    private void openSetting(String key) {
        String url = getSetting(key);
        if (!Strings.isNullOrEmpty(url)) {
            startActivity(getViewIntent(url));
        }
    }

    public void rateNow() {
        openSetting("rate_url");
    }

    public void onRateTriggered() {
        Activity activity = Cocos2dxActivity.S();
        // Choosing the positive button opens the rate link through rateNow; the negative one just
        // closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_yes, (dialog, which) -> rateNow())
                .setNegativeButton(R.string.rate_no, null)
                .show();
    }

    public void giveFeedback() {
        // Mails the configured support address with the localized feedback subject and an empty
        // body.
        openEmail(getSetting("support_email"), FriendsApplication.getAppContext().getString(R.string.feedback_subject), "");
    }

    public void openSupport() {
        openSetting("support_url");
    }

    public void openMoreGames() {
        openSetting("more_games_url");
    }

    public void openTermsOfUse() {
        openSetting("terms_of_use_url");
    }

    public void openPrivacyPolicy() {
        openSetting("privacy_policy_url");
    }

    public void openNewsletter() {
        openSetting("newsletter_url");
    }

    public void openGameStoreUrl(String url) {
        // Unlike openSetting, opens the given url directly with no empty check.
        startActivity(getViewIntent(url));
    }

    public void openEmail(String recipient, String subject, String body) {
        // ACTION_SENDTO with a mailto: URI lets only mail apps handle the intent.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + recipient));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(intent);
    }

    public void reportEvent(EventType event) {
        // Logs under the enum constant's name, with no parameters and the final flag false.
        OptionsProvider.getInstance().logEvent(event.toString(), Collections.emptyMap(), false);
    }

    public void reportEventWithInfo(EventType event, String info) {
        OptionsProvider.getInstance().logEvent(event.toString(), Strings.mapOfEntry("info", info), false);
    }

    public void reportCustomEvent(String name, String info, boolean flag) {
        // The only one of the three report methods that lets the caller set logEvent's final flag.
        OptionsProvider.getInstance().logEvent(name, Strings.mapOfEntry("info", info), flag);
    }

    public void setCurrentSceneName(String sceneName) {
        // Held in memory only and starts as an empty string.
        currentSceneName = sceneName;
    }

    public String getCurrentSceneName() {
        return currentSceneName;
    }

    public void setLocale(int locale) {
        // Saved as a decimal string under NativeLocale in the same preferences as the other user
        // defaults, so getUserDefault can read it back.
        saveUserDefault("NativeLocale", String.valueOf(locale));
    }
}
