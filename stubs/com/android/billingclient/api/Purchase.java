// Stand-in for Play Billing's Purchase: read from the purchase JSON the store signed.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * The JSON holds "productId", "purchaseToken", "purchaseTime" (ms), "purchaseState" (1 purchased,
 * 2 pending) and "acknowledged".
 */
public final class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    private boolean acknowledged;

    public Purchase(String originalJson, String signature) {
        try {
            this.json = new JSONObject(originalJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Purchase JSON: " + e.getMessage(), e);
        }
        this.originalJson = originalJson;
        this.signature = signature;
        this.acknowledged = json.optBoolean("acknowledged");
    }

    /** The original JSON as the store sent it, which the signature covers. */
    public String a() {
        return originalJson;
    }

    /** The store's Base64 signature of the original JSON. */
    public String e() {
        return signature;
    }

    /** Purchase state. */
    public int b() {
        // Raw JSON value, 0 when absent; Play Billing maps raw 4 to pending, else purchased.
        return json.optInt("purchaseState");
    }

    /** Purchase time in ms. */
    public long c() {
        return json.optLong("purchaseTime");
    }

    /** Purchase token. */
    public String d() {
        return json.optString("purchaseToken");
    }

    /** Product ids. */
    public List<String> f() {
        return Collections.singletonList(json.optString("productId"));
    }

    /** Acknowledged. */
    public boolean g() {
        return acknowledged;
    }

    void acknowledge() {
        acknowledged = true;
    }
}
