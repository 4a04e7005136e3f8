/*
 * Stand-in for Google Play Billing's BillingClient (the real library can't be had here): a billing
 * service that answers unpaid. The connection succeeds at once; product details come back for
 * every product id asked (see ProductDetails); a purchase flow ends at once with USER_CANCELED,
 * so purchase history and unconsumed purchases stay empty. Only test code sets paidForTesting:
 * then a purchase flow ends paid, the purchase is kept (unconsumed until consumeAsync, and in the
 * history) and reported through the PurchasesUpdatedListener. Listeners are called before the
 * method returns. The purchases are the service's, shared by every client.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {

    /**
     * Set by test code only: purchase flows then end paid.
     */
    public static volatile boolean paidForTesting = false;

    private static final List<Purchase> unconsumed = Collections.synchronizedList(new ArrayList<Purchase>());
    private static final List<Purchase> history = Collections.synchronizedList(new ArrayList<Purchase>());

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId));
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        if (paidForTesting) {
            Purchase purchase = new Purchase(productId, params.obfuscatedAccountId);
            unconsumed.add(purchase);
            history.add(purchase);
            System.out.println("BillingClient purchase paid " + productId + " " + purchase.getOrderId());
            listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        } else {
            System.out.println("BillingClient purchase not paid " + productId);
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "purchase not paid"), null);
        }
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        if (unconsumed.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken))) {
            responseListener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.purchaseToken);
            return;
        }
        responseListener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "not owned"), params.purchaseToken);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), new ArrayList<>(unconsumed));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : new ArrayList<>(history)) {
            records.add(new PurchaseHistoryRecord(purchase));
        }
        responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), records);
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }
}
