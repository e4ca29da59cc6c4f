package platform;

import lifecycle.ActivityLifecycleListener;

/**
 * The purchase manager the native bridge talks to; it also receives the launcher activity's
 * lifecycle once registered.
 */
public interface PurchaseService extends ActivityLifecycleListener {
    void markReady();

    void onUnlockAllPressed();

    void purchaseProduct(String sku);

    void setStatus(int status);

    void onSessionEnd();

    void registerListener();

    void purchaseFromNative(String productId);

    void restorePurchases(boolean isUserInitiated);

    void trackEvent(String purchaseId, String sku);

    void restoreOnStartupOnce();

    String getLocalizedPrice(String productId, int type);
}
