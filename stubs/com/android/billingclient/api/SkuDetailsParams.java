// Stand-in for Play Billing's SkuDetailsParams: the product ids and type whose details are asked for.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
    final List<String> skus;
    final String type;

    private SkuDetailsParams(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static Builder c() {
        return new Builder();
    }

    public static final class Builder {
        private List<String> skus = new ArrayList<>();
        private String type;

        /** Builds the params. */
        public SkuDetailsParams a() {
            return new SkuDetailsParams(skus, type);
        }

        /** Sets the product ids. */
        public Builder b(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        /** Sets the product type ("inapp"). */
        public Builder c(String type) {
            this.type = type;
            return this;
        }
    }
}
