// Stand-in for Play Billing's QueryPurchasesParams: the product type whose purchases are asked for.
package billing;

/**
 * Unlike Play Billing, whose build throws, build here accepts an unset product type.
 */
public final class PurchasesQueryParams {
    private final String productType;

    private PurchasesQueryParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductType() {
        return productType;
    }

    public static final class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public PurchasesQueryParams build() {
            return new PurchasesQueryParams(productType);
        }
    }
}
