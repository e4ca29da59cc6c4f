/*
 * Tests many static entry points of the native bridge, all brought in by the static import,
 * against a started FriendsActivity, and checks their effects through Robolectric shadows. These
 * include manifest metadata, started intents, alert dialogs, window flags, shared preferences and
 * the analytics stub's event list. Entry points that post their work are followed by idle() to
 * drain the main looper before anything is checked. metaData edits the app's manifest metadata in
 * place, and nextStarted takes started intents one at a time as "action data".
 */
package services;

import static com.ralverex.bigfish.BigFishNativeBridge.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import analytics.OptionsProvider;
import com.ralverex.FriendsActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.cocos2dx.lib.ShadowBigFishNativeBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {
    private FriendsActivity activity;

    @Before
    public void setUp() {
        ShadowBigFishNativeBridge.reset();
        activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bundle metaData() {
        // This bundle belongs to the package info the shadow keeps, so a change to it is seen by
        // later reads; the config test relies on this.
        return shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
    }

    private String nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Gives null once no started intents remain, so a check for null shows that nothing was
        // started.
        return intent == null ? null : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void deviceAndAppAnswers() {
        assertEquals("1.0 (1)", GetGameVersion());
        assertEquals(Build.VERSION.SDK_INT, GetAndroidOSVersion());
        // A failed memory lookup is answered with 0.
        assertEquals(0, GetMemoryUsageInKb()); // no process PSS under Robolectric: the failure answer
        assertTrue(GetDeviceInfo().endsWith("Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"));
        assertFalse(GetDeviceUDID().isEmpty());
        // Two calls must give the same id.
        assertEquals(GetDeviceUDID(), GetDeviceUDID());
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), GetExternalFolderPath());
        assertEquals("com.ralverex", GetCurrentGameAlias());
        assertEquals("granted", RequestExternalWritePermission());
    }

    @Test
    public void copyUserFilesCopiesOnlyChosenFoldersThatExist() throws Exception {
        File external = new File(GetExternalFolderPath());
        new File(external, "Saves/slot").mkdirs();
        Files.write(new File(external, "Saves/slot/1.sav").toPath(), "save".getBytes());
        // System exists but stays empty, so the test can show that a folder which exists is still
        // skipped when the flags do not choose it.
        new File(external, "System").mkdirs();

        // With these flags the nested Saves file is copied into internal files, while System is
        // not created there.
        assertEquals("1", CopyUserFilesInternal(true, true, false));
        assertEquals("save", new String(Files.readAllBytes(new File(activity.getFilesDir(), "Saves/slot/1.sav").toPath())));
        assertFalse(new File(activity.getFilesDir(), "System").exists());
    }

    @Test
    public void configIsReadFromManifestMetaDataWhenAsked() {
        assertEquals("OpenSL", AudioStreamFactory_GetAudioEngineName());
        assertEquals(0, GetScriptPackingMode());
        assertFalse(IsDebugDefined() || IsVersionAmazon());
        assertTrue(IsEnabledCryptedSavefiles() && IsFullGame() && IsVersionF2P());

        Bundle meta = metaData();
        meta.putInt("script_packing_mode", 2);
        // Each flag is flipped; getBoolean gives false for a key that is absent, so an absent key
        // becomes true.
        for (String key : new String[]{"debug_defined", "version_amazon", "crypted_savefiles", "full_game", "version_f2p"}) {
            meta.putBoolean(key, !meta.getBoolean(key));
        }
        // The answers follow the changed bundle, which shows that the values are read at each call
        // and not cached from startup.
        assertEquals(2, GetScriptPackingMode());
        assertTrue(IsDebugDefined() && IsVersionAmazon());
        assertFalse(IsEnabledCryptedSavefiles() || IsFullGame() || IsVersionF2P());
    }

    @Test
    public void connectivityEmailAndMenuButtons() {
        assertTrue(IsInternetConnectionPresent());
        // Setting the network info to null is how the shadow reports that there is no connection.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(IsInternetConnectionPresent());

        EmailSetProps(true);
        idle();
        assertTrue(IsCanSendEmail());
        EmailSetProps(false);
        idle();
        assertFalse(IsCanSendEmail());

        // The rate button is hidden until some activity can resolve the store's details intent for
        // this package.
        assertFalse(IsCanShowMainMenuRateButton());
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralverex")), store);
        assertTrue(IsCanShowMainMenuRateButton());

        assertTrue(IsCanShowNewsletterButton());
        // Without newsletter_url the button is hidden and pressing it starts nothing.
        metaData().remove("newsletter_url");
        assertFalse(IsCanShowNewsletterButton());
        OnNewsletterPressed();
        idle();
        assertNull(nextStarted());
    }

    @Test
    public void defaultsRuntimeMapLocaleAndScene() {
        UserDefaults_Save("best", "42");
        RuntimePlatformMap_Put("GameApp_GetWalletValue", "7");
        SetNativeLocale(3);
        PlayField_SetCurrentSceneName("Lighthouse");
        idle();
        assertEquals("42", UserDefaults_Get("best"));
        // The saved value is also in the "UserDefaults" shared preferences, so it persists.
        assertEquals("42", activity.getSharedPreferences("UserDefaults", 0).getString("best", null));
        assertEquals("7", RuntimePlatformMap_Get("GameApp_GetWalletValue"));
        // The locale number is stored as the string "3" under the "NativeLocale" key.
        assertEquals("3", UserDefaults_Get("NativeLocale"));
        assertEquals("Lighthouse", getPlatform().getCurrentSceneName());
    }

    @Test
    public void linksStartTheirIntents() {
        OpenGameStoreURL("https://store.example/game");
        OnRateNowPressed();
        OnSupportPressed();
        OnMoreGamesPressed();
        OnNewsletterPressed();
        OnPrivacyPolicyPressed();
        OnTermsOfUsePressed();
        idle();
        String view = Intent.ACTION_VIEW + " "; // started intents come back newest first
        assertEquals(view + "https://example.com/terms", nextStarted());
        assertEquals(view + "https://example.com/privacy", nextStarted());
        assertEquals(view + "https://example.com/newsletter", nextStarted());
        assertEquals(view + "https://example.com/games", nextStarted());
        assertEquals(view + "https://example.com/support", nextStarted());
        assertEquals(view + "market://details?id=com.ralverex", nextStarted());
        assertEquals(view + "https://store.example/game", nextStarted());

        // OpenEmail runs first, so the feedback mail is the newest and comes back first.
        OpenEmail("a@b.example", "Hi", "Body");
        OnMainMenuGiveFeedback();
        idle();
        assertEquals(Intent.ACTION_SENDTO + " mailto:support@example.com", nextStarted());
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:a@b.example Hi Body", mail.getData() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT) + " " + mail.getStringExtra(Intent.EXTRA_TEXT));

        OnRateTriggered();
        idle();
        // A rate trigger only shows a dialog; the store opens only after the positive button is
        // clicked.
        assertNull(nextStarted());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(view + "market://details?id=com.ralverex", nextStarted());
    }

    @Test
    public void eventsReachAnalytics() {
        // The event list belongs to a singleton that lasts across tests, so only entries added
        // after this snapshot are checked.
        List<String> before = OptionsProvider.getInstance().getEvents();
        ReportEvent(0);
        ReportEvent(1);
        ReportEventWithID(1, "dropped");
        ReportEventWithID(0, "hint 3");
        ReportCustomEvent("LevelDone", "level 2");
        idle();
        List<String> events = OptionsProvider.getInstance().getEvents();
        // ReportEvent(0), ReportEvent(1) and ID 1 add nothing; ID 0 with info maps to
        // GAME_HINT_REQUEST, and params appear as a sorted map.
        assertEquals(List.of("GAME_HINT_REQUEST {info=hint 3}", "LevelDone {info=level 2}"), events.subList(before.size(), events.size()));
    }

    @Test
    public void keyboardAndWindow() {
        TextView edit = activity.U().getCocos2dxEditText();
        SetKeyboardProperties(1, true);
        idle();
        edit.setText("a b");
        // Mode 1 with true gives upper case and drops the space.
        assertEquals("AB", edit.getText().toString());
        SetKeyboardProperties(2, false);
        idle();
        edit.setText("x1 2");
        // Mode 2 keeps only digits.
        assertEquals("12", edit.getText().toString());
        activity.U().setCocos2dxEditText(null);
        SetKeyboardProperties(1, false);
        idle();
        edit.setText("y3");
        // With the edit text gone, the call cannot reach the view, so the digits-only filter from
        // the last call stays.
        assertEquals("3", edit.getText().toString());

        SetIsUseFriendsKeyboard(true);
        PreventDeviceFromSleeping(true);
        idle();
        assertTrue(activity.isUseFriendsKeyboard());
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Masks out the keep-screen-on bit, so other window flags do not affect the check.
        assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
        PreventDeviceFromSleeping(false);
        idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
    }
}
