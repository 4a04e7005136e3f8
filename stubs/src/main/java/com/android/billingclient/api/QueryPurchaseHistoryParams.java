/*
 * Stand-in for Google Play Billing's QueryPurchaseHistoryParams (the real library can't be had here): a query; the stand-in store sells one product type.
 */
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            return new QueryPurchaseHistoryParams();
        }
    }
}
