/*
 * Pays through Google Play Billing and answers through SdkClient's callback. Every call first
 * makes sure the billing client is connected; setting up the connection sets initPaySuccess and
 * reports the unconsumed purchases (missed orders, consumed once reported) with onQueryMissOrder.
 * pay buys one product for the game's order: the order id travels with the purchase as its
 * obfuscated account id. A paid purchase is consumed, then reported as Success with the purchase
 * info as message; every pay result is recorded with GspDcAgent.dcPayemnt. productInfos are JSON
 * array strings.
 */
package com.misarel.hei.pay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.utils.PropertiesUtils;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.android.helper.HeSDKEventHelper;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.common.SdkClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state here is static, so the class is one shared billing session for the process. A second
 * pay call before the first one ends overwrites payOrderId and payExtend, and later answers use
 * the newer values.
 */
public class PayAdapterGooglePlay {
    private static final String TAG = "[PayAdapterGooglePlay] ";
    private static final String PAY_TYPE = "googleplay";
    /**
     * Every billing response code in this class is compared against this value, so a result counts
     * as success only when its code equals OK.
     */
    private static final int OK = BillingClient.BillingResponseCode.OK;

    /**
     * True once the billing connection is set up.
     */
    public static boolean initPaySuccess = false;

    /**
     * This field stays null until the first connect call. It is then built once and reused.
     * queryProducts and consume use it directly, so they may only run inside a connect callback.
     */
    private static BillingClient billingClient;
    /**
     * The activity of the latest call, for the first payment event.
     */
    private static Activity activity;
    /**
     * The order and extend of the latest pay call, handed back with its result.
     */
    private static String payOrderId;
    /**
     * Every payResult answer sends this value, even when the order id comes from the purchase
     * itself rather than from payOrderId.
     */
    private static String payExtend;

    /**
     * Nothing is queued behind the connection. Its only visible effect is that a successful setup
     * reports missed orders.
     */
    public static void startConnection(Activity activity) {
        connect(activity, null);
    }

    /**
     * Connects unless connected, then runs next (after a failed connection too: its request then
     * answers SERVICE_DISCONNECTED).
     */
    private static void connect(Activity activity, final Runnable next) {
        // This field is overwritten on every call. The later first_payment event uses whichever
        // activity arrived last.
        PayAdapterGooglePlay.activity = activity;
        // The client is built from the application context, so it does not hold the first
        // activity. Its purchase listener is set only here, once.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener(PayAdapterGooglePlay::onPurchasesUpdated)
                    .enablePendingPurchases()
                    .build();
        }
        // An already connected client runs next at once on the caller's thread. queryMissOrder
        // does not run again, so missed orders are reported only after a fresh setup.
        if (billingClient.isReady()) {
            if (next != null) {
                next.run();
            }
            return;
        }
        // Connecting is asynchronous. next waits for onBillingSetupFinished and runs whether setup
        // succeeded or not.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                HeLog.d(TAG + "onBillingSetupFinished " + billingResult.getResponseCode());
                initPaySuccess = billingResult.getResponseCode() == OK;
                if (initPaySuccess) {
                    // queryMissOrder only starts an asynchronous query, so its onQueryMissOrder
                    // answer may arrive before or after the results of next.
                    queryMissOrder();
                }
                if (next != null) {
                    next.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                HeLog.d(TAG + "onBillingServiceDisconnected");
                // next is not run on a disconnect. isReady then turns false, so the next call
                // through connect starts a new connection.
                initPaySuccess = false;
            }
        });
    }

    private static void queryMissOrder() {
        // Only in-app (INAPP) purchases are asked for. Each one listed is reported first and
        // consumed afterwards.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, purchases) -> {
                    JSONArray infos = new JSONArray();
                    for (Purchase purchase : purchases) {
                        infos.put(purchaseInfo(purchase));
                    }
                    // An empty purchase list is reported as the string "[]". The state comes from
                    // the billing result alone.
                    SdkClient.getCallback().onQueryMissOrder(states(billingResult), infos.toString());
                    for (Purchase purchase : purchases) {
                        // Each purchase is consumed whatever the query's result code was. A
                        // consume failure is only logged, never reported to the callback.
                        consume(purchase, (result, token) -> HeLog.d(TAG + "missed order consumed " + result.getResponseCode()));
                    }
                });
    }

    public static void pay(final Activity activity, final String productId, final String orderId, final String extend) {
        HeLog.d(TAG + "pay " + productId + " orderId " + orderId);
        // Both values are stored before connecting, so a failure at any later step can still be
        // answered with them.
        payOrderId = orderId;
        payExtend = extend;
        connect(activity, () -> queryProducts(Collections.singletonList(productId), (billingResult, details) -> {
            // An unknown product id comes back with code OK and an empty list. It is then reported
            // as Failed with error code OK and the message "no product <id> …", at step "query".
            if (billingResult.getResponseCode() != OK || details.isEmpty()) {
                payResult(ResultCode.Failed, billingResult.getResponseCode(), orderId,
                        "no product " + productId + " " + billingResult.getDebugMessage(), "query");
                return;
            }
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(
                            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details.get(0)).build()))
                    .setObfuscatedAccountId(orderId)
                    .build();
            // This result only says whether the purchase screen could start. How the purchase ends
            // arrives later in onPurchasesUpdated.
            BillingResult launchResult = billingClient.launchBillingFlow(activity, params);
            if (launchResult.getResponseCode() != OK) {
                payResult(ResultCode.Failed, launchResult.getResponseCode(), orderId, launchResult.getDebugMessage(), "launch");
            }
        }));
    }

    /**
     * How a purchase flow ended: a paid purchase is consumed and then reported; anything else is
     * reported as failed for the order of the latest pay call.
     */
    private static void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancel or error carries no purchase, so the order id falls back to the one from the
        // latest pay call.
        if (billingResult.getResponseCode() != OK || purchases == null) {
            payResult(ResultCode.Failed, billingResult.getResponseCode(), payOrderId, billingResult.getDebugMessage(), "purchase");
            return;
        }
        for (final Purchase purchase : purchases) {
            // The order id is taken from the purchase, not from payOrderId. A purchase started by
            // an earlier pay call is therefore reported under its own order.
            final String orderId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            // A purchase that is not yet paid (for example a pending one) is reported as Failed
            // with code OK. It is not consumed here.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                payResult(ResultCode.Failed, OK, orderId, "purchase not paid yet", "purchase");
                continue;
            }
            consume(purchase, (result, token) -> {
                if (result.getResponseCode() == OK) {
                    payResult(ResultCode.Success, OK, orderId, purchaseInfo(purchase).toString(), "consume");
                    // This event fires after every successful consume, not only the first, and
                    // uses the activity from the most recent call.
                    HeSDKEventHelper.getInstance().onPaymentEvent(activity, "first_payment");
                } else {
                    payResult(ResultCode.Failed, result.getResponseCode(), orderId, result.getDebugMessage(), "consume");
                }
            });
        }
    }

    public static void queryPurchaseHistory(Activity activity) {
        // The history query is only made once connect hands control back. With a failed connection
        // it answers with a failure state.
        connect(activity, () -> billingClient.queryPurchaseHistoryAsync(
                QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, records) -> {
                    JSONArray infos = new JSONArray();
                    // A null record list still produces the answer "[]".
                    if (records != null) {
                        for (PurchaseHistoryRecord record : records) {
                            JSONObject info = new JSONObject();
                            try {
                                // Only the first product of each record is recorded.
                                info.put("productId", record.getProducts().get(0));
                                info.put("purchaseToken", record.getPurchaseToken());
                                info.put("purchaseTime", record.getPurchaseTime());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            infos.put(info);
                        }
                    }
                    SdkClient.getCallback().onQueryPurchaseHistory(states(billingResult), infos.toString());
                }));
    }

    /**
     * The details of the products in the config key google_product_ids (comma separated).
     */
    public static void queryAllProducts(Activity activity) {
        List<String> productIds = new ArrayList<>();
        // The ids are comma separated and trimmed, with blanks dropped. For example, "gem_1,
        // gem_2,,gem_3" becomes [gem_1, gem_2, gem_3].
        for (String id : PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "google_product_ids").split(",")) {
            if (!id.trim().isEmpty()) {
                productIds.add(id.trim());
            }
        }
        // When no ids are configured, the answer is Failed with "[]" and no connection is
        // attempted.
        if (productIds.isEmpty()) {
            HeLog.e(TAG + "google_product_ids not configured");
            SdkClient.getCallback().onQueryAllProducts(ResultCode.Failed, "[]");
            return;
        }
        connect(activity, () -> queryProducts(productIds, (billingResult, details) -> {
            JSONArray infos = new JSONArray();
            for (ProductDetails detail : details) {
                ProductDetails.OneTimePurchaseOfferDetails offer = detail.getOneTimePurchaseOfferDetails();
                JSONObject info = new JSONObject();
                try {
                    info.put("productId", detail.getProductId());
                    info.put("title", detail.getTitle());
                    info.put("description", detail.getDescription());
                    info.put("price", offer.getFormattedPrice());
                    // The price is in micros, millionths of the currency unit. For example, 990000
                    // means 0.99.
                    info.put("priceAmountMicros", offer.getPriceAmountMicros());
                    info.put("currency", offer.getPriceCurrencyCode());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                infos.put(info);
            }
            // The state follows the billing result. The details listed are whatever the query
            // returned, so ids that are not found are simply missing from the list.
            SdkClient.getCallback().onQueryAllProducts(states(billingResult), infos.toString());
        }));
    }

    private static void queryProducts(List<String> productIds, ProductDetailsResponseListener listener) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            // Every id is queried as a one-time in-app product.
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        // The listener gets the product details asynchronously, on the billing client's callback.
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener);
    }

    private static void consume(Purchase purchase, ConsumeResponseListener listener) {
        // Consuming by purchase token makes the same product purchasable again. The result reaches
        // only the given listener.
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), listener);
    }

    /**
     * Records the pay result (step: where it ended) and answers it with the latest pay's extend.
     */
    private static void payResult(int states, int errorCode, String orderId, String message, String step) {
        // Each pay result is recorded before the game is answered, with the error code turned into
        // a string and the pay type fixed to googleplay.
        GspDcAgent.getInstance().dcPayemnt(message, step, String.valueOf(errorCode), orderId, PAY_TYPE);
        SdkClient.getCallback().onPayResult(states, errorCode, orderId, message, payExtend);
    }

    private static JSONObject purchaseInfo(Purchase purchase) {
        JSONObject info = new JSONObject();
        try {
            // Only the first product of the purchase is recorded.
            info.put("productId", purchase.getProducts().get(0));
            // orderId is the game's order id set in pay, and googleOrderId is the order id Google
            // Play assigned. A purchase made without pay has no game order id to return.
            info.put("orderId", purchase.getAccountIdentifiers().getObfuscatedAccountId());
            info.put("googleOrderId", purchase.getOrderId());
            info.put("purchaseToken", purchase.getPurchaseToken());
            info.put("purchaseTime", purchase.getPurchaseTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    private static int states(BillingResult billingResult) {
        // Only the code is checked. Any code other than OK maps to Failed.
        return billingResult.getResponseCode() == OK ? ResultCode.Success : ResultCode.Failed;
    }
}
