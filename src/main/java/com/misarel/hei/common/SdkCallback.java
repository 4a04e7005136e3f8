/*
 * The answers SdkClient gives the game. SdkUnityClient implements it and forwards each answer to
 * Unity as JSON. States are ResultCode values.
 */
package com.misarel.hei.common;

public interface SdkCallback {

    /**
     * SdkClient.callPay gives these answers to PayAdapterGooglePlay; the meaning of errorCode and
     * paymentExtend comes from there.
     */
    void onPayResult(int states, int errorCode, String orderId, String message, String paymentExtend);

    /**
     * On success userInfo is UserInfo's JSON text and errMsg is ""; on failure userInfo is "".
     */
    void onLogin(int states, String errMsg, String userInfo);

    /**
     * Same contents as onLogin, for a login that switchAccount or a switch started.
     */
    void onSwitchAccount(int states, String errMsg, String userInfo);

    /**
     * channelUid is the bound channel's uid, or the mobile number for a mobile bind; it is "" on
     * failure.
     */
    void onBindAccount(int states, String errMsg, String channelUid);

    /**
     * coolDownSeconds and codeLength come from the server reply's coolDown and codeLength, and are
     * 0 when those are missing.
     */
    void OnFetchMobileCode(int states, String errMsg, int coolDownSeconds, int codeLength);

    void onLimitNotify(String notifyInfo);

    void onLogout(int states);

    void onExit(int states, boolean isShow);

    void onRequestPermissionResult(int states, String granted);

    void onShareResult(int states, String message);

    void onNotificationResult(String message);

    /**
     * SdkClient gives only 100 with Success or 0 with Failed, once the update flow returns.
     */
    void onDownloadResult(int states, int progress);

    void onVerifiedResult(boolean varified, int adult, int age);

    void onQueryMissOrder(int states, String productInfos);

    void onQueryPurchaseHistory(int states, String productInfos);

    void onQueryAllProducts(int states, String productInfos);
}
