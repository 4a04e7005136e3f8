/*
 * Stand-in for Google Play Billing's BillingClientStateListener (the real library can't be had here): told when the connection to the stand-in billing service is set up.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
