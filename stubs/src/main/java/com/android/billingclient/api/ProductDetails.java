/*
 * Stand-in for Google Play Billing's ProductDetails (the real library can't be had here): the
 * details the stand-in store gives for any product id asked. It has no price list, so the price is
 * the number the id ends with ("gem_120" costs 120, an id without one costs 0), in the default
 * locale's currency.
 */
package com.android.billingclient.api;

import java.text.NumberFormat;

public final class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId) {
        this.productId = productId;
        int i = productId.length();
        while (i > 0 && Character.isDigit(productId.charAt(i - 1))) {
            i--;
        }
        long price = i < productId.length() ? Long.parseLong(productId.substring(i)) : 0;
        this.offer = new OneTimePurchaseOfferDetails(price);
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return productId;
    }

    public String getDescription() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long price;
        private final NumberFormat format = NumberFormat.getCurrencyInstance();

        OneTimePurchaseOfferDetails(long price) {
            this.price = price;
        }

        public String getFormattedPrice() {
            return format.format(price);
        }

        public long getPriceAmountMicros() {
            return price * 1000000L;
        }

        public String getPriceCurrencyCode() {
            return format.getCurrency().getCurrencyCode();
        }
    }
}
