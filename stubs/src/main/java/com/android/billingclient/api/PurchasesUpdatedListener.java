/*
 * Stand-in for Google Play Billing's PurchasesUpdatedListener (the real library can't be had here): told how each purchase flow ended.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
