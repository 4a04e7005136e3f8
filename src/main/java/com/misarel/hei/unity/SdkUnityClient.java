/*
 * Bridges the native SdkClient to a Unity game. The constructor creates the one SdkClient with a
 * callback that turns every SDK event into a JSON object and sends it with
 * UnityPlayer.UnitySendMessage to the ForwardEvent method of the HeGameSDK GameObject. Each
 * payload carries an EventName key that tells events apart, plus that event's fields. The static
 * methods are the calls Unity makes into native code. Most forward to static SdkClient methods,
 * but a few go through the client instance and therefore need the constructor to have run first.
 */
package com.misarel.hei.unity;

import android.app.Activity;

import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.common.SdkCallback;
import com.misarel.hei.common.SdkClient;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class SdkUnityClient {

    private static final String TAG = "[SdkUnityClient] ";

    /**
     * Set only by the constructor and replaced if it runs again; fetchSmsByCid, fetchMobileCode
     * and the leaderboard and achievement wrappers call through it, so an SdkUnityClient must be
     * built before them.
     */
    private static SdkClient client;

    // Name of the Unity GameObject that receives the callbacks
    private static String object = "HeGameSDK";
    /**
     * Every event goes to this single method, so on the Unity side events are told apart only by
     * the EventName key in the payload.
     */
    private static final String callbackName = "ForwardEvent";

    public SdkUnityClient(Activity context) {
        // Each callback builds a fresh JSONObject; a failed put is logged, but the partly filled
        // object is still sent, so Unity receives a message for every event.
        client = new SdkClient(context, new SdkCallback() {
            @Override
            public void onPayResult(int states, int errorCode, String orderId, String message, String paymentExtend) {
                // This local JSONObject shadows the static object field, which is why the send
                // below qualifies the target as SdkUnityClient.object.
                JSONObject object = new JSONObject();
                try {
                    object.put("EventName", "OnPayResult");
                    object.put("States", states);
                    object.put("ErrorCode", errorCode);
                    object.put("OrderId", orderId);
                    object.put("Message", message);
                    // JSONObject.put removes the key when the value is null, so a null orderId,
                    // message or paymentExtend is missing from the payload rather than sent as
                    // null.
                    object.put("PaymentExtend", paymentExtend);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }

                // UnitySendMessage carries only strings, so the payload is serialized with
                // toString.
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onLogin(int states, String errMsg, String userInfo) {
                JSONObject object = new JSONObject();
                try {
                    object.put("EventName", "OnLogin");
                    object.put("States", states);
                    object.put("ErrMsg", errMsg);
                    // userInfo is put as a string value, so any JSON it holds arrives in Unity as
                    // an escaped string, not a nested object.
                    object.put("UserInfo", userInfo);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onSwitchAccount(int states, String errMsg, String userInfo) {
                JSONObject object = new JSONObject();
                try {
                    object.put("EventName", "OnSwitchAccount");
                    object.put("States", states);
                    object.put("ErrMsg", errMsg);
                    object.put("UserInfo", userInfo);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onBindAccount(int states, String errMsg, String channelUid) {
                JSONObject object = new JSONObject();
                try {
                    object.put("EventName", "OnBindAccount");
                    object.put("States", states);
                    object.put("ErrMsg", errMsg);
                    // The bind event reports the channel uid where login and switch report user
                    // info.
                    object.put("ChannelUid", channelUid);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void OnFetchMobileCode(int states, String errMsg, int coolDownSeconds, int codeLength) {
                JSONObject object = new JSONObject();
                try {
                    object.put("EventName", "OnFetchMobileCode");
                    object.put("States", states);
                    object.put("ErrMsg", errMsg);
                    // The cool-down and code length go out as JSON numbers next to the states
                    // code.
                    object.put("CoolDownSeconds", coolDownSeconds);
                    object.put("CodeLength", codeLength);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onLimitNotify(String notifyInfo) {
                JSONObject object = new JSONObject();
                try {
                    object.put("EventName", "OnLimitNotify");
                    // This event carries no States key, only the notify info string.
                    object.put("NotifyInfo", notifyInfo);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onLogout(int states) {
                JSONObject object = new JSONObject();
                try {
                    object.put("EventName", "OnLogout");
                    object.put("States", states);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }

                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onExit(int states, boolean isShow) {
                JSONObject object = new JSONObject();
                try {
                    // The event name OnExitGame differs from the callback name onExit, and Unity
                    // matches on this string.
                    object.put("EventName", "OnExitGame");
                    object.put("States", states);
                    // The flag is sent as the string true or false rather than a JSON boolean,
                    // under the lowercase key isShow unlike the other keys.
                    object.put("isShow", isShow ? "true" : "false");
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }

                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onRequestPermissionResult(int states, String granted) {
                JSONObject object = new JSONObject();
                try {
                    object.put("EventName", "OnRequestPermissionResult");
                    object.put("States", states);
                    // granted is forwarded as the single string the SDK supplies, not split into a
                    // list.
                    object.put("Granted", granted);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }

                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onShareResult(int states, String message) {
                JSONObject object = new JSONObject();
                try {
                    object.put("EventName", "OnShareResult");
                    object.put("States", states);
                    object.put("Message", message);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onNotificationResult(String message) {
                JSONObject object = new JSONObject();
                try {
                    object.put("EventName", "OnNotificationResult");
                    object.put("Message", message);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onDownloadResult(int states, int progress) {
                JSONObject object = new JSONObject();
                try {
                    // Download progress is reported under the event name OnUpdateResult, not a
                    // name derived from onDownloadResult.
                    object.put("EventName", "OnUpdateResult");
                    object.put("States", states);
                    object.put("Progress", progress);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onVerifiedResult(boolean varified, int adult, int age) {
                JSONObject object = new JSONObject();
                try {
                    object.put("EventName", "OnGetVarifiedInfo");
                    // Varified goes out as the string true or false; Unity has to match the event
                    // and key spelled exactly as here.
                    object.put("Varified", varified ? "true" : "false");
                    object.put("Adult", adult);
                    object.put("Age", age);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onQueryMissOrder(int states, String productInfos) {
                JSONObject object = new JSONObject();
                try {
                    // The three product queries send the same payload shape and differ only in
                    // EventName; productInfos stays a string.
                    object.put("EventName", "OnQueryMissOrder");
                    object.put("States", states);
                    object.put("ProductInfos", productInfos);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onQueryPurchaseHistory(int states, String productInfos) {
                JSONObject object = new JSONObject();
                try {
                    object.put("EventName", "OnQueryPurchaseHistory");
                    object.put("States", states);
                    object.put("ProductInfos", productInfos);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onQueryAllProducts(int states, String productInfos) {
                JSONObject object = new JSONObject();
                try {
                    object.put("EventName", "OnQueryAllProducts");
                    object.put("States", states);
                    object.put("ProductInfos", productInfos);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }
        });
    }

    /**
     * From here on the static methods are the entry points Unity calls; each passes its arguments
     * through unchanged unless noted.
     */
    public static void initDc(String dcParams) {
        SdkClient.initDc(dcParams);
    }

    public static void login(String str) {
        SdkClient.login(str);
    }

    /**
     * Returns SdkClient's string straight back to Unity synchronously, unlike the void calls that
     * answer through the callback events.
     */
    public static String getCountryCodeList() {
        return SdkClient.getCountryCodeList();
    }

    /**
     * Goes through the client instance, while the matching bindSmsByCid uses the static
     * SdkClient.verifySms.
     */
    public static void fetchSmsByCid(String jsonParams) {
        client.fetchSms(jsonParams);
    }

    public static void bindSmsByCid(String jsonParams, String mobile) {
        SdkClient.verifySms(jsonParams, mobile);
    }

    public static void fetchMobileCode(String jsonParams, String mobile) {
        // Also uses the instance, so it fails before the constructor has set client.
        client.fetchMobileCode(jsonParams, mobile);
    }

    public static void bindMobile(String jsonParams, String mobile, String code) {
        SdkClient.bindMobile(jsonParams, mobile, code);
    }

    public static void bindAccount(String str) {
        SdkClient.bindAccount(str);
    }

    public static void switchAccount(String str) {
        SdkClient.switchAccount(str);
    }

    public static void logout() {
        SdkClient.logout();
    }

    public static void submitRoleData(String param) {
        SdkClient.submitRoleData(param);
    }

    public static void reportAntiAddictExecute(String param) {
        SdkClient.reportAntiAddictExecute(param);
    }

    public static void setPushTopics(String[] topic) {
        SdkClient.setPushTopics(topic);
    }

    public static void openStoreReview() {
        SdkClient.openStoreReview();
    }

    /**
     * void, so the payment outcome can reach Unity only through an event such as OnPayResult,
     * never as a return value.
     */
    public static void callPay(String str) {
        SdkClient.callPay(str);
    }

    public static void queryPurchaseHistory() {
        SdkClient.queryPurchaseHistory();
    }

    public static void requestAllProductInfo() {
        SdkClient.requestAllProductInfo();
    }

    public static void setConsent(boolean state) {
        SdkClient.setConsent(state);
    }

    public static void dc(String eventData, String commonData) {
        SdkClient.dc(eventData, commonData);
    }

    public static void share(String shareData) {
        SdkClient.share(shareData);
    }

    public static void showCommunity(String param) {
        SdkClient.showCommunity(param);
    }

    public static void requestPermissions(String[] param) {
        SdkClient.requestPermissions(param);
    }

    public static void openAppPermissionSetting() {
        SdkClient.openAppPermissionSetting();
    }

    /**
     * Answers synchronously with SdkClient's result, while requestPermissions returns nothing to
     * Unity directly.
     */
    public static boolean hasPermissions(String[] permissions) {
        return SdkClient.hasPermissions(permissions);
    }

    public static void exit() {
        SdkClient.exit();
    }

    public static void gameUpdate(boolean isForce, String param) {
        SdkClient.gameUpdate(isForce, param);
    }

    public static void getVerifiedInfo() {
        SdkClient.getVerifiedInfo();
    }

    /**
     * Like getCountryCodeList, getDcCommonInfo and getCachePath, this hands SdkClient's value back
     * to Unity in the same call.
     */
    public static String getDcPlatform() {
        return SdkClient.getDcPlatform();
    }

    public static boolean hasPrivacyDialog() {
        return SdkClient.hasPrivacyDialog();
    }

    public static void gdprSetting() {
        SdkClient.gdprSetting();
    }

    public static void killProcess() {
        SdkClient.killProcess();
    }

    /**
     * The crash details are forwarded as three separate strings, not combined into one.
     */
    public static void saveCrashInfo(String exceptionType, String exceptionMsg, String exceptionTrace) {
        SdkClient.saveCrashInfo(exceptionType, exceptionMsg, exceptionTrace);
    }

    public static void saveLogInfo(String tag, String msg, String type) {
        // The type is lowercased before forwarding, so Unity may pass it in any case; a null type
        // throws NullPointerException here before SdkClient is reached.
        SdkClient.saveLogInfo(tag, msg, type.toLowerCase());
    }

    public static void setDefaultLanguage(String languageCode) {
        SdkClient.setDefaultLanguage(languageCode);
    }

    public static void setClipboard(String str) {
        SdkClient.setClipboard(str);
    }

    public static String getDcCommonInfo() {
        return SdkClient.getDcCommonInfo();
    }

    public static void showWebPage(String url, String params) {
        SdkClient.showWebPage(url, params);
    }

    public static String getCachePath() {
        return SdkClient.getCachePath();
    }

    public static void openAssignLeaderboards(String leaderboard) {
        // The leaderboard and achievement calls all use the client instance, so they need a
        // constructed SdkUnityClient.
        client.openAssignLeaderboards(leaderboard);
    }

    public static void openLeaderboards() {
        client.openLeaderboards();
    }

    /**
     * The score is a long and passes unchanged to the instance client.
     */
    public static void updateLbScore(String id, long value) {
        client.updateLbScore(id, value);
    }

    public static void achievementsUnlock(String id, int step) {
        // step is forwarded as given; nothing here checks its range.
        client.achievementsUnlock(id, step);
    }

    public static void openAchievements() {
        client.openAchievements();
    }

    public static void trackEventAnalytics(String eventName, String params) {
        // A static forward again, so unlike the calls just above it works without the client
        // instance.
        SdkClient.trackEventAnalytics(eventName, params);
    }



}
