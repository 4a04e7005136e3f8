/*
 * Stand-in for Google Play Billing's PurchasesResponseListener (the real library can't be had here): answers the unconsumed purchases.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
