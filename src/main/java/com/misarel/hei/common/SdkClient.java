/*
 * The SDK's one entry point for the game (SdkUnityClient calls it). Each call goes through the
 * class that does the work: BasicEnvironment and GspDcAgent for data collection, the channel
 * adapters for login, share, store review and update, PayAdapterGooglePlay for payment, and a
 * small HTTP helper for the account server (SMS, mobile binding, verification, anti-addiction).
 * Every answer reaches the game through the SdkCallback, with ResultCode states. The constructor
 * keeps the activity and the callback for the static calls, so it must run first.
 */
package com.misarel.hei.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.model.DcConst;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.dc.utils.PropertiesUtils;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.hei.account.AccountAdapterFaceBook;
import com.misarel.hei.account.AccountAdapterGooglePlay;
import com.misarel.hei.account.AccountAdapterTwitter;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.entity.ShareInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.adapter.function.ShareAdapterBase;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.helper.HeSDKEventHelper;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.basic.BasicAdapterFaceBook;
import com.misarel.hei.basic.SdkConfigTwitter;
import com.misarel.hei.pay.PayAdapterGooglePlay;
import com.misarel.hei.share.ShareAdapterFaceBook;
import com.misarel.hei.share.ShareAdapterTwitter;
import com.misarel.hei.ui.UIAdapterGooglePlay;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkClient {

    private static final String TAG = "[SdkClient] ";
    /**
     * onRequestPermissionsResult answers only results with this code and drops all others.
     */
    private static final int RC_PERMISSIONS = 2006;
    /**
     * Prefix of the per-channel cache key, e.g. "he_login_cache_FaceBook". The stored value is the
     * UserInfo JSON, and "" means there is no cache.
     */
    private static final String LOGIN_CACHE = "he_login_cache_";

    /**
     * Static and set by the constructor; creating a second SdkClient replaces the activity and
     * callback that every static call uses.
     */
    private static Activity activity;
    private static SdkCallback callback;
    /** One adapter per channel, by the channel name that ends the adapter's class name. */
    private static Map<String, AccountAdapterBase> accountAdapters;
    /**
     * Keyed like accountAdapters, by the channel value in share's JSON.
     */
    private static Map<String, ShareAdapterBase> shareAdapters;
    private static UIAdapterGooglePlay uiAdapter;
    /** The account server's host from initDc. */
    private static String accountHost = "";
    /**
     * "" means the device language; language() makes that choice.
     */
    private static String language = "";
    /** Channel and channel uid of the current login, empty when logged out. */
    private static String loginChannel = "";
    /**
     * Sent as "uid" in account-server posts and recorded as the source uid in bind records; it is
     * "" after logout.
     */
    private static String loginUid = "";

    /**
     * Always runs on the main thread. It gets either the server's JSON or a {"msg": ...} object
     * that post builds when the request fails.
     */
    private interface Reply {
        void onReply(JSONObject reply);
    }

    /**
     * Adapters and login state are set up first, then the channel SDKs, and the notification
     * extras last, so the callback is in place before anything answers.
     */
    public SdkClient(Activity activity, SdkCallback callback) {
        SdkClient.activity = activity;
        SdkClient.callback = callback;
        accountAdapters = new HashMap<>();
        // Keys are matched case-sensitively against the game's "channel" value, so "facebook"
        // finds no adapter while "FaceBook" does.
        accountAdapters.put("GooglePlay", new AccountAdapterGooglePlay());
        accountAdapters.put("FaceBook", new AccountAdapterFaceBook());
        accountAdapters.put("Twitter", new AccountAdapterTwitter());
        shareAdapters = new HashMap<>();
        shareAdapters.put("FaceBook", new ShareAdapterFaceBook());
        shareAdapters.put("Twitter", new ShareAdapterTwitter());
        uiAdapter = new UIAdapterGooglePlay();
        loginChannel = "";
        loginUid = "";

        // Must come before any Facebook login or share, because it makes the dialog and callback
        // manager they rely on.
        BasicAdapterFaceBook.init(activity);
        SdkConfigTwitter.init(activity);
        PayAdapterGooglePlay.startConnection(activity);
        HeSDKEventHelper.getInstance().onKeepEvent(activity);

        // A notification that opened the activity leaves its data in the intent's extras.
        Bundle extras = activity.getIntent() == null ? null : activity.getIntent().getExtras();
        // Every extra becomes a string, e.g. an int 5 becomes "5" and a null value becomes "null".
        if (extras != null && !extras.isEmpty()) {
            JSONObject json = new JSONObject();
            for (String key : extras.keySet()) {
                put(json, key, String.valueOf(extras.get(key)));
            }
            // Called at once from inside the constructor, before the game can make any other call.
            callback.onNotificationResult(json.toString());
        }
    }

    public static SdkCallback getCallback() {
        return callback;
    }

    public static void initDc(String dcParams) {
        JSONObject json = json(dcParams);
        // Set before BasicEnvironment.create, so account-server posts still have a host even when
        // create throws.
        accountHost = json.optString("accountHost");
        try {
            // DcServerNode.valueOf throws for a missing or unknown name, including "". The catch
            // below logs it, and the environment is then not created.
            BasicEnvironment.create(activity.getApplication(), json.optString("accountServerPlatform"), json.optString("dcPlatform"),
                    DcServerNode.valueOf(json.optString("dcServerNode")), json.optString("dcHost"));
        } catch (Exception e) {
            HeLog.e(TAG, "initDc failed: " + dcParams, e);
        }
    }

    public static void setConsent(boolean state) {
        // Agreement is passed on as "1" and refusal as "2".
        GspDcAgent.getInstance().setConsent(state ? "1" : "2");
    }

    public static boolean hasPrivacyDialog() {
        return DcConst.consentType == 0;
    }

    public static void gdprSetting() {
        // Shown on the UI thread because static calls may come from the game's thread. It can't be
        // cancelled, so the dialog closes only through one of the two buttons, and each one sets
        // consent.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(RR.stringTo(activity, "gdpr_title"))
                .setMessage(RR.stringTo(activity, "gdpr_message"))
                .setCancelable(false)
                .setPositiveButton(RR.stringTo(activity, "gdpr_agree"), (dialog, which) -> setConsent(true))
                .setNegativeButton(RR.stringTo(activity, "gdpr_refuse"), (dialog, which) -> setConsent(false))
                .show());
    }

    /** eventData holds event_id and the event's fields; commonData (may be empty) further fields. */
    public static void dc(String eventData, String commonData) {
        JSONObject event = json(eventData);
        // commonData's fields go in first and the event's fields then overwrite matching keys,
        // e.g. common {"a":"1"} with event {"event_id":"x","a":"2"} gives a=2 and event_id=x.
        // event_id stays in the map too.
        GspDcAgent.getInstance().record(event.optString("event_id"), toMap(event, toMap(json(commonData), new HashMap<>())));
    }

    public static String getDcCommonInfo() {
        return GspDcAgent.getInstance().getDcBaseInfo();
    }

    public static String getDcPlatform() {
        return BasicEnvironment.getInstance().getDcPlatform();
    }

    public static void trackEventAnalytics(String eventName, String params) {
        Map<String, String> events = new HashMap<>();
        // Only the firebase entry is set, so the event is logged to Firebase Analytics alone.
        events.put("firebase", eventName);
        HeSDKAnalyticHelper.getInstance().logEvent(activity, events, toMap(json(params), new HashMap<>()));
    }

    public static void login(String str) {
        login(str, false);
    }

    /** Logs the current channel out, then logs in with the named one as a switch. */
    public static void switchAccount(final String str) {
        // When logged out, loginChannel is "", which no adapter key matches, so the switch becomes
        // a plain login that still answers through onSwitchAccount.
        AccountAdapterBase current = accountAdapters.get(loginChannel);
        if (current == null) {
            login(str, true);
            return;
        }
        // The cache and login state are cleared before the channel logout, so the client counts as
        // logged out even if that logout fails.
        HeSharedPreferences.put(activity, LOGIN_CACHE + loginChannel, "");
        loginChannel = "";
        loginUid = "";
        // The logout's outcome is ignored, and the new login starts from whatever the callback
        // reports.
        current.logout(activity, (states, code, msg) -> login(str, true));
    }

    /**
     * The flow is: find the adapter, use the cache if there is one, otherwise do the channel login
     * and then the optional detail step. loginSuccess or answerLogin ends every path.
     */
    private static void login(String str, final boolean isSwitch) {
        JSONObject json = json(str);
        final String channel = json.optString("channel");
        final AccountAdapterBase adapter = accountAdapters.get(channel);
        if (adapter == null) {
            answerLogin(isSwitch, ResultCode.Failed, "unknown channel: " + channel, "");
            return;
        }
        // The cache is read only for adapters that opt in; it holds the UserInfo JSON that the
        // last successful login stored.
        String cache = adapter.useLoginCache() ? HeSharedPreferences.getString(activity, LOGIN_CACHE + channel) : "";
        if (!TextUtils.isEmpty(cache)) {
            // A cached login skips the channel SDK entirely; the uid is the cached JSON's
            // channelUid, or "" when that key is missing.
            loginSuccess(isSwitch, channel, json(cache).optString("channelUid"), cache);
            return;
        }
        adapter.login(activity, isSwitch, json.optString("extend"), new ChannelSDKLoginCallback() {
            @Override
            public void onLogin(String token, String uid, String extend) {
                UserInfo userInfo = new UserInfo(channel, uid, token, extend, adapter.getChannelAppId());
                // On the detail path the uid comes from the detailed user info, not from the login
                // callback's uid.
                if (adapter.needGetDetialInfo()) {
                    adapter.getUserDetialInfo(activity, userInfo,
                            detail -> loginSuccess(isSwitch, channel, detail.getChannelUid(), detail.toJson()));
                } else {
                    loginSuccess(isSwitch, channel, uid, userInfo.toJson());
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                HeLog.e(TAG + channel + " login failed: " + code + " " + msg);
                // The failure is recorded with the channel's message, and then answered through
                // onLogin or onSwitchAccount depending on isSwitch.
                GspDcAgent.getInstance().dcLogin(channel, "login", "failed", msg, "", false);
                answerLogin(isSwitch, ResultCode.Failed, msg, "");
            }
        });
    }

    private static void loginSuccess(boolean isSwitch, String channel, String uid, String userInfo) {
        // Login state is set before the answer, so the game's handler already sees this channel
        // and uid.
        loginChannel = channel;
        loginUid = uid;
        // The lookup cannot be null here, because every caller passes a channel it has already
        // found in this map.
        if (accountAdapters.get(channel).useLoginCache()) {
            // Storing the JSON lets the next login on this channel skip the channel SDK.
            HeSharedPreferences.put(activity, LOGIN_CACHE + channel, userInfo);
        }
        // The two-argument overload declares no GspException here, unlike the four-argument one
        // that submitRoleData calls.
        BasicEnvironment.getInstance().changeGameUserId(uid, language());
        GspDcAgent.getInstance().dcLogin(channel, "login", "success", "", uid, false);
        answerLogin(isSwitch, ResultCode.Success, "", userInfo);
    }

    private static void answerLogin(boolean isSwitch, int states, String msg, String userInfo) {
        if (isSwitch) {
            // Switch logins answer through onSwitchAccount and plain logins through onLogin, with
            // the same arguments.
            callback.onSwitchAccount(states, msg, userInfo);
        } else {
            callback.onLogin(states, msg, userInfo);
        }
    }

    public static void bindAccount(String str) {
        JSONObject json = json(str);
        final String channel = json.optString("channel");
        AccountAdapterBase adapter = accountAdapters.get(channel);
        if (adapter == null) {
            callback.onBindAccount(ResultCode.Failed, "unknown channel: " + channel, "");
            return;
        }
        // Binding reuses the channel's own login with isSwitch false; the current login's channel,
        // uid and cache stay unchanged.
        adapter.login(activity, false, json.optString("extend"), new ChannelSDKLoginCallback() {
            @Override
            public void onLogin(String token, String uid, String extend) {
                bindResult(channel, true, uid, "");
            }

            @Override
            public void onFailed(int code, String msg) {
                bindResult(channel, false, "", msg);
            }
        });
    }

    private static void bindResult(String bindChannel, boolean ok, String bindUid, String msg) {
        // Records a bind from the current login (loginChannel, loginUid) to bindChannel; both are
        // "" when nobody is logged in.
        GspDcAgent.getInstance().dcBind(loginChannel, bindChannel, loginUid, bindUid, "bind", msg, ok ? "success" : "failed");
        callback.onBindAccount(ok ? ResultCode.Success : ResultCode.Failed, msg, bindUid);
    }

    public static void logout() {
        final String channel = loginChannel;
        AccountAdapterBase adapter = accountAdapters.get(channel);
        // Covers the logged-out case too, since loginChannel is then "", which no adapter key
        // matches.
        if (adapter == null) {
            callback.onLogout(ResultCode.Failed);
            return;
        }
        // State is cleared before the channel logout, so the client is logged out even if that
        // logout fails. channel keeps the old name for the record, because loginChannel is now "".
        HeSharedPreferences.put(activity, LOGIN_CACHE + channel, "");
        loginChannel = "";
        loginUid = "";
        adapter.logout(activity, (states, code, msg) -> {
            // The record shows the adapter's message and whether it reported Success; the game
            // gets only the states.
            GspDcAgent.getInstance().dcLogout(channel, "logout", msg, states == ResultCode.Success ? "success" : "failed");
            callback.onLogout(states);
        });
    }

    /** {"userId","serverId","zoneId","roleId","level"}: stamped on later events. */
    public static void submitRoleData(String param) {
        JSONObject json = json(param);
        String userId = json.optString("userId");
        try {
            // The four-argument overload also records loginChannel and the server id. When it
            // throws, zone, role and level are all left unset.
            BasicEnvironment.getInstance().changeGameUserId(userId, loginChannel, json.optString("serverId"), language());
        } catch (GspException e) {
            HeLog.e(TAG, "submitRoleData: " + e.getMessage(), e);
            return;
        }
        GspMetaHive metaHive = BasicEnvironment.getInstance().getMetaHive();
        metaHive.setGameZoneId(json.optString("zoneId"));
        metaHive.setGameRoleId(json.optString("roleId"));
        // The level is recorded as the JSON's text, "" when missing, together with the game user
        // id.
        GspDcAgent.getInstance().dcLvlUp(json.optString("level"), userId);
    }

    public void fetchSms(String jsonParams) {
        // The caller's JSON goes to the server unchanged.
        post("/sms/send", json(jsonParams), SdkClient::fetchCodeResult);
    }

    public void fetchMobileCode(String jsonParams, String mobile) {
        // A mobile given as an argument overwrites any mobile key already in the JSON.
        post("/sms/send", put(json(jsonParams), "mobile", mobile), SdkClient::fetchCodeResult);
    }

    private static void fetchCodeResult(JSONObject reply) {
        // Only a code of 0 counts as success. A reply without a code reads as -1, e.g. the {"msg":
        // ...} that post builds on a network failure, so it is answered as Failed with that
        // message.
        boolean ok = reply.optInt("code", -1) == 0;
        // coolDown and codeLength read as 0 when the reply leaves them out.
        callback.OnFetchMobileCode(ok ? ResultCode.Success : ResultCode.Failed, reply.optString("msg"),
                reply.optInt("coolDown"), reply.optInt("codeLength"));
    }

    /** jsonParams {"cid","mobile","code"}; a non-empty mobile replaces the JSON's. */
    public static void verifySms(String jsonParams, String mobile) {
        JSONObject json = json(jsonParams);
        // An empty mobile keeps the JSON's own mobile, if it has one.
        bindMobile(TextUtils.isEmpty(mobile) ? json : put(json, "mobile", mobile));
    }

    public static void bindMobile(String jsonParams, String mobile, String code) {
        // Both mobile and code overwrite any keys of the same names in the JSON.
        bindMobile(put(put(json(jsonParams), "mobile", mobile), "code", code));
    }

    private static void bindMobile(JSONObject json) {
        // The uid always comes from the current login, so it is "" when logged out. On success the
        // bound uid reported for the channel "Mobile" is the mobile number the server sends back.
        post("/mobile/bind", put(json, "uid", loginUid), reply -> {
            boolean ok = reply.optInt("code", -1) == 0;
            bindResult("Mobile", ok, ok ? reply.optString("mobile") : "", reply.optString("msg"));
        });
    }

    public static void getVerifiedInfo() {
        // Fields the reply lacks read as false, 0 and 0, so a failed request reports an unverified
        // user aged 0.
        post("/user/verified", put(new JSONObject(), "uid", loginUid),
                reply -> callback.onVerifiedResult(reply.optBoolean("verified"), reply.optInt("adult"), reply.optInt("age")));
    }

    public static void reportAntiAddictExecute(String param) {
        post("/antiaddict/report", put(json(param), "uid", loginUid), reply -> {
            String notify = reply.optString("notify");
            // Only a non-empty notify reaches the game; any other reply, failures included, gives
            // no answer at all.
            if (!TextUtils.isEmpty(notify)) {
                callback.onLimitNotify(notify);
            }
        });
    }

    /** POSTs the JSON to the account server on a background thread; the reply goes to the main thread. */
    private static void post(final String path, final JSONObject body, final Reply reply) {
        // Each call starts its own thread, so replies to several requests can arrive in any order.
        new Thread(() -> {
            JSONObject result;
            try {
                // Host and path are joined as they are. With accountHost still "" the URL has no
                // scheme, and the exception that follows goes to the catch.
                HttpURLConnection conn = (HttpURLConnection) new URL(accountHost + path).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                // HttpURLConnection.getInputStream throws for an error status, so an error body
                // never gets here and goes to the catch instead.
                result = new JSONObject(readText(conn.getInputStream()));
            } catch (Exception e) {
                HeLog.e(TAG, "post " + path + " failed", e);
                // The failure reply holds only msg, with a null message written as "null". Callers
                // that read code therefore see their -1 default.
                result = new JSONObject(Collections.singletonMap("msg", String.valueOf(e.getMessage())));
            }
            final JSONObject answer = result;
            // The reply runs on the main looper, so callbacks to the game and any UI work happen
            // on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> reply.onReply(answer));
        }).start();
    }

    public static String getCountryCodeList() {
        try {
            // The whole asset is returned as UTF-8 text; readText closes the stream.
            return readText(activity.getAssets().open("country_codes.json"));
        } catch (IOException e) {
            HeLog.e(TAG, "getCountryCodeList failed", e);
            return "";
        }
    }

    /** {"productId","orderId","extend"} */
    public static void callPay(String str) {
        JSONObject json = json(str);
        // Missing keys go to the payment adapter as "".
        PayAdapterGooglePlay.pay(activity, json.optString("productId"), json.optString("orderId"), json.optString("extend"));
    }

    public static void queryPurchaseHistory() {
        PayAdapterGooglePlay.queryPurchaseHistory(activity);
    }

    public static void requestAllProductInfo() {
        PayAdapterGooglePlay.queryAllProducts(activity);
    }

    public static void share(String shareData) {
        ShareInfo info = new ShareInfo(json(shareData));
        final String channel = info.getChannel();
        ShareAdapterBase adapter = shareAdapters.get(channel);
        if (adapter == null) {
            shareResult(channel, ResultCode.Failed, "unknown channel: " + channel);
            return;
        }
        // Success and failure both pass through shareResult, so every share is recorded before the
        // game gets its answer.
        adapter.shareTo(activity, info, (states, message) -> shareResult(channel, states, message));
    }

    private static void shareResult(String channel, int states, String message) {
        Map<String, String> dc = new HashMap<>();
        dc.put("channel", channel);
        // Only the outcome and the channel are recorded; the adapter's message goes to the game
        // alone.
        dc.put("result", states == ResultCode.Success ? "success" : "failed");
        GspDcAgent.getInstance().dcShare(dc);
        callback.onShareResult(states, message);
    }

    public void openAssignLeaderboards(String leaderboard) {
        // The leaderboard and achievement calls always use the GooglePlay adapter, whichever
        // channel is logged in, and they report nothing back to the game.
        accountAdapters.get("GooglePlay").openAssignLeaderboards(activity, leaderboard);
    }

    public void openLeaderboards() {
        accountAdapters.get("GooglePlay").openLeaderboards(activity);
    }

    public void updateLbScore(String id, long value) {
        accountAdapters.get("GooglePlay").updateScore(activity, id, value);
    }

    public void achievementsUnlock(String id, int step) {
        accountAdapters.get("GooglePlay").achievementsUnlock(activity, id, step);
    }

    public void openAchievements() {
        accountAdapters.get("GooglePlay").achievementsOpen(activity);
    }

    public static void openStoreReview() {
        // When there is no review, nothing opens and nothing answers.
        if (uiAdapter.hasReview()) {
            uiAdapter.openReview(activity);
        }
    }

    /** The update is always immediate; onActivityResult answers onDownloadResult. */
    public static void gameUpdate(boolean isForce, String param) {
        // When hasAppUpdate is false, no flow starts and onDownloadResult never comes.
        if (uiAdapter.hasAppUpdate()) {
            uiAdapter.appUpdate(activity);
        }
    }

    public static void requestPermissions(String[] param) {
        // The answer arrives through onRequestPermissionsResult, which the host activity must
        // forward to this class.
        activity.requestPermissions(param, RC_PERMISSIONS);
    }

    public static boolean hasPermissions(String[] permissions) {
        // Stops at the first permission that isn't granted; an empty array passes every check and
        // gives true.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void openAppPermissionSetting() {
        // Opens this app's details page in the system settings, where the user can change
        // permissions by hand.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    public static void setPushTopics(String[] topic) {
        for (String t : topic) {
            // Subscribing is asynchronous and its result is not checked, so nothing here confirms
            // that a topic was added.
            FirebaseMessaging.getInstance().subscribeToTopic(t);
        }
    }

    public static void exit() {
        // Both buttons answer onExit with isShow true. The process is ended only if the game then
        // calls killProcess.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(RR.stringTo(activity, "exit_title"))
                .setMessage(RR.stringTo(activity, "exit_message"))
                .setCancelable(false)
                .setPositiveButton(RR.stringTo(activity, "exit_confirm"), (dialog, which) -> callback.onExit(ResultCode.Success, true))
                .setNegativeButton(RR.stringTo(activity, "exit_cancel"), (dialog, which) -> callback.onExit(ResultCode.Failed, true))
                .show());
    }

    public static void killProcess() {
        Process.killProcess(Process.myPid());
    }

    public static void saveCrashInfo(String exceptionType, String exceptionMsg, String exceptionTrace) {
        // Appended to crash.log in the cache directory with a date prefix added by append.
        append("crash.log", exceptionType + ": " + exceptionMsg + "\n" + exceptionTrace);
    }

    /** The type's first letter picks the HeLog level: info, warning, error or exception, else debug. */
    public static void saveLogInfo(String tag, String msg, String type) {
        // Every entry goes to sdk.log whatever its type. Matching is case-sensitive, so "Error"
        // begins with 'E' and is logged at debug level, while "warning" is logged as a warning.
        append("sdk.log", type + " " + tag + ": " + msg);
        String line = tag + " " + msg;
        switch (type.isEmpty() ? 'd' : type.charAt(0)) {
            case 'i': HeLog.i(line); break;
            case 'w': HeLog.w(line); break;
            case 'e': HeLog.e(line); break;
            default: HeLog.d(line);
        }
    }

    public static String getCachePath() {
        return activity.getCacheDir().getAbsolutePath();
    }

    public static void setDefaultLanguage(String languageCode) {
        // Kept until it is replaced; setting "" brings back the device language.
        language = languageCode;
    }

    public static void setClipboard(String str) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is always "text"; the new clip replaces whatever the clipboard held.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", str));
    }

    /** Opens url with the params JSON object as its query. */
    public static void showWebPage(String url, String params) {
        // Each params field becomes one query parameter, encoded by Uri.Builder, e.g. {"id":"7"}
        // adds id=7 to the query.
        Uri.Builder uri = Uri.parse(url).buildUpon();
        JSONObject json = json(params);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            uri.appendQueryParameter(key, json.optString(key));
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri.build()));
    }

    public static void showCommunity(String param) {
        // The community url is read from the SDK's config each time, and params is used as
        // showWebPage's query.
        showWebPage(PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "community_url"), param);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every adapter gets every result and is expected to ignore the codes that are not its
        // own; the base classes do nothing with them.
        for (AccountAdapterBase adapter : accountAdapters.values()) {
            adapter.onActivityResult(activity, requestCode, resultCode, data);
        }
        for (ShareAdapterBase adapter : shareAdapters.values()) {
            adapter.onActivityResult(activity, requestCode, resultCode, data);
        }
        uiAdapter.onActivityResult(activity, requestCode, resultCode, data);
        // Facebook's login and share results reach their callbacks through this call.
        BasicAdapterFaceBook.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UIAdapterGooglePlay.RC_CODE_APPUPDATE) {
            boolean ok = resultCode == Activity.RESULT_OK;
            // Progress is reported as only 100 or 0, once the update activity returns.
            callback.onDownloadResult(ok ? ResultCode.Success : ResultCode.Failed, ok ? 100 : 0);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != RC_PERMISSIONS) {
            return;
        }
        // The granted names are joined with commas in request order, e.g. camera granted and
        // microphone denied gives just the camera permission, and the answer is Failed.
        StringBuilder granted = new StringBuilder();
        int count = 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.append(count++ == 0 ? "" : ",").append(permissions[i]);
            }
        }
        // Success only when every requested permission was granted; an empty request gives 0 == 0
        // and so counts as Success.
        callback.onRequestPermissionResult(count == permissions.length ? ResultCode.Success : ResultCode.Failed, granted.toString());
    }

    private static String language() {
        // The game's language wins; without one, the device locale's language code is used.
        return TextUtils.isEmpty(language) ? Locale.getDefault().getLanguage() : language;
    }

    /** The JSON object in str; an empty one when str is empty or not JSON. */
    private static JSONObject json(String str) {
        // An empty or null string gives an empty object, so callers can read missing keys through
        // optString defaults without checking for null.
        if (TextUtils.isEmpty(str)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(str);
        } catch (JSONException e) {
            HeLog.e(TAG, "not a JSON object: " + str, e);
            return new JSONObject();
        }
    }

    /**
     * Returns the same object it was given, which lets calls nest, e.g. put(put(json, "mobile",
     * m), "code", c).
     */
    private static JSONObject put(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            HeLog.e(TAG, e.getMessage(), e);
        }
        return json;
    }

    /** Adds every field of json to map (values as strings) and returns map. */
    private static Map<String, String> toMap(JSONObject json, Map<String, String> map) {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // An existing key in map is overwritten, and a nested object or array is stored as its
            // JSON text.
            map.put(key, json.optString(key));
        }
        return map;
    }

    private static String readText(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; the try block closes
            // the stream even when a read throws.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private static void append(String fileName, String text) {
        // Opened in append mode, so each call adds one line with a date prefix and the file keeps
        // growing across runs.
        try (FileWriter writer = new FileWriter(new File(getCachePath(), fileName), true)) {
            writer.write(new Date() + " " + text + "\n");
        } catch (IOException e) {
            HeLog.e(TAG, "write " + fileName + " failed", e);
        }
    }
}
