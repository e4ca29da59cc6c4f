/*
 * Runs one purchase or restore at a time and turns billing outcomes into analytics events and
 * BigFishNativeBridge notifications. The public entry points set mode and productId and check
 * connectivity. They then rely on the subclass's canStartPurchase, beginPurchase and
 * queryPurchases to reach the store. The subclass reports back through reportPurchaseError or
 * onPurchaseSucceeded; both hide the long-operation indicator, notify the native side and reset
 * mode to None. Behaviour splits on FriendsApplication.isBigFishMode(): in that mode product ids
 * come from the native bridge, otherwise from a single unlock id that stays null until onCreate
 * runs.
 */
package com.ralverex.bigfishreplacer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;

import app.purchase.PurchaseInfoSaver;

import util.Strings;
import util.Stream;
import util.Streams;

import logging.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import platform.PurchaseService;

import registry.ControllerRegistry;

import analytics.OptionsProvider;

public abstract class BasePurchaseController implements PurchaseService {

    /**
     * Property selectors read by getLocalizedPrice: 1 returns the title, 2 the description and 3
     * the formatted price.
     */
    protected final int propertyTitle = 1;
    protected final int propertyDescription = 2;
    protected final int propertyPrice = 3;
    /**
     * Test-mode values that the subclass compares with status: 11 stops after the purchase is
     * recorded, and 12 stops after the token is marked pending fulfilment.
     */
    protected final int valueEleven = 11;
    protected final int valueTwelve = 12;
    private final Logger logger = Logger.getLogger("PurchaseControllerBase");
    /**
     * Store of purchase records: onCreate loads them, and the subclass records purchases and marks
     * tokens pending through it.
     */
    protected final PurchaseInfoSaver eventReporter;
    /**
     * Set from outside through setTestMode. Values 11 and 12 stop fulfilment at different points.
     */
    protected int status;
    /**
     * The flow under way. onPurchaseSucceeded and reportPurchaseError pick event names from it and
     * then set it back to None.
     */
    protected PurchaseMode mode;
    protected boolean ready;
    /**
     * Product of the current purchase, set by setPendingProduct. reportPurchaseFailed falls back
     * to it on cancellation, and the subclass calls beginPurchase with it once product details
     * arrive.
     */
    protected String productId;
    private final Handler handler;
    private InitState state;
    /**
     * Once true, restoreOnStartupOnce does nothing. It is set after the first startup restore or
     * by the debug property.
     */
    private boolean startupRestoreDone;
    /**
     * Package name plus a fixed suffix; it is the only product outside BigFish mode.
     */
    private String unlockProductId;

    /**
     * new Handler() binds to the calling thread's Looper, so the controller must be built on a
     * thread that has one.
     */
    public BasePurchaseController() {
        eventReporter = new PurchaseInfoSaver(this);
        handler = new Handler();
        mode = PurchaseMode.None;
        state = InitState.NotInited;
    }

    private void logState(String message, InitState state) {
    }

    /**
     * Wraps one key/value pair in a map. Exceptions are logged here and never reach the caller.
     */
    private void reportEvent(String eventName, String key, String value) {
        try {
            reportEventWithParams(eventName, Strings.mapOfEntry(key, value));
        } catch (Exception e) {
            logger.error("ReportEventIAP", e);
        }
    }

    /**
     * Strips EVENT_ and the configured product id prefix from the name before logging, or a fixed
     * default prefix when none is configured. With prefix p., EVENT_PURCHASE_FAILED_p.gems becomes
     * PURCHASE_FAILED_gems. Every occurrence is removed, not only the first.
     */
    private void reportEventWithParams(String eventName, Map<String, String> properties) {
        try {
            String trimmedName = eventName.replace("EVENT_", "");
            String prefix = FriendsApplication.getInstance().getProductIdPrefix();
            if (!Strings.isNullOrEmpty(prefix)) {
                trimmedName = trimmedName.replace(prefix, "");
            } else {
                trimmedName = trimmedName.replace("com.exampleco.", "");
            }
            OptionsProvider.getInstance().logEvent(trimmedName, properties, false);
        } catch (Exception e) {
            logger.error("ReportEventIAPParams", e);
        }
    }

    /**
     * Builds the event name from a nonzero status code first, then from the message, then from
     * connectivity. For example, a purchase with non-cancel code 6 gives
     * EVENT_PURCHASE_FAILED_CODE_6. A cancel code gives EVENT_PURCHASE_FAILED_CANCELLED. Message
     * EVENT_PURCHASE_ERROR_CONNECTION with code 0 gives EVENT_PURCHASE_FAILED_CONNECTION.
     */
    private void reportPurchaseFailed(boolean isRestore, String message, int statusCode, String product, String additionalInfo) {
        try {
            String failureEvent;
            String name = isRestore ? "EVENT_RESTORE_FAILED" : "EVENT_PURCHASE_FAILED";
            boolean internetConnectionPresent = BigFishNativeBridge.IsInternetConnectionPresent();
            if (statusCode != 0) {
                if (isUserCancelled(statusCode)) {
                    failureEvent = String.format("%s_CANCELLED", name);
                } else {
                    // Locale.US keeps the code's digits and minus sign in ASCII whatever the
                    // device locale.
                    failureEvent = String.format(Locale.US, "%s_CODE_%d", name, statusCode);
                }
            } else if (message == null) {
                // A null message with code 0 reports nothing at all.
                failureEvent = null;
            } else if (message.contains("EVENT_PURCHASE_ERROR_")) {
                failureEvent = name + message.replace("EVENT_PURCHASE_ERROR_", "_");
            } else if (internetConnectionPresent) {
                failureEvent = String.format("%s_NOINFO", name);
            } else {
                failureEvent = String.format("%s_NOINTERNET", name);
            }

            if (failureEvent != null) {
                // An empty product on a cancellation falls back to the pending productId.
                if (isUserCancelled(statusCode)) {
                    if (Strings.isNullOrEmpty(product)) {
                        product = productId;
                    }
                }

                // Only BigFish mode appends the product, for example
                // EVENT_PURCHASE_FAILED_CANCELLED_gems.
                if (FriendsApplication.isBigFishMode()) {
                    if (!Strings.isNullOrEmpty(product)) {
                        failureEvent = failureEvent + String.format("_%s", product);
                    }
                }

                reportEvent(failureEvent, "additionalErrorString", additionalInfo);
                // Cancellations stay out of the aggregated _ALL event, which carries the product
                // as a parameter rather than in its name.
                if (!isUserCancelled(statusCode)) {
                    reportEventWithParams(String.format("%s_ALL", name), Strings.mapOfEntries("additionalErrorString", additionalInfo, "productId", product));
                }
            }
        } catch (Exception e) {
            logger.error("ReportEventPurchaseFailed", e);
        }
    }

    // A debug system property can turn off the automatic restore on startup.
    private void tryDisableRestoreOnStartup() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getMethod("get", String.class);
            String param = "debug.com.examplestudio.disable_restore_on_startup";
            String property = (String)getMethod.invoke(clazz, param);
            // Only the exact value 1 disables the restore. Any other value, or a reflection
            // failure caught below, leaves the startup restore enabled.
            if (property.equals("1")) {
                startupRestoreDone = true;
            }
        } catch (Exception e) {
            logger.error("TryDisableRestoreOnStartup", e);
        }
    }

    /**
     * Returns true unless the native bridge reports the id as consumable, so getPurchaseProductId
     * picks the first non-consumable id.
     */
    private static boolean isNotPurchased(String sku) {
        boolean result = true;
        if (BigFishNativeBridge.isIapIdConsumable(sku)) {
            result = false;
        }

        return result;
    }

    /**
     * Only user purchases and user restores count; RestoreAfterInit and None do not.
     */
    private boolean isPurchaseInProgress() {
        return mode == PurchaseMode.PurchaseProductId || mode == PurchaseMode.Restore;
    }

    protected abstract void queryPurchases();

    protected abstract void beginPurchase(String productId);

    protected abstract boolean isUserCancelled(int responseCode);

    /**
     * The product is recorded before the connectivity check, so a connection failure is reported
     * against that product. A false canStartPurchase defers the purchase. The subclass first
     * connects or loads product details, and its details callback then calls beginPurchase with
     * productId.
     */
    private void startPurchase(String sku) {
        logState("OnPurchaseProductPressed begin: " + sku, state);
        setPendingProduct(sku);
        if (!BigFishNativeBridge.IsInternetConnectionPresent()) {
            logger.warn("checkForInternetConnection false");
            reportPurchaseError("EVENT_PURCHASE_ERROR_CONNECTION", 0, "StartPurchase_CheckForInternetConnection", sku);
        } else if (canStartPurchase(sku)) {
            beginPurchase(sku);
        }
    }

    @Override
    public void markReady() {
        ready = true;
    }

    void setPendingProduct(String sku) {
        mode = PurchaseMode.PurchaseProductId;
        productId = sku;
    }

    /**
     * The indicator is shown only while a user purchase or a user restore is under way.
     */
    protected void setPurchasing(boolean isPurchasing) {
        if (isPurchaseInProgress()) {
            BigFishNativeBridge.showLongOperation(true);
        }
    }

    /**
     * Subclasses override this; the base version logs and refuses.
     */
    protected boolean canStartPurchase(String product) {
        logger.info("StartPurchaseIsCanStartPurchase");
        return false;
    }

    /**
     * The unlock id is derived first because later purchase and restore code reads it. The debug
     * property is read here, before any call to restoreOnStartupOnce can use the flag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        unlockProductId = FriendsApplication.getAppContext().getPackageName() + ".ceunlock";
        tryDisableRestoreOnStartup();
        eventReporter.loadPurchases();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    /**
     * In BigFish mode the unlock-all action is ignored. Otherwise it buys the package-derived
     * unlock product.
     */
    @Override
    public void onUnlockAllPressed() {
        logger.info("OnUnlockAllPressed");
        if (FriendsApplication.isBigFishMode()) {
            return;
        }

        String sku = unlockProductId;
        startPurchase(sku);
    }

    @Override
    public void onResume() {
    }

    /**
     * The base version only logs; the subclass overrides it to complete the purchase.
     */
    public void afterFulfillPurchase(String purchaseToken, String sku, int responseCode, boolean isRestore) {
        logger.info("AfterFulfillPurchase: " + sku);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * In BigFish mode this returns the first id from getProductIds that isNotPurchased accepts.
     * With ids [coins, fullgame] and coins consumable, the result is fullgame. Otherwise it
     * returns the unlock id.
     */
    protected String getPurchaseProductId() {
        String result = "";

        if (FriendsApplication.isBigFishMode()) {
            List<String> idList = getProductIds();
            Stream<String> stream = Streams.of(idList);
            result = stream.filter(BasePurchaseController::isNotPurchased).first();
        } else {
            result = unlockProductId;
        }

        return result;
    }

    @Override
    public void purchaseConsumable(String sku) {
        startPurchase(sku);
    }

    @Override
    public void setTestMode(int testMode) {
        // Read by the subclass when it checks for test values 11 and 12.
        status = testMode;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void restoreInterruptedPurchases() {
        // Delegates to the saver, which replays purchases whose tokens were marked pending
        // fulfilment.
        eventReporter.fulfillNotCompletedPurchases();
    }

    /**
     * In BigFish mode the native id array is wrapped by Arrays.asList into a fixed-size list, so
     * callers must not add to it. Otherwise the result is a one-element list holding the unlock
     * id.
     */
    protected List<String> getProductIds() {
        List<String> result = new ArrayList<String>();
        if (FriendsApplication.isBigFishMode()) {
            result = Arrays.asList(BigFishNativeBridge.getAllIapIds());
        } else {
            result.add(unlockProductId);
        }

        return result;
    }

    protected void initNativeBridge() {
        if (FriendsApplication.isBigFishMode()) {
            BigFishNativeBridge.notifyIapInited();
        }
    }

    @Override
    public void registerListener() {
        ControllerRegistry.register(this);
    }

    @Override
    public void purchaseNonConsumable(String productId) {
        startPurchase(productId);
    }

    /**
     * Sends a failure analytics event only for user purchases and user restores. For any other
     * mode it clears the message, so the native side gets an empty reason. In every case it hides
     * the indicator, notifies the native side (per product in BigFish mode) and returns mode to
     * None, which ends the flow.
     */
    protected void reportPurchaseError(String message, int statusCode, String additionalInfo, String sku) {
        if (mode != PurchaseMode.None) {
            if (mode == PurchaseMode.PurchaseProductId) {
                reportPurchaseFailed(false, message, statusCode, sku, additionalInfo);
            } else if (mode == PurchaseMode.Restore) {
                reportPurchaseFailed(true, message, statusCode, sku, additionalInfo);
            }
        }

        if (mode == PurchaseMode.None) {
            message = "";
        }

        if (!isPurchaseInProgress()) {
            message = "";
        }

        if (mode != PurchaseMode.None) {
            logger.warn("OnPurchaseFailed");
        }

        BigFishNativeBridge.setLongOperationVisible(false);
        if (FriendsApplication.isBigFishMode()) {
            BigFishNativeBridge.notifyIapPurchase(sku, false, message, "");
        } else {
            BigFishNativeBridge.notifyPurchaseFailed(message);
        }

        mode = PurchaseMode.None;
    }

    @Override
    public void restorePurchases(boolean isUserInitiated) {
        logger.info("RestorePurchase");
        if (isUserInitiated) {
            mode = PurchaseMode.Restore;
        } else {
            mode = PurchaseMode.RestoreAfterInit;
        }

        String sku = getPurchaseProductId();
        if (!BigFishNativeBridge.IsInternetConnectionPresent()) {
            logger.warn("checkForInternetConnection false");
            reportPurchaseError("EVENT_PURCHASE_ERROR_CONNECTION", 0, "RestorePurchase_CheckForInternetConnection", sku);
        } else if (canStartPurchase(sku)) {
            queryPurchases();
        }
    }

    @Override
    public void markInAppHandled(String purchaseId, String sku) {
        eventReporter.markInAppHandled(purchaseId, sku);
    }

    @Override
    public void restoreOnStartupOnce() {
        if (startupRestoreDone) {
            return;
        } else {
            restorePurchases(false);
        }

        startupRestoreDone = true;
    }

    /**
     * Picks analytics names from mode. None means the purchase arrived outside a user flow and is
     * logged as completed on startup. RestoreAfterInit logs no events. Each logged mode sends a
     * per-product name (suffix only in BigFish mode) with the scene, plus an _ALL name carrying
     * scene and product.
     */
    protected void onPurchaseSucceeded(String purchaseToken, String sku, boolean success, boolean isRestore) {
        boolean isBigFishMode = FriendsApplication.isBigFishMode();
        String suffix = isBigFishMode ? "_" + sku : "";

        String currentSceneName = BigFishNativeBridge.getPlatform().getCurrentSceneName();
        Map<String, String> properties = Strings.mapOfEntries("currentSceneName", currentSceneName, "productId", sku);
        Map<String, String> sceneProperties = Strings.mapOfEntry("currentSceneName", currentSceneName);

        logger.info("OnPurchaseSucceeded");
        if (success) {
            if (mode == PurchaseMode.None) {
                String eventName = "EVENT_RESTORE_COMPLETED_ON_STARTUP" + suffix;
                String allEventName = "EVENT_PURCHASE_COMPLETED_ON_STARTUP_ALL";

                reportEventWithParams(eventName, sceneProperties);
                reportEventWithParams(allEventName, properties);
            } else if (mode == PurchaseMode.PurchaseProductId) {
                String eventName = "EVENT_PURCHASE_COMPLETED" + suffix;
                String allEventName = "EVENT_PURCHASE_COMPLETED_ALL";

                reportEventWithParams(eventName, sceneProperties);
                reportEventWithParams(allEventName, properties);
            } else if (mode == PurchaseMode.Restore) {
                String eventName = "EVENT_RESTORE_COMPLETED" + suffix;
                String allEventName = "EVENT_RESTORE_COMPLETED_ALL";

                reportEventWithParams(eventName, sceneProperties);
                reportEventWithParams(allEventName, properties);
            }
        }


        BigFishNativeBridge.setLongOperationVisible(false);
        // nativeEvent stays empty for a restore that is not a user restore. In BigFish mode
        // RESTORE is sent instead whenever isRestore is set.
        String nativeEvent = "";
        if (!isRestore) {
            nativeEvent = "EVENT_PURCHASE_COMPLETE";
        } else if (mode == PurchaseMode.Restore) {
            nativeEvent = "EVENT_RESTORE_COMPLETED";
        }

        if (isBigFishMode) {
            BigFishNativeBridge.notifyIapPurchase(sku, true, isRestore ? "RESTORE" : nativeEvent, purchaseToken);
        } else {
            BigFishNativeBridge.notifyPurchaseCompleted(nativeEvent);
        }

        BigFishNativeBridge.setLongOperationVisible(false);
        mode = PurchaseMode.None;
    }

    /**
     * RestoreAfterInit marks an automatic restore, which sends neither failure analytics nor
     * completion events.
     */
    protected enum PurchaseMode {
        None,
        RestoreAfterInit,
        PurchaseProductId,
        Restore
    }

    private enum InitState {
        NotInited,
        Inited,
        ProductsRetrieved
    }
}
