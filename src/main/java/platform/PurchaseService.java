package platform;

import lifecycle.ActivityLifecycleListener;

/**
 * The purchase manager the native bridge talks to; it also receives the launcher activity's
 * lifecycle once registered.
 */
public interface PurchaseService extends ActivityLifecycleListener {
    void markReady();

    void onUnlockAllPressed();

    void purchaseConsumable(String sku);

    void setTestMode(int testMode);

    void restoreInterruptedPurchases();

    void registerListener();

    void purchaseNonConsumable(String productId);

    void restorePurchases(boolean isUserInitiated);

    void markInAppHandled(String purchaseId, String sku);

    void restoreOnStartupOnce();

    String getLocalizedPrice(String productId, int type);
}
