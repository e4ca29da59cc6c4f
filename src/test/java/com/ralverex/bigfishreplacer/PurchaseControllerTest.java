package com.ralverex.bigfishreplacer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import analytics.OptionsProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.ralverex.FriendsActivity;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.lang.reflect.Field;
import java.util.List;

import org.cocos2dx.lib.ShadowBigFishNativeBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import registry.ControllerRegistry;
import services.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
public class PurchaseControllerTest {
    /**
     * Only GEM is set as consumable. FULL and UNLOCK are bought as non-consumables.
     */
    private static final String GEM = "com.ralverex.gem", FULL = "com.ralverex.full", UNLOCK = "com.ralverex.ceunlock";
    /**
     * Start of the engine's failure callback with an empty product id. Tests append the error and
     * the trailing argument.
     */
    private static final String FAILED = "nativeIAPHandlerOnPurchaseCallback(, false, ";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private FriendsActivity activity;
    private int seen;

    @Before
    public void setUp() throws Exception {
        ShadowBigFishNativeBridge.reset();
        // BillingClient keeps its products statically, so it is reset before and after each test.
        BillingClient.reset();
        // The controller lives as long as the process: each test gets a new one, as a new process would.
        Field manager = ServiceLocator.class.getDeclaredField("purchaseManager");
        Field listeners = ControllerRegistry.class.getDeclaredField("listeners");
        manager.setAccessible(true);
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).remove(manager.get(ServiceLocator.getInstance()));
        manager.set(ServiceLocator.getInstance(), null);
        ShadowBigFishNativeBridge.setProductIds(GEM, FULL);
        ShadowBigFishNativeBridge.setConsumables(GEM);
        // Analytics events outlive each test, so `seen` marks where this test's events begin.
        seen = OptionsProvider.getInstance().getEvents().size();
    }

    @After
    public void tearDown() {
        BillingClient.reset();
    }

    private void start(boolean bigFish, SkuDetails... store) {
        // Products must be in the store before the activity starts, so the startup query sees
        // them.
        for (SkuDetails details : store) BillingClient.addProduct(details);
        setBigFish(bigFish);
        activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        // Completes the price load after setup; the outside-bigfish_mode path has no such call.
        if (bigFish) BigFishNativeBridge.InAppPurchaseManager_InitPricesCompleted();
        idle();
    }

    private void setBigFish(boolean on) {
        // bigfish_mode is read from the app's manifest metadata, so this switches mode for the
        // next read.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData.putBoolean("bigfish_mode", on);
    }

    private static SkuDetails item(String id, String price) {
        return new SkuDetails(id, "Title", "About", price, "EUR", 4990000);
    }

    private static Purchase purchase(String id, int state) {
        return new Purchase("{\"productId\":\"" + id + "\",\"purchaseToken\":\"t\",\"purchaseTime\":1,\"purchaseState\":" + state + "}", "c2ln");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void runEntryOnly() {
        // Runs only the first posted task, so a test can act between the purchase entry and the
        // rest of the flow.
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    private static String lastCall() {
        List<String> calls = ShadowBigFishNativeBridge.getCalls();
        return calls.get(calls.size() - 1);
    }

    private List<String> newEvents() {
        List<String> all = OptionsProvider.getInstance().getEvents();
        // `seen` advances, so a second call returns only events logged since the first.
        List<String> result = all.subList(seen, all.size());
        seen = all.size();
        return result;
    }

    @Test
    public void startConnectsAndInitPricesConfirmsStoreIds() {
        start(true, item(GEM, "$1"));
        // FULL is listed but absent from the store, so only GEM is confirmed.
        assertEquals(List.of("nativeIAPHandlerOnInAppPurchaseManagerInited()", "nativeIAPHandlerGetAllIds()",
                "nativeIAPHandlerConfirmId(" + GEM + ")"), ShadowBigFishNativeBridge.getCalls());
    }

    @Test
    public void iapPropertiesAreTitleDescriptionAndPrice() {
        start(true, item(GEM, "?4.99"), item(FULL, "$9.99"));
        assertEquals("Title", BigFishNativeBridge.IAPHandler_GetIAPProperty(GEM, 1));
        assertEquals("About", BigFishNativeBridge.IAPHandler_GetIAPProperty(GEM, 2));
        // A store price "?4.99" comes back as the currency code, a space and the rest. "$9.99"
        // passes unchanged.
        assertEquals("EUR 4.99", BigFishNativeBridge.IAPHandler_GetIAPProperty(GEM, 3));
        assertEquals("$9.99", BigFishNativeBridge.IAPHandler_GetIAPProperty(FULL, 3));
    }

    @Test
    public void cancelledPurchaseShowsOverlayThenFails() {
        start(true, item(GEM, "$1"));
        BigFishNativeBridge.InAppPurchaseManager_PurchaseConsumableIAP(GEM);
        runEntryOnly();
        // After two posted tasks the overlay is up. With no purchase reported, the rest ends as
        // cancelled and hides it.
        runEntryOnly();
        assertTrue(activity.V().isShowing());
        idle();
        assertFalse(activity.V().isShowing());
        assertEquals(FAILED + ", )", lastCall());
        assertEquals(List.of("PURCHASE_FAILED_CANCELLED_gem {additionalErrorString=}"), newEvents());
    }

    @Test
    public void purchaseErrorsReachEngineAndAnalytics() {
        start(true);
        // The store is empty, so the product is not found.
        BigFishNativeBridge.InAppPurchaseManager_PurchaseConsumableIAP(GEM);
        idle();
        assertEquals(FAILED + "EVENT_PURCHASE_ERROR_PRODUCT_NOT_FOUND, )", lastCall());
        assertEquals("PURCHASE_FAILED_PRODUCT_NOT_FOUND {additionalErrorString=}", newEvents().get(0));

        BillingClient.addProduct(item(FULL, "$1"));
        BigFishNativeBridge.InAppPurchaseManager_PurchaseNonConsumableIAP(FULL);
        runEntryOnly();
        // A purchaseState of 1 for FULL ends in a validation error, and nothing is written to
        // "purchaseinfosaver".
        BillingClient.reportPurchase(purchase(FULL, 1));
        idle();
        assertEquals("nativeIAPHandlerOnPurchaseCallback(" + FULL + ", false, EVENT_PURCHASE_ERROR_VALIDATION, )", lastCall());
        assertEquals("PURCHASE_FAILED_VALIDATION_full {additionalErrorString=}", newEvents().get(0));
        assertTrue(ctx.getSharedPreferences("purchaseinfosaver", 0).getAll().isEmpty());

        // With no active network the purchase fails at the connection check, which the event
        // names.
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        BigFishNativeBridge.InAppPurchaseManager_PurchaseNonConsumableIAP(FULL);
        idle();
        assertEquals("PURCHASE_FAILED_CONNECTION_full {additionalErrorString=StartPurchase_CheckForInternetConnection}", newEvents().get(0));
    }

    @Test
    public void unsoldProductBeforeInitPricesFailsToEngine() {
        BillingClient.addProduct(item(GEM, "$1"));
        setBigFish(true);
        activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        // Asked for before prices are in. FULL is not sold, so once InitPricesCompleted runs it
        // fails as a connection error, not as product-not-found.
        BigFishNativeBridge.InAppPurchaseManager_PurchaseNonConsumableIAP(FULL);
        BigFishNativeBridge.InAppPurchaseManager_InitPricesCompleted();
        idle();
        assertEquals("nativeIAPHandlerOnPurchaseCallback(" + FULL + ", false, EVENT_PURCHASE_ERROR_CONNECTION, )", lastCall());
    }

    @Test
    public void restoreWithNothingOwned() {
        start(true, item(FULL, "$1"));
        // false reports RESTORE_EMPTY. The first true gives an empty failure, and a second true
        // does nothing: no engine call and no event.
        BigFishNativeBridge.RestorePurchases(false);
        idle();
        assertEquals(FAILED + "EVENT_PURCHASE_ERROR_RESTORE_EMPTY, )", lastCall());
        assertEquals("RESTORE_FAILED_RESTORE_EMPTY {additionalErrorString=QueryPurchases}", newEvents().get(0));
        BigFishNativeBridge.RestorePurchases(true);
        idle();
        assertEquals(FAILED + ", )", lastCall());
        int calls = ShadowBigFishNativeBridge.getCalls().size();
        BigFishNativeBridge.RestorePurchases(true);
        idle();
        assertEquals(calls, ShadowBigFishNativeBridge.getCalls().size());
        assertEquals(List.of(), newEvents());
    }

    @Test
    public void outsideBigFishRestoreRevokesAndUnlockBuysCeunlock() {
        start(false, item(UNLOCK, "$1"));
        ShadowBigFishNativeBridge.setPurchased(true);
        // Outside bigfish_mode, with the shadow set to purchased, "already purchased" ends in
        // ACTION_REVOKE_PURCHASE.
        BigFishNativeBridge.OnAlreadyPurchasedPressed();
        idle();
        assertEquals("nativeOnPurchaseFailed(ACTION_REVOKE_PURCHASE)", lastCall());
        BigFishNativeBridge.OnUnlockNowPressed();
        idle();
        assertEquals("nativeOnPurchaseFailed()", lastCall());
        // The cancel is the third event logged since setUp.
        assertEquals("PURCHASE_FAILED_CANCELLED {additionalErrorString=}", newEvents().get(2));

        // In bigfish_mode the unlock button does nothing: no engine call and no event.
        setBigFish(true);
        int calls = ShadowBigFishNativeBridge.getCalls().size();
        BigFishNativeBridge.OnUnlockNowPressed();
        idle();
        assertEquals(calls, ShadowBigFishNativeBridge.getCalls().size());
        assertEquals(List.of(), newEvents());
    }

    @Test
    public void onlyTheUnlockIsAcceptedAndPendingIsNotFulfilled() {
        start(false, item(UNLOCK, "$1"));
        BigFishNativeBridge.OnUnlockNowPressed();
        runEntryOnly();
        // Reported while only the entry task has run, so the controller is still waiting. Any id
        // but UNLOCK is refused.
        BillingClient.reportPurchase(purchase("com.ralverex.other", 1));
        assertEquals("nativeOnPurchaseFailed($Wrong purchase)", lastCall());
        idle();
        BigFishNativeBridge.OnUnlockNowPressed();
        runEntryOnly();
        BillingClient.reportPurchase(purchase(UNLOCK, 2));
        assertEquals("nativeOnPurchaseFailed(Purchase is pending)", lastCall());
        // Drops events so far, so only the next press is checked.
        newEvents();
        // Owned now: the store answers ITEM_ALREADY_OWNED and the purchase is restored (and fails).
        BigFishNativeBridge.OnUnlockNowPressed();
        idle();
        assertTrue(newEvents().get(0).startsWith("RESTORE_FAILED_NOINFO"));
    }

    @Test
    public void interruptedPurchaseIsReplayedOnceUntilHandled() {
        // Two interrupted records keyed by prefix: "a" for GEM and "b" for FULL, both in state 2.
        ctx.getSharedPreferences("purchaseinfosaver", 0).edit()
                .putString("a_sku", GEM).putLong("a_date", 5).putInt("a_state", 2)
                .putString("b_sku", FULL).putLong("b_date", 6).putInt("b_state", 2).commit();
        start(true);
        // This scene name is logged with the restore event below.
        BigFishNativeBridge.PlayField_SetCurrentSceneName("Shop");
        idle();
        // Handling "b" moves it to state 3, so only "a" is replayed.
        BigFishNativeBridge.Purchase_HandledInAppFromLuaSide("b", FULL);
        assertEquals(3, ctx.getSharedPreferences("purchaseinfosaver", 0).getInt("b_state", 0));
        BigFishNativeBridge.Purchase_SetTestMode(12);
        BigFishNativeBridge.Purchase_RestoreInterruptedPurchases();
        // Called twice, yet one success reaches the engine, because a record is replayed once.
        BigFishNativeBridge.Purchase_RestoreInterruptedPurchases();
        idle();
        List<String> calls = ShadowBigFishNativeBridge.getCalls();
        assertEquals("nativeIAPHandlerOnPurchaseCallback(" + GEM + ", true, EVENT_PURCHASE_COMPLETE, a)", lastCall());
        assertEquals(1, calls.stream().filter(c -> c.contains(", true, ")).count());
        assertEquals("RESTORE_COMPLETED_ON_STARTUP_gem {currentSceneName=Shop}", newEvents().get(0));
    }
}
