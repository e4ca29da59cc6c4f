/*
 * Connects the Cocos2d-x native game code with Android-side services. Methods marked
 * @CalledFromNative either answer native queries directly (config flags, device data, stored
 * values, Firestore and price reads) or hand work to platform.post through runOnGameThread. The
 * public notify*, call* and set* methods push results back into native code through the JNI
 * declarations below, each wrapped in a Runnable given to Cocos2dxHelper.z. One Platform, fetched
 * from PlatformRegistry when the class loads, is shared by most calls. Log messages are buffered
 * in pendingLogs while Cocos2dxHelper.g() returns null and are replayed by flushPendingLogs.
 */
package com.ralverex.bigfish;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Debug;
import android.text.InputFilter;
import android.widget.TextView;

import com.ralverex.FriendsApplication;
import com.ralverex.R;
import com.ralverex.crashmanager.CrashReporter;
import com.ralverex.firebase.AuthControllerHolder;
import com.ralverex.firebase.PricesManager;
import com.ralverex.firebase.FirestoreManager;
import com.ralverex.helpers.CalledFromNative;
import com.ralverex.permission.PermissionChecker;

import utils.DeviceInfo;

import java.util.ArrayList;

import keyboard.KeyboardFilters;

import logging.Logger;

import app.notification.LocalNotificationsManager;

import analytics.OptionsProvider;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

import services.EventType;
import services.Platform;
import services.PlatformRegistry;
import services.ServiceLocator;

import wallpaper.WallpaperSaver;

/**
 * Every member is static, so the class holds no per-instance state; the shared state is the
 * platform reference and the pending log buffer.
 */
public class BigFishNativeBridge {
    private static final Logger logger = Logger.getLogger("BigFishNativeBridge");
    /**
     * Assigned once in the static initializer and final. Every platform call here uses that one
     * object, so a later change in PlatformRegistry is not seen by this class.
     */
    private static final Platform platform;
    /**
     * Filled by logMessage while Cocos2dxHelper.g() returns null, and emptied by flushPendingLogs.
     */
    private static final ArrayList<String> pendingLogs;

    /**
     * Returns the same instance captured at class load, so Java callers and the bridge methods act
     * on one Platform.
     */
    public static Platform getPlatform() {
        return platform;
    }

    /**
     * The native methods are JNI entry points resolved when first called. Calling one before its
     * native library is loaded throws UnsatisfiedLinkError, as the Java runtime does for any
     * unbound native method.
     */
    public static native void nativeGameAppCallFunction(String s);

    public static native void nativeGameAppCallFunctionWithString(String functionName, String paremeterJsonString);

    public static native void nativeGameAppSetWalletValue(int i);

    /**
     * Of the private natives, only nativeIAPHandlerGetAllIds and nativeIAPHandlerIsIdConsumable
     * are called directly on the caller's thread. The rest are reached only from Runnables passed
     * to Cocos2dxHelper.z.
     */
    private static native void nativeIAPHandlerConfirmId(String str);

    private static native String[] nativeIAPHandlerGetAllIds();

    private static native boolean nativeIAPHandlerIsIdConsumable(String str);

    private static native void nativeIAPHandlerOnInAppPurchaseManagerInited();

    private static native void nativeIAPHandlerOnPurchaseCallback(String str, boolean z, String str2, String str3);

    public static native boolean nativeIsPurchased();

    public static native void nativeLogToConsole(String str);

    public static native void nativeLogToConsoleOnly(String str);

    private static native void nativeOnPurchaseCompleted(String purchaseTag);

    private static native void nativeOnPurchaseFailed(String purchaseTag);

    static {
        // Runs once at class load. pendingLogs is created first, so logMessage can buffer as soon
        // as the class is usable. Whatever PlatformRegistry returns at that moment, even null,
        // stays in platform for the life of the class.
        pendingLogs = new ArrayList<>();
        platform = PlatformRegistry.getPlatform();
    }

    //AudioStreamFactory
    @CalledFromNative
    public static String AudioStreamFactory_GetAudioEngineName() {
        // Read on the calling native thread with no posting, like the other config getters below,
        // so the value comes back at once.
        return FriendsApplication.getConfig().getAudioEngineName();
    }

    //BigFish
    @CalledFromNative
    public static void AppCenter_SendReport(final String crashText, final String crashDetails) {
        // The crash text and details are captured by the Runnable and passed unchanged to
        // reportCrash when platform.post runs it.
        runOnGameThread(new Runnable() {
            @Override
            public void run() {
                reportCrash(crashText, crashDetails);
            }
        });
    }

    @CalledFromNative
    public static String CopyUserFilesInternal(boolean isNeedToCopySaveFiles, boolean isNeedToCopyPreferencesFiles, boolean isNeedToCopySystemFoldrFile) {
        // The three flags go to copyUserFiles in the same order, and its String result is returned
        // as is.
        return platform.copyUserFiles(isNeedToCopySaveFiles, isNeedToCopyPreferencesFiles, isNeedToCopySystemFoldrFile);
    }

    @CalledFromNative
    public static int GetAndroidOSVersion() {
        // Returns the raw API level, for example 28 on Android 9, which the native side can
        // compare against its own thresholds.
        return android.os.Build.VERSION.SDK_INT;
    }

    @CalledFromNative
    public static String GetCurrentGameAlias() {
        return platform.getCurrentGameAlias();
    }

    @CalledFromNative
    public static String GetDeviceInfo() {
        return DeviceInfo.getInfo();
    }

    @CalledFromNative
    public static String GetDeviceUDID() {
        return AuthControllerHolder.getController().getDeviceUdid();
    }

    @CalledFromNative
    public static String GetExternalFolderPath() {
        return platform.getExternalFolderPath();
    }

    @CalledFromNative
    public static String GetGameVersion() {
        try {
            // Any exception in this block, such as a NullPointerException from a null activity or
            // NameNotFoundException from getPackageInfo, falls through to the fixed fallback
            // string.
            Context activity = Cocos2dxActivity.S();
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            int versionCode;
            // From API 28 (P) the long version code is read; the int cast keeps only its low 32
            // bits, which is what versionCode held on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                versionCode = (int) info.getLongVersionCode();
            else
                versionCode = info.versionCode;

            // For example, versionName "1.4" with version code 12 gives "1.4 (12)".
            return String.format("%s (%d)", info.versionName, versionCode);
        } catch (Exception e) {
            // Fallback when the package data can't be read; callers cannot tell it apart from a
            // real version "1.0.0".
            return "1.0.0";
        }
    }

    @CalledFromNative
    public static int GetMemoryUsageInKb() {
        int memUsageInKb = 0;
        try {
            // Only this process's PID is queried, so the returned array has one entry, read at
            // index 0.
            final int myPID = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) Cocos2dxActivity.S().getSystemService(Context.ACTIVITY_SERVICE);
            int[] myMemPids = new int[1];
            myMemPids[0] = myPID;
            Debug.MemoryInfo[] memories = activityManager.getProcessMemoryInfo(myMemPids);
            // getTotalPss reports proportional set size in kilobytes, so no unit conversion is
            // needed. Any exception leaves the result at 0.
            memUsageInKb = memories[0].getTotalPss();
        } catch (Exception ignored) {
        }

        return memUsageInKb;
    }

    @CalledFromNative
    public static int GetScriptPackingMode() {
        return FriendsApplication.getConfig().getScriptPackingMode();
    }

    @CalledFromNative
    public static boolean IsCanSendEmail() {
        return platform.canSendEmail();
    }

    @CalledFromNative
    public static boolean IsCanShowMainMenuRateButton() {
        return platform.canShowRateButton();
    }

    @CalledFromNative
    public static boolean IsCanShowNewsletterButton() {
        // Inverts the platform flag: a hidden newsletter button makes this return false.
        return !platform.isNewsletterButtonHidden();
    }

    @CalledFromNative
    public static boolean IsDebugDefined() {
        return FriendsApplication.getConfig().isDebugDefined();
    }

    @CalledFromNative
    public static boolean IsEnableSaveDocumentCorruptionCheck() {
        // Fixed at true, so the corruption check is on whatever the config holds.
        return true;
    }

    @CalledFromNative
    public static boolean IsEnabledCryptedSavefiles() {
        return FriendsApplication.getConfig().isEnabledCryptedSavefiles();
    }

    @CalledFromNative
    public static boolean IsFullGame() {
        return FriendsApplication.getConfig().isFullGame();
    }

    @CalledFromNative
    public static boolean IsInternetConnectionPresent() {
        return platform.isInternetConnectionPresent();
    }

    @CalledFromNative
    public static boolean IsVersionAmazon() {
        return FriendsApplication.getConfig().isVersionAmazon();
    }

    @CalledFromNative
    public static boolean IsVersionF2P() {
        return FriendsApplication.getConfig().isVersionF2P();
    }

    @CalledFromNative
    public static void SaveJavaDummyException() {
        // Only the fixed text "LUA CRASH" is saved; nothing from the native side is passed in.
        CrashReporter.saveException("LUA CRASH");
    }

    @CalledFromNative
    public static void SaveWallpaperJpg(byte[] imageBuffer) {
        // Path: build the save Runnable, post it, check storage permission on the posted run, then
        // save and show a result message.
        Logger.debug("BigFishNativeBridge", "SaveWallpaperJpg");

        final Runnable runnable = getSaveWallpaperRunnable(imageBuffer);
        runThroughPermissionManager(runnable);
    }

    @CalledFromNative
    public static void SetNativeLocale(final int locale) {
        runOnGameThread(new Runnable() {
            @Override
            public void run() {
                // The int locale is passed unchanged to platform.setLocale; its meaning is set by
                // Platform.
                applyLocale(locale);
            }
        });
    }

    private static Runnable getSaveWallpaperRunnable(final byte[] imageBuffer) {
        // The lambda captures the array reference, not a copy, so the bytes are read when the
        // Runnable finally runs, not when SaveWallpaperJpg is called.
        return () -> {
            final Cocos2dxActivity o_activity = Cocos2dxActivity.S();
            boolean result = WallpaperSaver.save(imageBuffer, o_activity);
            // WallpaperSaver.save's boolean picks the saved or failed string pair. Both strings
            // come from app resources and go to o_activity.l as title then message.
            if (result) {
                o_activity.l(
                        o_activity.getResources().getString(R.string.wallpaper_saved_title),
                        o_activity.getResources().getString(R.string.wallpaper_saved_message));
            } else {
                o_activity.l(
                        o_activity.getResources().getString(R.string.wallpaper_failed_title),
                        o_activity.getResources().getString(R.string.wallpaper_failed_message));
            }
        };
    }

    /**
     * Posts first, then checks permission inside the posted run. The callback therefore runs
     * either within that same posted run or later, from the permission result.
     */
    private static void runThroughPermissionManager(final Runnable callback) {
        runOnGameThread(new Runnable() {
            @Override
            public void run() {
                runWithStoragePermission(callback);
            }
        });
    }

    public static void showLongOperation(final boolean isVisible) {
        // Posted, so the dialog is shown from platform.post's run, not from the native caller's
        // stack.
        runOnGameThread(() -> showLongOperationDialog(isVisible));
    }

    @CalledFromNative
    public static void ShowLongOperationUI() {
        showLongOperation(true);
    }

    @CalledFromNative
    public static void HideLongOperationUI() {
        setLongOperationVisible(true);
    }

    @CalledFromNative
    public static void SetKeyboardProperties(final int flags, final boolean isPasswordInput) {
        // flags and isPasswordInput are turned into InputFilters by KeyboardFilters.create only
        // when the posted run happens.
        runOnGameThread(() -> applyKeyboardProperties(flags, isPasswordInput));
    }

    @CalledFromNative
    public static void SetIsUseFriendsKeyboard(boolean isUseFriendsKeyboard) {
        runOnGameThread(() -> setUseFriendsKeyboard(isUseFriendsKeyboard));
    }

    @CalledFromNative
    public static void PreventDeviceFromSleeping(boolean isEnable) {
        runOnGameThread(() -> setKeepScreenOn(isEnable));
    }

    @CalledFromNative
    public static String RequestExternalWritePermission() {
        // Direct call; the returned String comes from Platform with nothing added.
        return platform.requestExternalWritePermission();
    }

    @CalledFromNative
    public static void PlayField_SetCurrentSceneName(final String sceneName) {
        runOnGameThread(() -> setCurrentSceneName(sceneName));
    }

    //Firebase
    @CalledFromNative
    public static boolean Firebase_AuthenticateUser() {
        // The return value is the constant false. The outcome of authenticateUser is not passed
        // back through it.
        runOnGameThread(BigFishNativeBridge::authenticateUser);
        return false;
    }

    @CalledFromNative
    public static void Firebase_AuthenticateViaApple() {
        runOnGameThread(BigFishNativeBridge::authenticateViaApple);
    }

    @CalledFromNative
    public static void Firebase_AuthenticateViaFacebook() {
        runOnGameThread(BigFishNativeBridge::authenticateViaFacebook);
    }

    @CalledFromNative
    public static void Firebase_AuthenticateViaGoogle() {
        runOnGameThread(BigFishNativeBridge::authenticateViaGoogle);
    }

    @CalledFromNative
    public static void Firebase_AuthenticateViaMail(final String p_mail, final String p_password) {
        runOnGameThread(() -> authenticateViaMail(p_mail, p_password));
    }

    @CalledFromNative
    public static void Firebase_SignOutCurrentUser() {
        runOnGameThread(BigFishNativeBridge::signOutUser);
    }

    @CalledFromNative
    public static String Firebase_GetUsersUID() {
        // Read directly from the auth controller on the calling thread, unlike the sign-in and
        // sign-out calls, which are posted.
        return AuthControllerHolder.getController().getUserUid();
    }

    @CalledFromNative
    public static void Firebase_RequestDatabaseMessageInfoConnection() {
        // Called directly on the native thread, while Firebase_LoadF2PDatabasePrices is posted.
        PricesManager.getInstance().connectToDatabase();
    }

    @CalledFromNative
    public static String Firebase_GetDatabaseMessageURL() {
        return PricesManager.getInstance().getDatabaseUrl();
    }

    @CalledFromNative
    public static void Firebase_LoadF2PDatabasePrices() {
        runOnGameThread(BigFishNativeBridge::loadF2PPrices);
    }

    @CalledFromNative
    public static int Firebase_GetF2PPrice(String pProductID) {
        // Reads PricesManager's current prices directly; it does not wait for a reload started by
        // Firebase_LoadF2PDatabasePrices.
        return PricesManager.getInstance().getPrice(pProductID);
    }

    @CalledFromNative
    public static String Firebase_GetOptions(String pOptionsName) {
        return OptionsProvider.getInstance().getOptions(pOptionsName);
    }

    //Firestore
    @CalledFromNative
    public static void Firestore_LoadGamesCatalog() {
        runOnGameThread(BigFishNativeBridge::loadGamesCatalog);
    }

    @CalledFromNative
    public static void Firestore_SetUserData(final String p_str_array) {
        runOnGameThread(() -> setUserData(p_str_array));
    }

    @CalledFromNative
    public static String Firestore_GetUserDataElement(int pIndex) {
        // The element and count getters read FirestoreManager directly, while loads and writes are
        // posted. If platform.post defers, a read right after Firestore_SetUserData or
        // Firestore_LoadGamesCatalog can see the earlier data.
        return FirestoreManager.get().getUserDataElement(pIndex);
    }

    @CalledFromNative
    public static int Firestore_GetUserDataCount() {
        return FirestoreManager.get().getUserDataCount();
    }

    @CalledFromNative
    public static String Firestore_GetGamesDataElement(int pIndex) {
        return FirestoreManager.get().getGamesDataElement(pIndex);
    }

    @CalledFromNative
    public static int Firestore_GetGamesDataCount() {
        return FirestoreManager.get().getGamesDataCount();
    }

    @CalledFromNative
    public static void Firestore_UpdateDBWalletValue(final int pWalletValue, final int pProfileProgress, final int pPurchase) {
        // The wallet value, profile progress and purchase ints reach updateWalletValue in this
        // same order.
        runOnGameThread(() -> updateDbWalletValue(pWalletValue, pProfileProgress, pPurchase));
    }

    @CalledFromNative
    public static void Firestore_GetDBWalletValue(final boolean pFirebaseDataUpdate) {
        // The flag is passed unchanged to loadWalletValue on the posted run.
        runOnGameThread(() -> loadDbWalletValue(pFirebaseDataUpdate));
    }

    //In App Purchase Manager
    @CalledFromNative
    public static void InAppPurchaseManager_PurchaseNonConsumableIAP(final String product_id) {
        // Logged on the native thread before posting, so the log line appears even if the posted
        // purchase never runs.
        Logger.debug("BigFishNativeBridge", "InAppPurchaseManager_PurchaseNonConsumableIAP");
        runOnGameThread(() -> purchaseNonConsumableIap(product_id));
    }

    @CalledFromNative
    public static void InAppPurchaseManager_PurchaseConsumableIAP(final String product_id) {
        Logger.debug("BigFishNativeBridge", "InAppPurchaseManager_PurchaseConsumableIAP");
        runOnGameThread(() -> purchaseConsumableIap(product_id));
    }

    @CalledFromNative
    public static void InAppPurchaseManager_InitPricesCompleted() {
        // The native signal that price init is complete maps to markReady on the purchase manager.
        runOnGameThread(BigFishNativeBridge::initIapPrices);
    }

    //IAPHandler
    @CalledFromNative
    public static String IAPHandler_GetIAPProperty(String product_id, int property) {
        // Direct call; product_id and the int property pass through unchanged to
        // getLocalizedPrice, and its String is returned.
        return ServiceLocator.getInstance().getPurchaseManager().getLocalizedPrice(product_id, property);
    }

    //Local Notifications
    @CalledFromNative
    public static void LocalNotifications_SetBehavior(final int behavior) {
        runOnGameThread(() -> setNotificationBehavior(behavior));
    }

    @CalledFromNative
    public static void LocalNotifications_RequestAccess() {
        runOnGameThread(BigFishNativeBridge::requestNotificationAccess);
    }

    @CalledFromNative
    public static void LocalNotifications_DebugTriggerNotification(int behavior) {
        runOnGameThread(() -> debugTriggerNotification(behavior));
    }

    //Logic
    @CalledFromNative
    public static void OnMainMenuAppeared() {
        // Only logs; nothing else reacts to the main menu appearing or disappearing.
        Logger.debug("BigFishNativeBridge", "OnMainMenuAppeared");
    }

    @CalledFromNative
    public static void OnMainMenuDisappeared() {
        Logger.debug("BigFishNativeBridge", "OnMainMenuDisappeared");
    }

    @CalledFromNative
    public static void OnMainMenuGiveFeedback() {
        Logger.debug("BigFishNativeBridge", "OnMainMenuGiveFeedback");
        runOnGameThread(BigFishNativeBridge::giveFeedback);
    }

    @CalledFromNative
    public static void OnRateNowPressed() {
        Logger.debug("BigFishNativeBridge", "OnRateNowPressed");
        runOnGameThread(BigFishNativeBridge::rateNow);
    }

    @CalledFromNative
    public static void OnSupportPressed() {
        Logger.debug("BigFishNativeBridge", "OnSupportPressed");
        runOnGameThread(BigFishNativeBridge::openSupport);
    }

    @CalledFromNative
    public static void OnMoreGamesPressed() {
        Logger.debug("BigFishNativeBridge", "OnMoreGamesPressed");
        runOnGameThread(BigFishNativeBridge::openMoreGames);
    }

    @CalledFromNative
    public static void OnNewsletterPressed() {
        Logger.debug("BigFishNativeBridge", "OnNewsletterPressed");
        runOnGameThread(BigFishNativeBridge::openNewsletter);
    }

    @CalledFromNative
    public static void OnPrivacyPolicyPressed() {
        Logger.debug("BigFishNativeBridge", "OnPrivacyPolicyPressed");
        runOnGameThread(BigFishNativeBridge::openPrivacyPolicy);
    }

    @CalledFromNative
    public static void OnTermsOfUsePressed() {
        Logger.debug("BigFishNativeBridge", "OnTermsOfUsePressed");
        runOnGameThread(BigFishNativeBridge::openTermsOfUse);
    }

    @CalledFromNative
    public static void OnAlreadyPurchasedPressed() {
        Logger.debug("BigFishNativeBridge", "OnAlreadyPurchasedPressed");
        runOnGameThread(BigFishNativeBridge::restoreAlreadyPurchased);
    }

    @CalledFromNative
    public static void OnUnlockNowPressed() {
        Logger.debug("BigFishNativeBridge", "OnUnlockNowPressed");
        runOnGameThread(BigFishNativeBridge::unlockNow);
    }

    /**
     * Empty body; the native call has no effect on this side.
     */
    @CalledFromNative
    public static void OnGuidePressed() {
    }

    @CalledFromNative
    public static void OnRateTriggered() {
        Logger.debug("BigFishNativeBridge", "OnRateTriggered");
        runOnGameThread(BigFishNativeBridge::showRateDialog);
    }

    //String logic
    @CalledFromNative
    public static void OpenGameStoreURL(final String new_url) {
        runOnGameThread(() -> openGameStoreUrl(new_url));
    }

    @CalledFromNative
    public static void OpenEmail(final String email, final String subject, final String body) {
        runOnGameThread(() -> openEmailWith(email, subject, body));
    }

    //Purchase
    @CalledFromNative
    public static void Purchase_HandledInAppFromLuaSide(final String product_id, final String success) {
        // Runs directly on the calling thread. The purchase start calls above are posted instead.
        ServiceLocator.getInstance().getPurchaseManager().markInAppHandled(product_id, success);
    }

    @CalledFromNative
    public static void Purchase_RestoreInterruptedPurchases() {
        ServiceLocator.getInstance().getPurchaseManager().restoreInterruptedPurchases();
    }

    @CalledFromNative
    public static void Purchase_SetTestMode(int pMode) {
        ServiceLocator.getInstance().getPurchaseManager().setTestMode(pMode);
    }

    @CalledFromNative
    public static void RestorePurchases(final boolean pFullRestore) {
        // See handleRestorePurchases for what each flag value calls.
        runOnGameThread(() -> handleRestorePurchases(pFullRestore));
    }

    //User Defaults
    @CalledFromNative
    public static String UserDefaults_Get(String key) {
        // Get reads directly while UserDefaults_Save is posted. If platform.post defers, a Get
        // right after a Save may not see the new value yet.
        return platform.getUserDefault(key);
    }

    @CalledFromNative
    public static void UserDefaults_Save(final String key, final String value) {
        runOnGameThread(() -> saveUserDefault(key, value));
    }

    //Email
    @CalledFromNative
    public static void EmailSetProps(final boolean pIsCanSendEmail) {
        runOnGameThread(() -> setEmailProps(pIsCanSendEmail));
    }

    //Events
    @CalledFromNative
    public static void ReportCustomEvent(final String str1, final String str2) {
        // Forwarded with a fixed third argument of false to platform.reportCustomEvent.
        runOnGameThread(() -> reportCustomEvent(str1, str2));
    }

    @CalledFromNative
    public static void ReportEvent(final int eventId) {
        runOnGameThread(() -> reportEventById(eventId));
    }

    @CalledFromNative
    public static void ReportEventWithID(final int eventId, final String reportInfo) {
        runOnGameThread(() -> reportEventWithPayload(eventId, reportInfo));
    }

    // Runtime Platform Map
    @CalledFromNative
    public static String RuntimePlatformMap_Get(final String key) {
        // Same split as UserDefaults: the read is direct and the write through
        // RuntimePlatformMap_Put is posted.
        return platform.getRuntimeValue(key);
    }

    @CalledFromNative
    public static void RuntimePlatformMap_Put(final String key, final String value) {
        runOnGameThread(() -> putPlatformMapValue(key, value));
    }

    /**
     * Every deferred native request passes through here. Callers get no result from the posted
     * work, and whether it runs later or inline is up to platform.post.
     */
    private static void runOnGameThread(Runnable runnable) {
        platform.post(runnable);
    }

    private static void reportCrash(String crashText, String crashDetails) {
        CrashReporter.sendReport(crashText, crashDetails);
    }

    private static void initIapPrices() {
        // InAppPurchaseManager_InitPricesCompleted lands here and marks the purchase manager
        // ready.
        ServiceLocator.getInstance().getPurchaseManager().markReady();
    }

    private static void purchaseConsumableIap(String productId) {
        ServiceLocator.getInstance().getPurchaseManager().purchaseConsumable(productId);
    }

    private static void purchaseNonConsumableIap(String productId) {
        ServiceLocator.getInstance().getPurchaseManager().purchaseNonConsumable(productId);
    }

    private static void authenticateUser() {
        AuthControllerHolder.getController().authenticateUser();
    }

    private static void authenticateViaFacebook() {
        AuthControllerHolder.getController().signInWithFacebook();
    }

    private static void authenticateViaApple() {
        AuthControllerHolder.getController().signInWithApple();
    }

    private static void authenticateViaGoogle() {
        AuthControllerHolder.getController().signInWithGoogle();
    }

    private static void authenticateViaMail(String p_mail, String p_password) {
        AuthControllerHolder.getController().signInWithMail(p_mail, p_password);
    }

    private static void signOutUser() {
        AuthControllerHolder.getController().signOutAll();
    }

    private static void loadGamesCatalog() {
        FirestoreManager.get().loadGamesCatalog();
    }

    private static void setUserData(final String userData) {
        FirestoreManager.get().setUserData(userData);
    }

    private static void loadDbWalletValue(boolean pFirebaseDataUpdate) {
        AuthControllerHolder.getController().loadWalletValue(pFirebaseDataUpdate);
    }

    private static void updateDbWalletValue(final int pWalletValue, final int pProfileProgress, final int pPurchase) {
        AuthControllerHolder.getController().updateWalletValue(pWalletValue, pProfileProgress, pPurchase);
    }

    private static void loadF2PPrices() {
        PricesManager.getInstance().reloadPrices();
    }

    private static void setNotificationBehavior(int p_behavior) {
        LocalNotificationsManager.getInstance().setBehavior(p_behavior);
    }

    private static void requestNotificationAccess() {
        LocalNotificationsManager.getInstance().checkPermissionAndInit();
    }

    private static void debugTriggerNotification(int pId) {
        LocalNotificationsManager.getInstance().triggerDebugNotification(pId);
    }

    private static void unlockNow() {
        ServiceLocator.getInstance().getPurchaseManager().onUnlockAllPressed();
    }

    public static void flushPendingLogs() {
        // Returns at once when nothing was buffered.
        if (pendingLogs.isEmpty()) {
            return;
        }

        // Each buffered message goes back through logMessage as non-critical, because only the
        // text was stored when it was buffered.
        for (String log : pendingLogs) {
            logMessage(log, false);
        }
        // Cleared after the loop, so every entry present when the loop began is sent before the
        // buffer empties.
        pendingLogs.clear();
    }

    private static void applyLongOperationVisible(boolean isVisible) {
        // The flag is passed unchanged to V().hide on the activity; setLongOperationVisible posts
        // this.
        Cocos2dxActivity.S().V().hide(isVisible);
    }

    @SuppressWarnings("deprecation")
    private static void giveFeedback() {
        platform.giveFeedback();
    }

    private static void showRateDialog() {
        platform.onRateTriggered();
    }

    private static void rateNow() {
        platform.rateNow();
    }

    private static void openSupport() {
        platform.openSupport();
    }

    private static void openMoreGames() {
        platform.openMoreGames();
    }

    private static void openTermsOfUse() {
        platform.openTermsOfUse();
    }

    private static void openPrivacyPolicy() {
        platform.openPrivacyPolicy();
    }

    private static void openNewsletter() {
        platform.openNewsletter();
    }

    /**
     * Same call as RestorePurchases(false): a restore with true passed to restorePurchases.
     */
    private static void restoreAlreadyPurchased() {
        ServiceLocator.getInstance().getPurchaseManager().restorePurchases(true);
    }

    /**
     * For example, RestorePurchases(true) calls restoreOnStartupOnce, while
     * RestorePurchases(false) calls restorePurchases(true), the same as OnAlreadyPurchasedPressed.
     */
    private static void handleRestorePurchases(boolean pFullRestore) {
        if (pFullRestore) {
            ServiceLocator.getInstance().getPurchaseManager().restoreOnStartupOnce();
        } else {
            ServiceLocator.getInstance().getPurchaseManager().restorePurchases(true);
        }
    }

    private static void showLongOperationDialog(boolean isVisible) {
        Cocos2dxActivity activity = Cocos2dxActivity.S();
        // The activity, activity.X() and the flag are passed to V().show in that order.
        activity.V().show(activity, activity.X(), isVisible);
    }

    public static void callDoNothing(boolean yes) {
        Cocos2dxHelper.z(() -> doNothing());
    }

    public static void callDoNothingAgain() {
        Cocos2dxHelper.z(() -> doNothingAgain());
    }

    public static String[] getAllIapIds() {
        // A Runnable cannot carry the array back, so this calls the native method directly on the
        // caller's thread and returns its result.
        return nativeIAPHandlerGetAllIds();
    }

    public static void notifyIapInited() {
        Cocos2dxHelper.z(new Runnable() {
            @Override
            public void run() {
                // Tells native code the purchase manager is initialised; the call is routed
                // through Cocos2dxHelper.z like the other outgoing notifications.
                nativeIAPHandlerOnInAppPurchaseManagerInited();
            }
        });
    }

    public static void notifyIapPurchase(final String productId, final boolean canBuyProduct, final String productPrice, final String productCurrencySign) {
        Cocos2dxHelper.z(new Runnable() {
            @Override
            public void run() {
                // The product id, purchasable flag, price and currency sign reach the native
                // callback in this order, captured as final locals.
                nativeIAPHandlerOnPurchaseCallback(productId, canBuyProduct, productPrice, productCurrencySign);
            }
        });
    }

    public static boolean isIapIdConsumable(String productId) {
        // Direct native call on the caller's thread, so the boolean is returned at once.
        return nativeIAPHandlerIsIdConsumable(productId);
    }

    public static void confirmIapId(final String productId)
    {
        Cocos2dxHelper.z(new Runnable() {
            @Override
            public void run() {
                // Confirms one product id to native code through Cocos2dxHelper.z.
                nativeIAPHandlerConfirmId(productId);
            }
        });
    }

    // Messages logged before the native side is ready are kept until flushPendingLogs()
    public static void logMessage(String message, final boolean isCriticalError) {
        // The choice is made per call: messages logged before Cocos2dxHelper.g() is non-null are
        // buffered, and later ones go straight to the deferred path.
        if (Cocos2dxHelper.g() == null) {
            // Only the text is stored, so the isCriticalError flag is lost for buffered messages.
            pendingLogs.add(message);
        } else {
            // Delivery is deferred through Cocos2dxHelper.z rather than made inline.
            Cocos2dxHelper.z(new Runnable() {
                @Override
                public void run() {
                    invokeLogToConsole(isCriticalError, message);
                }
            });
        }
    }

    public static void setLongOperationVisible(final boolean visible) {
        // Public counterpart of showLongOperation, posted the same way but calling
        // applyLongOperationVisible.
        runOnGameThread(() -> applyLongOperationVisible(visible));
    }

    private static void reportEventById(int p_event_id) {
        // fromId returns null for an id with no EventType. The id is then logged as a warning and
        // nothing is reported.
        EventType event = EventType.fromId(p_event_id);
        if (event == null) {
            Logger.warn("BigFishNativeBridge", "ReportEvent doesn't exists with id = " + p_event_id);
            return;
        }

        // Hint request events are dropped with no log. Only this method skips them;
        // reportEventWithPayload forwards them.
        if (event == EventType.GAME_HINT_REQUEST) {
            return;
        }

        Logger.info("BigFishNativeBridge", "ReportEvent: " + event.toString());
        platform.reportEvent(event);
    }

    private static void reportEventWithPayload(int p_event_id, final String p_report_info) {
        EventType event = EventType.fromId(p_event_id);
        if (event == null) {
            Logger.warn("BigFishNativeBridge", "ReportEvent doesn't exists with id = " + p_event_id);
            return;
        }

        // The payload is logged and forwarded unchanged alongside the resolved event.
        Logger.info("BigFishNativeBridge", "ReportEventWithID: " + event.toString() + " " + p_report_info);
        platform.reportEventWithInfo(event, p_report_info);
    }

    private static void reportCustomEvent(String p_event_name, String p_report_info) {
        // The third argument is always false for events that come through the native bridge.
        platform.reportCustomEvent(p_event_name, p_report_info, false);
    }

    private static void saveUserDefault(String p_key, String p_value) {
        platform.saveUserDefault(p_key, p_value);
    }

    private static void openGameStoreUrl(String p_url) {
        platform.openGameStoreUrl(p_url);
    }

    private static void openEmailWith(String p_recipient, String p_subject, String p_body) {
        platform.openEmail(p_recipient, p_subject, p_body);
    }

    private static void putPlatformMapValue(String p_key, String p_value) {
        platform.putRuntimeValue(p_key, p_value);
    }

    private static void setEmailProps(boolean p_is_can_send_email) {
        platform.setCanSendEmail(p_is_can_send_email);
    }

    private static void setCurrentSceneName(String pSceneName) {
        platform.setCurrentSceneName(pSceneName);
    }

    private static void setKeepScreenOn(boolean value) {
        Cocos2dxActivity activity = Cocos2dxActivity.S();
        activity.h0(value);
    }

    private static void setUseFriendsKeyboard(boolean isUseFriendsKeyboard) {
        Cocos2dxActivity activity = Cocos2dxActivity.S();
        activity.R(isUseFriendsKeyboard);
    }

    private static void applyKeyboardProperties(int p_flags, boolean p_is_password_input) {
        Cocos2dxActivity activity = Cocos2dxActivity.S();
        // getCocos2dxEditText may return null. The keyboard properties are then ignored and the
        // current filters stay in place.
        TextView editText = activity.U().getCocos2dxEditText();
        if (editText != null) {
            InputFilter[] filters = KeyboardFilters.create(p_flags, p_is_password_input);
            // setFilters replaces the whole filter array, so filters from an earlier call with
            // other flags do not carry over.
            editText.setFilters(filters);
        }
    }

    private static void runWithStoragePermission(final Runnable callback) {
        Cocos2dxActivity activity = Cocos2dxActivity.S();
        // When permission is already held, the callback runs inline within this posted run.
        if (PermissionChecker.isStoragePermissionGranted(activity)) {
            callback.run();
        } else {
            // Otherwise the work is passed to W().j, and the boolean it delivers is routed to
            // runCallback.
            activity.W().j(granted -> runCallback(callback, granted));
        }
    }

    // The callback runs whatever the permission result is
    private static void runCallback(Runnable callback, boolean isPermissionsGranted) {
        callback.run();
    }

    private static void applyLocale(int locale) {
        platform.setLocale(locale);
    }

    private static void doNothing() {
    }

    private static void doNothingAgain() {
    }

    private static void invokePurchaseCompleted(String purchaseItemTag) {
        // The invoke* wrappers run only inside Runnables given to Cocos2dxHelper.z by the public
        // notify and call methods below.
        nativeOnPurchaseCompleted(purchaseItemTag);
    }

    private static void invokePurchaseFailed(String purchaseItemTag) {
        nativeOnPurchaseFailed(purchaseItemTag);
    }

    private static void invokeGameFunction(String functionName) {
        nativeGameAppCallFunction(functionName);
    }

    private static void invokeGameFunctionWithString(String function, String args) {
        nativeGameAppCallFunctionWithString(function, args);
    }

    private static void invokeGameWalletValue(int money) {
        nativeGameAppSetWalletValue(money);
    }

    private static void invokeLogToConsole(boolean isCritical, String message) {
        // Critical messages use nativeLogToConsoleOnly and all others use nativeLogToConsole.
        if (isCritical) {
            nativeLogToConsoleOnly(message);
        } else {
            nativeLogToConsole(message);
        }
    }

    public static void notifyPurchaseCompleted(final String item_tag) {
        // The item tag is captured and passed unchanged to the native completion callback.
        Cocos2dxHelper.z(new Runnable() {
            @Override
            public void run() {
                invokePurchaseCompleted(item_tag);
            }
        });
    }

    public static void notifyPurchaseFailed(final String item_tag) {
        // Same routing as notifyPurchaseCompleted, but to the native failure callback.
        Cocos2dxHelper.z(new Runnable() {
            @Override
            public void run() {
                invokePurchaseFailed(item_tag);
            }
        });
    }

    public static void callGameFunction(final String functionName) {
        // Calls a native game function by name through Cocos2dxHelper.z, with no arguments.
        Cocos2dxHelper.z(new Runnable() {
            @Override
            public void run() {
                invokeGameFunction(functionName);
            }
        });
    }

    public static void callGameFunctionWithString(final String functionName, final String args) {
        // The function name and a string argument reach the native call in that order.
        Cocos2dxHelper.z(new Runnable() {
            @Override
            public void run() {
                invokeGameFunctionWithString(functionName, args);
            }
        });
    }

    public static void setGameWalletValue(final int money) {
        // The int money value reaches nativeGameAppSetWalletValue unchanged through
        // Cocos2dxHelper.z.
        Cocos2dxHelper.z(new Runnable() {
            @Override
            public void run() {
                invokeGameWalletValue(money);
            }
        });
    }
}
