// Stand-in for Play Billing's SkuDetails: one product of the store's catalog, given by the run.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String title;
    private final String description;
    private final String price;
    private final String currencyCode;
    private final long priceAmountMicros;

    /**
     * Takes fields; Play Billing's SkuDetails is built from the store's JSON.
     */
    public SkuDetails(String sku, String title, String description, String price, String currencyCode, long priceAmountMicros) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
        this.currencyCode = currencyCode;
        this.priceAmountMicros = priceAmountMicros;
    }

    /** Description. */
    public String a() {
        return description;
    }

    /** Formatted price, e.g. "$4.99". */
    public String b() {
        return price;
    }

    /** Price in micro-units (4990000 is 4.99). */
    public long c() {
        return priceAmountMicros;
    }

    /** ISO currency code. */
    public String d() {
        return currencyCode;
    }

    /** Product id. */
    public String e() {
        return sku;
    }

    /** Title. */
    public String f() {
        return title;
    }
}
