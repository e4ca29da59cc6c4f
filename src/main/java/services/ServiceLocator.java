/*
 * Lazily builds one ServiceLocator and, through it, one PurchaseController that callers get as a
 * PurchaseService.
 */
package services;

import com.ralverex.bigfishreplacer.PurchaseController;

import platform.PurchaseService;

/**
 * Hands out the app's single purchase manager, made on first use.
 */
public final class ServiceLocator {
    private static ServiceLocator instance;
    private PurchaseService purchaseManager;

    private ServiceLocator() {
    }

    public static synchronized ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    public synchronized PurchaseService getPurchaseManager() {
        if (purchaseManager == null) {
            // The method is synchronized, so concurrent first calls still make just one
            // PurchaseController.
            purchaseManager = new PurchaseController();
        }
        return purchaseManager;
    }
}
