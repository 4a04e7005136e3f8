/*
 * Stand-in for Google Play Billing's Purchase (the real library can't be had here): a paid purchase made
 * by the stand-in BillingClient, with a generated order id and purchase token.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public final class Purchase {
    private final String orderId;
    private final List<String> products;
    private final long purchaseTime;
    private final String purchaseToken;
    private final AccountIdentifiers accountIdentifiers;

    Purchase(String productId, String obfuscatedAccountId) {
        Random random = new Random();
        this.orderId = String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000), random.nextInt(10000),
                random.nextInt(10000), random.nextInt(100000));
        this.products = Collections.singletonList(productId);
        this.purchaseTime = System.currentTimeMillis();
        this.purchaseToken = UUID.randomUUID().toString();
        this.accountIdentifiers = new AccountIdentifiers(obfuscatedAccountId);
    }

    public String getOrderId() {
        return orderId;
    }

    public List<String> getProducts() {
        return products;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Always PURCHASED in this stub, whereas the library can also report PENDING or
     * UNSPECIFIED_STATE.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    /**
     * Never null here, even without an account id, unlike the library, which gives null then.
     */
    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
    }
}
