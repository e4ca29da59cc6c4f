/*
 * Connects the base controller to the Play Billing client that onCreate builds.
 * onBillingSetupFinished loads product details into skuDetailsById, and onQueryProductDetails
 * resumes whatever flow mode records, so requests made before details were cached continue there.
 * Purchases from onPurchasesUpdated or a purchase query pass through handlePurchase.
 * handlePurchase checks product, state and signature, records the purchase, and then consumes or
 * acknowledges it. completePurchase logs revenue and hands over to onPurchaseSucceeded. Errors at
 * any step go to reportPurchaseError, which ends the flow.
 */
package com.ralverex.bigfishreplacer;

import android.os.Bundle;

import billing.AcknowledgeParams;
import billing.BillingStateListener;
import billing.ConsumeParams;
import billing.PurchasesListener;
import billing.PurchasesQueryParams;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;

import util.Functions;
import util.PurchaseVerifier;
import util.Strings;

import logging.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

import analytics.OptionsProvider;

public class PurchaseController extends BasePurchaseController implements BillingStateListener, PurchasesListener {
    /**
     * Product details keyed by product id, filled by onQueryProductDetails. canStartPurchase,
     * beginPurchase, completePurchase and getLocalizedPrice read it, and in BigFish mode a
     * non-empty cache stops further detail queries.
     */
    private final HashMap<String, SkuDetails> skuDetailsById;
    private final Logger logger2;
    /**
     * Null until onCreate runs; only onDestroy checks it for null.
     */
    private BillingClient billingClient;

    public PurchaseController() {
        this.logger2 = Logger.getLogger("PurchaseController");
        this.skuDetailsById = new HashMap<>();
    }

    /**
     * Scales details.c() down by one million, so 1990000 gives 1.99.
     */
    private double getPriceAmount(SkuDetails details) {
        return (double) details.c() * 1.0D / 1000000.0D;
    }

    /**
     * Uses only the first entry of purchase.f(), so a purchase that lists several products is
     * handled as its first.
     */
    private String getPurchaseSku(Purchase purchase) {
        return purchase.f().get(0);
    }

    /**
     * Each check ends the flow through reportPurchaseError. Outside BigFish mode the sku must
     * equal the unlock id. purchase.b() must be 1, and 2 also logs a warning. PurchaseVerifier
     * must accept the purchase against the app's public key. The purchase is recorded before any
     * consume or acknowledge, so the record is kept if those fail.
     */
    private void handlePurchase(Purchase purchase, int responseCode, boolean isRestored) {
        String sku = getPurchaseSku(purchase);
        if (!FriendsApplication.isBigFishMode() && !sku.equals(getPurchaseProductId())) {
            reportPurchaseError("$Wrong purchase", 0, "HandlePurchase", sku);
            return;
        }

        if (purchase.b() != 1) {
            if (purchase.b() == 2) {
                logger2.warn("HandlePurchase PENDING");
            }

            reportPurchaseError("Purchase is pending", 0, "", sku);
            return;
        }

        if (!PurchaseVerifier.verify(purchase, FriendsApplication.getInstance().getPublicKey())) {
            reportPurchaseError("EVENT_PURCHASE_ERROR_VALIDATION", 0, "", sku);
            return;
        }

        eventReporter.recordPurchase(purchase.d(), sku, new Date(purchase.c()));
        logger2.info(String.format("HandlePurchase begin: %s, isRestored = %s", sku, isRestored ? "1" : "0"));
        // Test mode 11 stops here: the purchase stays recorded but is neither consumed,
        // acknowledged nor completed.
        if (status == valueEleven) {
            return;
        }

        processPurchase(purchase.d(), sku, responseCode, isRestored, purchase);
    }

    private void processPurchase(final String purchaseToken, final String sku, final int responseCode, final boolean isRestored, final Purchase purchase) {
        // Both paths share afterConsumeOrAck, which carries the purchase context into
        // onConsumeOrAckResult. Outside BigFish mode every purchase is acknowledged.
        final Functions.BiCallback<BillingResult, String> afterConsumeOrAck = (result, error) -> this.onConsumeOrAckResult(purchaseToken, sku, responseCode, isRestored, result, error);
        Runnable acknowledgeThenComplete = () -> this.acknowledgeThenComplete(purchase, purchaseToken, afterConsumeOrAck, sku, responseCode, isRestored);
        Runnable consumeThenComplete = () -> this.consumePurchase(purchaseToken, afterConsumeOrAck);
        // Consumable products are consumed, all others are acknowledged.
        if (FriendsApplication.isBigFishMode()) {
            if (BigFishNativeBridge.isIapIdConsumable(sku)) {
                consumeThenComplete.run();
            } else {
                acknowledgeThenComplete.run();
            }
        } else {
            acknowledgeThenComplete.run();
        }
    }

    /**
     * Returns at once when billingClient.d() is true. Otherwise it shows the indicator if a
     * purchase or user restore is under way, and passes this controller to billingClient.i.
     */
    private void startBillingConnection() {
        if (billingClient.d()) {
            return;
        }
        setPurchasing(true);
        billingClient.i(this);
    }

    /**
     * Skipped while billingClient.d() is false. In BigFish mode it also waits for markReady and
     * runs only while the cache is empty; outside that mode every call queries again. The ids from
     * getProductIds are requested as type inapp, and the reply goes to onQueryProductDetails.
     */
    private void queryProductDetails() {
        if (!billingClient.d()) {
            return;
        }

        if (FriendsApplication.isBigFishMode()) {
            if (!ready) {
                return;
            }

            if (!this.skuDetailsById.isEmpty()) {
                return;
            }
        }

        List<String> productIds = getProductIds();
        if (productIds.isEmpty()) {
            return;
        }

        setPurchasing(true);
        SkuDetailsParams.Builder params = SkuDetailsParams.c();
        params.b(productIds).c("inapp");
        billingClient.h(params.a(), (result, details) -> this.onQueryProductDetails(result, details));
    }

    private void onConsumeOrAckResult(String purchaseToken, String sku, int responseCode, boolean isRestored, BillingResult billingClientResult, String errorMessage) {
        // A nonzero result ends the flow with that code and the caller's error text. Outside
        // BigFish mode a failed purchase with code 6 is logged as EVENT_PURCHASE_FAILED_CODE_6.
        if (billingClientResult.b() != 0) {
            reportPurchaseError(errorMessage, billingClientResult.b(), "", sku);
            return;
        } else {
            // On success the stored token moves to state 2, which the interrupted-purchase replay
            // picks up. A failed consume or acknowledge leaves it in state 0.
            eventReporter.markPendingFulfill(purchaseToken);
        }

        // When the status is 12, the token is already marked pending but completion is skipped.
        if (status == valueTwelve) {
            return;
        }

        // This class overrides afterFulfillPurchase to call completePurchase.
        afterFulfillPurchase(purchaseToken, sku, responseCode, isRestored);
    }

    /**
     * Passes on the acknowledge outcome with fixed error text, which reportPurchaseError uses when
     * the result is nonzero.
     */
    private static void notifyAckResult(Functions.BiCallback afterAck, BillingResult ackResult) {
        afterAck.apply(ackResult, "$Error while acknowledging purchase");
    }

    /**
     * When purchase.g() is true, no acknowledge request is sent. The purchase goes straight to
     * completePurchase and skips markPendingFulfill and the test-mode 12 check.
     */
    private void acknowledgeThenComplete(Purchase purchase, final String purchaseToken, final Functions.BiCallback afterAck, String sku, int responseCode, boolean isRestored) {
        if (!purchase.g()) {
            AcknowledgeParams params = AcknowledgeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            billingClient.a(params, ackResult -> notifyAckResult(afterAck, ackResult));
        } else {
            completePurchase(purchaseToken, sku, responseCode, isRestored);
        }
    }

    /**
     * Passes on the consume outcome together with the consume error text.
     */
    private static void notifyConsumeResult(Functions.BiCallback afterConsume, BillingResult consumeResult, String purchaseToken) {
        afterConsume.apply(consumeResult, "$Error while consuming purchase");
    }

    /**
     * Consumes with the purchase's own token; the callback result flows through afterConsume to
     * onConsumeOrAckResult.
     */
    private void consumePurchase(final String purchaseToken, final Functions.BiCallback afterConsume) {
        ConsumeParams params =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.b(params, (consumeResult, newPurchaseToken) -> notifyConsumeResult(afterConsume, consumeResult, newPurchaseToken));
    }

    /**
     * Handles every returned purchase. In BigFish mode consumables are treated as new purchases
     * and other products as restores; outside that mode all are restores. A failed or empty query
     * reports an empty-restore error. Outside BigFish mode it also sends ACTION_REVOKE_PURCHASE
     * when the native side still counts the product as purchased.
     */
    private void onQueryPurchases(BillingResult queryResult, List purchases) {
        List<Purchase> purchaseList = purchases;
        boolean hasProduct = false;
        if (queryResult.b() == 0 && purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                boolean restore = FriendsApplication.isBigFishMode() ? !BigFishNativeBridge.isIapIdConsumable(this.getPurchaseSku(purchase)) : true;
                handlePurchase(purchase, queryResult.b(), restore);
                hasProduct = true;
            }
        }

        if (!hasProduct) {
            reportPurchaseError("EVENT_PURCHASE_ERROR_RESTORE_EMPTY", 0, "QueryPurchases", "");
            if (!FriendsApplication.isBigFishMode() && BigFishNativeBridge.nativeIsPurchased()) {
                BigFishNativeBridge.notifyPurchaseFailed("ACTION_REVOKE_PURCHASE");
            }
        }
    }

    /**
     * Caches each returned entry and, in BigFish mode, confirms its id to the native bridge. It
     * then resumes the flow waiting in mode: a pending purchase calls beginPurchase with
     * productId, and a restore reruns restorePurchases, which proceeds if its product is now
     * cached. Mode None resumes nothing. An empty success reports product-not-found; any other
     * result reports a connection error with its code.
     */
    private void onQueryProductDetails(BillingResult result, List purchases) {
        if (result.b() == 0 && !purchases.isEmpty()) {
            for (SkuDetails details : (List<SkuDetails>) purchases) {
                String sku = details.e();
                this.skuDetailsById.put(sku, details);
                if (FriendsApplication.isBigFishMode()) {
                    BigFishNativeBridge.confirmIapId(sku);
                }
            }
            PurchaseMode purchaseMode = mode;
            if (purchaseMode == PurchaseMode.RestoreAfterInit) {
                restorePurchases(false);
            } else if (purchaseMode == PurchaseMode.PurchaseProductId) {
                beginPurchase(productId);
            } else if (purchaseMode == PurchaseMode.Restore) {
                restorePurchases(true);
            }
        } else if (result.b() == 0 && purchases.isEmpty()) {
            reportPurchaseError("EVENT_PURCHASE_ERROR_PRODUCT_NOT_FOUND", result.b(), "", "");
        } else {
            reportPurchaseError("EVENT_PURCHASE_ERROR_CONNECTION", result.b(), "", "");
        }
    }

    @Override
    protected void queryPurchases() {
        // Requests inapp purchases; the reply goes to onQueryPurchases.
        PurchasesQueryParams params = PurchasesQueryParams.newBuilder()
                .setProductType("inapp")
                .build();
        billingClient.g(params, (queryResult, purchases) -> this.onQueryPurchases(queryResult, purchases));
    }

    @Override
    public void markReady() {
        super.markReady();
        queryProductDetails();
    }

    @Override
    protected boolean canStartPurchase(String product) {
        super.canStartPurchase(product);
        if (!billingClient.d()) {
            startBillingConnection();
            return false;
        }

        SkuDetails productDetails = skuDetailsById.get(product);
        if (productDetails == null) {
            queryProductDetails();
            return false;
        }
        return true;
    }

    @Override
    protected void beginPurchase(String product) {
        setPurchasing(true);
        SkuDetails productDetails = skuDetailsById.get(product);
        Cocos2dxActivity activity = Cocos2dxActivity.S();
        BillingFlowParams billingFlowParams =
                BillingFlowParams.a().b(productDetails).a();
        int responseCode = billingClient.e(activity, billingFlowParams).b();
        boolean success = responseCode == 0;
        if (!success) {
            logger2.warn("beginPurchase failed");
            reportPurchaseError("EVENT_PURCHASE_ERROR_CONNECTION", responseCode, "", product);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingClient = BillingClient.f(FriendsApplication.getAppContext()).b().c(this).a();
        mode = PurchaseMode.RestoreAfterInit;
        if (FriendsApplication.isBigFishMode()) {
            mode = PurchaseMode.None;
        }
        startBillingConnection();
        initNativeBridge();
    }

    /**
     * The response code is a billing response code, and 0 means success. Revenue is logged only
     * when the details are cached.
     */
    protected void completePurchase(String purchaseToken, String sku, int responseCode, boolean isRestore) {
        // A nonzero code still reaches onPurchaseSucceeded with success false. A purchase
        // delivered with code 7 therefore skips revenue and completion events, but the native side
        // is still notified.
        boolean success = responseCode == 0;

        if (success) {
            SkuDetails details = skuDetailsById.get(sku);
            if (details != null) {
                String currencyCode = details.d();
                double amount = getPriceAmount(details);
                OptionsProvider.getInstance().logPurchase(sku, currencyCode, amount);
            }
        }

        super.onPurchaseSucceeded(purchaseToken, sku, success, isRestore);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        final List<Purchase> purchaseList = purchases;
        String sku = purchaseList != null && purchaseList.size() > 0 ? getPurchaseSku(purchaseList.get(0)) : "";

        if (result.b() == 0 && purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                handlePurchase(purchase, result.b(), false);
            }
        } else if (result.b() == 7 && purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                handlePurchase(purchase, result.b(), true);
            }
        } else if (result.b() == 1) {
            reportPurchaseError("", result.b(), "", sku);
        } else if (result.b() == -1) {
            reportPurchaseError("EVENT_PURCHASE_ERROR_CONNECTION", result.b(), "", sku);
        } else if (result.b() == 7) {
            mode = PurchaseMode.Restore;
            queryPurchases();
        } else {
            reportPurchaseError("", result.b(), "", sku);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (result.b() == 0) {
            logger2.info("OnBillingInitializeSucceeded");
            queryProductDetails();
        } else if (result.b() == 3) {
            logger2.warn("OnBillingInitializeFailed: " + result.a());
            reportPurchaseError("EVENT_PURCHASE_ERROR_NOT_ALLOWED", result.b(), "", "");
        } else {
            logger2.warn("OnBillingInitializeFailed: " + result.a());
            reportPurchaseError("EVENT_PURCHASE_ERROR_CONNECTION", result.b(), "", "");
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        logger2.info("onBillingServiceDisconnected");
        reportPurchaseError("EVENT_PURCHASE_ERROR_CONNECTION", 0, "onBillingServiceDisconnected", "");
    }

    @Override
    public void afterFulfillPurchase(String purchaseToken, String sku, int responseCode, boolean isRestore) {
        super.afterFulfillPurchase(purchaseToken, sku, responseCode, isRestore);
        completePurchase(purchaseToken, sku, responseCode, isRestore);
    }

    @Override
    public String getLocalizedPrice(String productId, int type) {
        String result = "";
        SkuDetails details = skuDetailsById.get(productId);
        if (details == null) {
            return result;
        }

        if (type == propertyTitle) {
            result = details.f();
        } else if (type == propertyDescription) {
            result = details.a();
        } else if (type == propertyPrice) {
            String priceString = details.b().replace('\u00A0', ' ');
            boolean isValid = Strings.isValid(priceString);
            boolean containsQuestionMark = priceString.contains("?");
            // Fall back to a price built from the currency code and the amount.
            if (!isValid || containsQuestionMark) {
                String currencyCode = details.d();
                double amount = getPriceAmount(details);
                String priceStub = String.format(Locale.US, "%s %.2f", currencyCode, (float) amount);
                priceStub = priceStub.replace('\u00A0', ' ');
                Strings.isValid(priceStub);
                priceString = priceStub;
            }
            result = Strings.normalize(priceString);
        }

        return result;
    }

    @Override
    protected boolean isUserCancelled(int status) {
        return status == 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // billingClient is null when onCreate never ran.
        if (billingClient == null) {
            return;
        }

        billingClient.c();
    }
}
