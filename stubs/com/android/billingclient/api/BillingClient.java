// Stand-in for Play Billing's BillingClient: an in-memory store where the user pays for nothing.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import billing.AcknowledgeListener;
import billing.AcknowledgeParams;
import billing.BillingStateListener;
import billing.ConsumeListener;
import billing.ConsumeParams;
import billing.PurchasesListener;
import billing.PurchasesQueryListener;
import billing.PurchasesQueryParams;
import billing.SkuDetailsListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Connection, queries, acknowledge and consume answer at once. A purchase flow is answered on the
 * main looper: USER_CANCELED (ITEM_ALREADY_OWNED for an owned product) with nothing bought, unless
 * the run reports a purchase of that product first. The catalog is empty until the run adds to it.
 */
public final class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private static final Map<String, SkuDetails> catalog = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<BillingClient> connected = new ArrayList<>();

    private final PurchasesListener listener;
    private boolean ready;
    private int flowId;
    private String flowSku;

    private BillingClient(PurchasesListener listener) {
        this.listener = listener;
    }

    /** For runs: puts a product in the store's catalog. */
    public static void addProduct(SkuDetails details) {
        catalog.put(details.e(), details);
    }

    /**
     * For runs: the user owns this purchase from now on; every connected client's listener gets it
     * with OK, and an open flow for its product ends with it.
     */
    public static void reportPurchase(Purchase purchase) {
        owned.add(purchase);
        for (BillingClient client : new ArrayList<>(connected)) {
            if (purchase.f().contains(client.flowSku)) {
                client.flowSku = null;
            }
            client.listener.onPurchasesUpdated(result(OK), Collections.singletonList(purchase));
        }
    }

    /** For runs: an empty catalog, nothing owned, no client connected. */
    public static void reset() {
        catalog.clear();
        owned.clear();
        connected.clear();
    }

    public static Builder f(Context context) {
        return new Builder();
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == OK ? "" : "Response code " + code);
    }

    private static Purchase findOwned(String token) {
        for (Purchase purchase : owned) {
            if (purchase.d().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private static boolean isOwned(String sku) {
        for (Purchase purchase : owned) {
            if (purchase.f().contains(sku)) {
                return true;
            }
        }
        return false;
    }

    /** Acknowledges a purchase. */
    public void a(AcknowledgeParams params, AcknowledgeListener ackListener) {
        Purchase purchase = findOwned(params.getPurchaseToken());
        if (ready && purchase != null) {
            purchase.acknowledge();
        }
        ackListener.onAcknowledgePurchaseResponse(result(!ready ? SERVICE_DISCONNECTED : purchase == null ? ITEM_NOT_OWNED : OK));
    }

    /** Consumes a purchase: it is owned no more. */
    public void b(ConsumeParams params, ConsumeListener consumeListener) {
        Purchase purchase = findOwned(params.getPurchaseToken());
        if (ready && purchase != null) {
            owned.remove(purchase);
        }
        consumeListener.onConsumeResponse(result(!ready ? SERVICE_DISCONNECTED : purchase == null ? ITEM_NOT_OWNED : OK), params.getPurchaseToken());
    }

    /** Ends the connection. */
    public void c() {
        ready = false;
        flowSku = null;
        connected.remove(this);
    }

    /** Whether the connection is up. */
    public boolean d() {
        return ready;
    }

    /** Launches a purchase flow; the response code says whether it opened. */
    public BillingResult e(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(SERVICE_DISCONNECTED);
        }
        if (params.skuDetails == null || !catalog.containsKey(params.skuDetails.e())) {
            return result(ITEM_UNAVAILABLE);
        }
        final String sku = params.skuDetails.e();
        final int id = ++flowId;
        flowSku = sku;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (id != flowId || !sku.equals(flowSku)) {
                return;
            }
            flowSku = null;
            listener.onPurchasesUpdated(result(isOwned(sku) ? ITEM_ALREADY_OWNED : USER_CANCELED), null);
        });
        return result(OK);
    }

    /** Queries the purchases the user owns. */
    public void g(PurchasesQueryParams params, PurchasesQueryListener queryListener) {
        List<Purchase> found = new ArrayList<>();
        // Only "inapp" is served: for any other type this stub answers OK with an empty list,
        // whereas Play Billing returns subscriptions for "subs".
        if (ready && "inapp".equals(params.getProductType())) {
            found.addAll(owned);
        }
        queryListener.onQueryPurchasesResponse(result(ready ? OK : SERVICE_DISCONNECTED), found);
    }

    /** Queries the catalog's details of the asked product ids. */
    public void h(SkuDetailsParams params, SkuDetailsListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = catalog.get(sku);
            if (ready && "inapp".equals(params.type) && details != null) {
                found.add(details);
            }
        }
        detailsListener.onSkuDetailsResponse(result(ready ? OK : SERVICE_DISCONNECTED), found);
    }

    /** Starts the connection; setup succeeds. */
    public void i(BillingStateListener stateListener) {
        // Never calls onBillingServiceDisconnected; only c() drops the connection, whereas Play
        // Billing's service can disconnect on its own.
        ready = true;
        if (!connected.contains(this)) {
            connected.add(this);
        }
        stateListener.onBillingSetupFinished(result(OK));
    }

    public static final class Builder {
        private boolean pendingPurchases;
        private PurchasesListener listener;

        /** Builds the client. */
        public BillingClient a() {
            if (listener == null || !pendingPurchases) {
                throw new IllegalArgumentException("A purchases listener and pending purchases are required");
            }
            return new BillingClient(listener);
        }

        /** Enables pending purchases. */
        public Builder b() {
            pendingPurchases = true;
            return this;
        }

        /** Sets the listener of purchase updates. */
        public Builder c(PurchasesListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
