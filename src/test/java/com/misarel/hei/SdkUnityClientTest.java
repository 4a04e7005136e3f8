/*
 * Drives each SDK job end to end through SdkUnityClient's static calls, checking the JSON
 * ForwardEvents UnityPlayer collects and the DC events the local server received for this session.
 * Sign-in, share and update screens are answered with SdkTestBase's answer(), and results arrive
 * asynchronously, so forward() and received() wait for them. Because forward() returns the newest
 * message of a name, tests clear UnityPlayer.messages before repeating a call whose answer must be
 * told apart from the previous one. Switches on the library stubs, such as
 * BillingClient.paidForTesting and the store-version system property, are reset in finally blocks
 * so other tests see their defaults.
 */
package com.misarel.hei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.hei.account.AccountAdapterFaceBook;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.common.SdkClient;
import com.misarel.hei.unity.SdkUnityClient;
import com.unity3d.player.UnityPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** One test a job, through SdkUnityClient's static calls and the ForwardEvents UnityPlayer receives. */
public class SdkUnityClientTest extends SdkTestBase {

    /**
     * Account types for the shadow AccountManager; login() adds an account of the channel's type
     * so that channel's sign-in finds one.
     */
    private static final String GOOGLE = "com.google";
    private static final String FACEBOOK = "com.facebook.auth.login";
    private static final String TWITTER = "com.twitter.android.auth.login";

    /**
     * Idling the main looper after the click lets the dialog's listener and anything it posts run
     * before the caller asserts.
     */
    private static void clickDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void initDcQueuesTheStartAndUploadsItOnceConsentIsGiven() throws Exception {
        Thread.sleep(300);
        assertTrue(received("app_lifecycle", 0).isEmpty());
        SdkUnityClient.setConsent(true);
        // The start event initDc queued before consent reaches the server once consent is given,
        // and carries agree true.
        JSONObject start = received("app_lifecycle", 1).get(0);
        assertEquals("1", start.getString("load_step"));
        assertEquals("1.9.0", start.getString("sdk_version"));
        assertEquals("boysm_dc_app", start.getString("appid"));
        assertTrue(start.getBoolean("agree"));
    }

    @Test
    public void setConsentRecordsDeviceAuthAndAdvAttrOnlyOnce() throws Exception {
        // The privacy dialog counts as pending until any answer, a refusal included.
        assertTrue(SdkUnityClient.hasPrivacyDialog());
        SdkUnityClient.setConsent(false);
        assertFalse(SdkUnityClient.hasPrivacyDialog());
        Thread.sleep(300);
        assertTrue("refused events stay queued", received("device_auth", 0).isEmpty());
        // Consent is given twice; the single adv_attr checked below shows the repeat adds none.
        SdkUnityClient.setConsent(true);
        SdkUnityClient.setConsent(true);
        List<JSONObject> auth = received("device_auth", 3);
        // The refusal is recorded with auth_step 2 ahead of the grant's auth_step 1, which also
        // carries the device model.
        assertEquals("2", auth.get(0).getString("auth_step"));
        assertEquals("1", auth.get(1).getString("auth_step"));
        assertFalse(auth.get(1).getString("device_model").isEmpty());
        assertEquals(1, received("adv_attr", 1).size());
    }

    @Test
    public void dcRecordsTheGameEventAndAnswersTheCommonInfo() throws Exception {
        SdkUnityClient.setConsent(true);
        // The first argument is the event and the second the common info: role_name comes from the
        // second, while the event's own stage 1-3 wins over the x given there.
        SdkUnityClient.dc("{\"event_id\":\"stage_clear\",\"stage\":\"1-3\"}", "{\"role_name\":\"Aoi\",\"stage\":\"x\"}");
        JSONObject event = received("stage_clear", 1).get(0);
        assertEquals("1-3", event.getString("stage"));
        assertEquals("Aoi", event.getString("role_name"));
        // user_platform is the dcPlatform the base class passes to initDc.
        assertEquals("android_gp", event.getString("user_platform"));
        assertEquals("boysm_dc_app", new JSONObject(SdkUnityClient.getDcCommonInfo()).getString("appid"));
        assertEquals("android_gp", SdkUnityClient.getDcPlatform());
    }

    @Test
    public void loginWithEachChannelReportsTheUserAndIsRecorded() throws Exception {
        SdkUnityClient.setConsent(true);
        // login() answers the account chooser with the shadow account, so channelAccount echoes
        // its name.
        JSONObject google = new JSONObject(login("GooglePlay", "aoi@gmail.com", GOOGLE).getString("UserInfo"));
        assertEquals("GooglePlay", google.getString("channel"));
        assertEquals("aoi@gmail.com", new JSONObject(google.getString("extend")).getString("channelAccount"));
        // A successful login makes the channel uid the game user id in the meta hive.
        assertEquals(google.getString("channelUid"), BasicEnvironment.getInstance().getMetaHive().getGameUserId());
        JSONObject facebook = new JSONObject(login("FaceBook", "aoi@example.com", FACEBOOK).getString("UserInfo"));
        assertEquals("100000000000001", facebook.getString("channelAppId"));
        assertFalse(facebook.getString("token").isEmpty());
        // getUserDetialInfo fills the passed UserInfo in place, so its JSON afterwards carries the
        // account name as userName.
        UserInfo detail = new UserInfo("FaceBook", facebook.getString("channelUid"), "", "", "");
        new AccountAdapterFaceBook().getUserDetialInfo(activity, detail, info -> { });
        assertEquals("aoi@example.com", new JSONObject(detail.toJson()).getString("userName"));
        JSONObject twitter = login("Twitter", "aoi_tw", TWITTER);
        assertEquals(1, twitter.getInt("States"));
        assertEquals("boysmTwitterConsumerKey", new JSONObject(twitter.getString("UserInfo")).getString("channelAppId"));
        // One sdk_login per channel; the third, Twitter's, reports success.
        assertEquals(3, received("sdk_login", 3).size());
        assertEquals("success", received("sdk_login", 3).get(2).getString("op_result"));
    }

    @Test
    public void loginFailsForAnUnknownChannelACancelAndNoAccount() throws Exception {
        SdkUnityClient.login("{\"channel\":\"Line\"}");
        assertEquals("unknown channel: Line", forward("OnLogin").getString("ErrMsg"));
        // Cleared so the next forward() cannot return this failed answer.
        UnityPlayer.messages.clear();
        // No Google account exists yet, so even an OK answer to the screen gives States 0.
        SdkUnityClient.login("{\"channel\":\"GooglePlay\"}");
        answer(true);
        assertEquals(0, forward("OnLogin").getInt("States"));
        UnityPlayer.messages.clear();
        addAccount("aoi@gmail.com", GOOGLE);
        SdkUnityClient.login("{\"channel\":\"GooglePlay\"}");
        // Cancelling the chooser fails the login with an empty UserInfo.
        answer(false);
        JSONObject canceled = forward("OnLogin");
        assertEquals(0, canceled.getInt("States"));
        assertEquals("", canceled.getString("UserInfo"));
    }

    @Test
    public void twitterLoginIsCachedUntilLogout() throws Exception {
        String first = login("Twitter", "aoi_tw", TWITTER).getString("UserInfo");
        UnityPlayer.messages.clear();
        SdkUnityClient.login("{\"channel\":\"Twitter\"}");
        // The second Twitter login is answered from the cached login, with no screen and the same
        // UserInfo.
        assertNull("the cached login opens no screen", shadowOf(activity).peekNextStartedActivityForResult());
        assertEquals(first, forward("OnLogin").getString("UserInfo"));
        SdkUnityClient.logout();
        assertEquals(1, forward("OnLogout").getInt("States"));
        // Logout empties the cached Twitter login kept under he_login_cache_Twitter.
        assertEquals("", HeSharedPreferences.getString(activity, "he_login_cache_Twitter"));
    }

    @Test
    public void switchBindAndLogoutAnswerAndAreRecorded() throws Exception {
        SdkUnityClient.setConsent(true);
        String googleUid = new JSONObject(login("GooglePlay", "aoi@gmail.com", GOOGLE).getString("UserInfo")).getString("channelUid");
        addAccount("aoi_tw", TWITTER);
        SdkUnityClient.switchAccount("{\"channel\":\"Twitter\"}");
        answer(true);
        JSONObject switched = new JSONObject(forward("OnSwitchAccount").getString("UserInfo"));
        assertEquals("Twitter", switched.getString("channel"));
        addAccount("aoi@example.com", FACEBOOK);
        SdkUnityClient.bindAccount("{\"channel\":\"FaceBook\"}");
        // Binding is answered only when it started a sign-in screen.
        if (shadowOf(activity).peekNextStartedActivityForResult() != null) {
            answer(true);
        }
        JSONObject bound = forward("OnBindAccount");
        assertEquals(1, bound.getInt("States"));
        assertFalse(bound.getString("ChannelUid").isEmpty());
        SdkUnityClient.logout();
        assertEquals(1, forward("OnLogout").getInt("States"));
        // Four sdk_login records: index 2 is the bind, which names Twitter, the channel switched
        // to, rather than FaceBook, and index 3 is the logout.
        List<JSONObject> recorded = received("sdk_login", 4);
        assertEquals("hei_bind", recorded.get(2).getString("category"));
        assertEquals("Twitter", recorded.get(2).getString("channel_name"));
        assertEquals("hei_logout", recorded.get(3).getString("category"));
        // Switching to Twitter gives a channel uid different from the Google one.
        assertFalse(googleUid.equals(switched.getString("channelUid")));
    }

    @Test
    public void submitRoleDataStampsLaterEventsAndLevelUpOnlyOnAChange() throws Exception {
        SdkUnityClient.setConsent(true);
        SdkUnityClient.setDefaultLanguage("ja");
        // Role JSON with the level left as a format slot; levels 3, 3 and 4 follow.
        String role = "{\"userId\":\"100234\",\"serverId\":\"s1\",\"zoneId\":\"z2\",\"roleId\":\"r77\",\"level\":\"%s\"}";
        SdkUnityClient.submitRoleData(String.format(role, "3"));
        SdkUnityClient.submitRoleData(String.format(role, "3"));
        SdkUnityClient.submitRoleData(String.format(role, "4"));
        // A submission without a userId leaves the stored role alone, which is why the level below
        // is still 4, not 9.
        SdkUnityClient.submitRoleData("{\"userId\":\"\",\"level\":\"9\"}");
        GspMetaHive hive = BasicEnvironment.getInstance().getMetaHive();
        assertEquals("4", hive.getGameLevel());
        assertEquals("ja", hive.getLanguage());
        // A later game event is stamped with the submitted uid, server, zone and role ids.
        SdkUnityClient.dc("{\"event_id\":\"testgame_event\"}", "");
        JSONObject event = received("testgame_event", 1).get(0);
        assertEquals("100234", event.getString("uid"));
        assertEquals("s1", event.getString("user_server"));
        assertEquals("z2", event.getString("user_partition"));
        assertEquals("r77", event.getString("role_id"));
        // Only the change from 3 to 4 records a lvl_up, not the repeated 3, and the record keeps
        // the level before the change.
        List<JSONObject> lvlUp = received("lvl_up", 1);
        assertEquals(1, lvlUp.size());
        assertEquals("3", lvlUp.get(0).getString("user_level_before"));
    }

    @Test
    public void callPayAnswersUnpaidAndTheQueriesAnswerTheStore() throws Exception {
        SdkUnityClient.setConsent(true);
        // History is taken before paying so it can be compared after an unpaid purchase.
        SdkUnityClient.queryPurchaseHistory();
        String history = forward("OnQueryPurchaseHistory").getString("ProductInfos");
        SdkUnityClient.callPay("{\"productId\":\"boysm.gem.60\",\"orderId\":\"order-1\",\"extend\":\"cp\"}");
        JSONObject pay = forward("OnPayResult");
        // With paidForTesting off the purchase is not paid, so States is 0 while the order id and
        // extend are still echoed and the payment is recorded.
        assertEquals(0, pay.getInt("States"));
        assertEquals("order-1", pay.getString("OrderId"));
        assertEquals("cp", pay.getString("PaymentExtend"));
        assertEquals("order-1", received("sdk_payment", 1).get(0).getString("order_id"));
        UnityPlayer.messages.clear();
        SdkUnityClient.queryPurchaseHistory();
        assertEquals("an unpaid purchase adds nothing", history, forward("OnQueryPurchaseHistory").getString("ProductInfos"));
        SdkUnityClient.requestAllProductInfo();
        assertEquals(3, new org.json.JSONArray(forward("OnQueryAllProducts").getString("ProductInfos")).length());
    }

    @Test
    public void aPaidPurchaseSucceedsAndSendsTheFirstPaymentEventOnce() throws Exception {
        // Makes the billing stub complete purchases as paid; it is static, so it is reset in
        // finally.
        BillingClient.paidForTesting = true;
        try {
            // The static event list may already hold first_payment entries, so the count is
            // compared against this baseline.
            int before = Collections.frequency(FirebaseAnalytics.events, "first_payment");
            SdkUnityClient.callPay("{\"productId\":\"boysm.gem.60\",\"orderId\":\"order-2\",\"extend\":\"\"}");
            assertEquals(1, forward("OnPayResult").getInt("States"));
            SdkUnityClient.callPay("{\"productId\":\"boysm.gem.300\",\"orderId\":\"order-3\",\"extend\":\"\"}");
            assertEquals("order-3", forward("OnPayResult").getString("OrderId"));
            // Two paid purchases send first_payment only once.
            assertEquals(before + 1, Collections.frequency(FirebaseAnalytics.events, "first_payment"));
        } finally {
            BillingClient.paidForTesting = false;
        }
    }

    @Test
    public void shareByFacebookAndTwitterAnswersAndIsRecorded() throws Exception {
        SdkUnityClient.setConsent(true);
        // A link share through Facebook, answered OK at its screen, reports success.
        SdkUnityClient.share("{\"channel\":\"FaceBook\",\"targetUrl\":\"https://example.com/boysm\",\"shareTitle\":\"#boysm\"}");
        answer(true);
        assertEquals(1, forward("OnShareResult").getInt("States"));
        UnityPlayer.messages.clear();
        // An image path that does not exist fails the share with States 0.
        SdkUnityClient.share("{\"channel\":\"FaceBook\",\"imgPath\":\"/no/such.png\"}");
        assertEquals(0, forward("OnShareResult").getInt("States"));
        UnityPlayer.messages.clear();
        // A 1300x1300 picture of seeded random pixels barely compresses, so its PNG stays over 4
        // MiB (1 << 22 = 4,194,304 bytes) against 5,070,000 raw RGB bytes; the fixed seed writes
        // the same file each run.
        BufferedImage noise = new BufferedImage(1300, 1300, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int i = 0; i < 1300 * 1300; i++) {
            noise.setRGB(i % 1300, i / 1300, random.nextInt());
        }
        File photo = new File(activity.getFilesDir(), "photo.png");
        ImageIO.write(noise, "png", photo);
        assertTrue(photo.length() > 1 << 22);
        // Even this large image shares successfully through Facebook.
        SdkUnityClient.share("{\"channel\":\"FaceBook\",\"imgPath\":\"" + photo + "\"}");
        answer(true);
        assertEquals(1, forward("OnShareResult").getInt("States"));
        UnityPlayer.messages.clear();
        String image = new File(activity.getFilesDir(), "shot.png").getPath();
        SdkUnityClient.share("{\"channel\":\"Twitter\",\"imgPath\":\"" + image + "\",\"targetUrl\":\"https://example.com\",\"shareText\":\"Clear!\"}");
        // The Twitter share opens an ACTION_SEND composer whose text joins shareText and targetUrl
        // with a space and whose image is passed as a content uri, not a file path.
        Intent composer = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, composer.getAction());
        assertEquals("Clear! https://example.com", composer.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("content", ((android.net.Uri) composer.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        answer(true);
        assertEquals(1, forward("OnShareResult").getInt("States"));
        UnityPlayer.messages.clear();
        // Without imgPath the Twitter share fails with the message imageUri must not be null.
        SdkUnityClient.share("{\"channel\":\"Twitter\",\"targetUrl\":\"https://example.com/event\",\"shareText\":\"Join!\"}");
        assertEquals("imageUri must not be null", forward("OnShareResult").getString("Message"));
        UnityPlayer.messages.clear();
        // An image without targetUrl also fails the Twitter share.
        SdkUnityClient.share("{\"channel\":\"Twitter\",\"imgPath\":\"" + image + "\",\"shareText\":\"Clear!\"}");
        assertEquals(0, forward("OnShareResult").getInt("States"));
        // Each of the six share attempts, failed ones included, records one sdk_share event.
        assertEquals(6, received("sdk_share", 6).size());
    }

    @Test
    public void leaderboardsAndAchievementsNeedTheGoogleLogin() throws Exception {
        // Before a Google login the leaderboard screen is not started.
        SdkUnityClient.openLeaderboards();
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        login("GooglePlay", "aoi@gmail.com", GOOGLE);
        SdkUnityClient.updateLbScore("lb_stage", 1200);
        // A lower score after a higher one leaves the stored best at 1200.
        SdkUnityClient.updateLbScore("lb_stage", 900);
        assertEquals(1200L, (long) LeaderboardsClient.scores.get("lb_stage"));
        SdkUnityClient.openAssignLeaderboards("lb_stage");
        // The leaderboard screen is started for a result with request code 2003, the achievements
        // screen below with 2002.
        assertEquals(2003, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // -1 unlocks the achievement outright, while a positive count sets its steps, here 3.
        SdkUnityClient.achievementsUnlock("ach_first", -1);
        SdkUnityClient.achievementsUnlock("ach_steps", 3);
        assertTrue(AchievementsClient.unlocked.get("ach_first"));
        assertEquals(3, (int) AchievementsClient.steps.get("ach_steps"));
        SdkUnityClient.openAchievements();
        assertEquals(2002, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void storeReviewAndGameUpdateOpenThePlayScreens() throws Exception {
        SdkUnityClient.openStoreReview();
        // The review flow is started for a result with the review action.
        assertEquals(ReviewManager.ACTION_REVIEW, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        SdkUnityClient.gameUpdate(false, "");
        assertNull("no newer version in the store", shadowOf(activity).peekNextStartedActivityForResult());
        // With the store version property set, gameUpdate(true, "") starts the update screen and
        // an OK answer reports Progress 100; the property is JVM-wide, so it is cleared in
        // finally.
        System.setProperty(AppUpdateManager.STORE_VERSION_CODE_PROPERTY, "102782");
        try {
            SdkUnityClient.gameUpdate(true, "");
            answer(true);
            assertEquals(100, forward("OnUpdateResult").getInt("Progress"));
        } finally {
            System.clearProperty(AppUpdateManager.STORE_VERSION_CODE_PROPERTY);
        }
    }

    @Test
    public void permissionsAreRequestedAndAnswered() throws Exception {
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        // The shadow application has not granted the phone permission yet.
        assertFalse(SdkUnityClient.hasPermissions(phone));
        SdkUnityClient.requestPermissions(phone);
        // The request code the SDK used is read back so the result can be routed to it.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // A denial answers States 0.
        SdkClient.onRequestPermissionsResult(code, phone, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(0, forward("OnRequestPermissionResult").getInt("States"));
        // The grant goes to the shadow application first so hasPermissions agrees with the result
        // fed in.
        shadowOf(activity.getApplication()).grantPermissions(phone);
        SdkClient.onRequestPermissionsResult(code, phone, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(phone[0], forward("OnRequestPermissionResult").getString("Granted"));
        assertTrue(SdkUnityClient.hasPermissions(phone));
        SdkUnityClient.openAppPermissionSetting();
        // The settings page opens for the app's own package uri.
        assertEquals("package:jp.co.misarel.boysm", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void mobileIsBoundOnlyWithTheCodeTheServerSent() throws Exception {
        // The country list is JSON text; the check looks for the entry with cid 81.
        assertTrue(SdkUnityClient.getCountryCodeList().contains("\"cid\": \"81\""));
        SdkUnityClient.fetchSmsByCid("{\"cid\":\"81\",\"mobile\":\"9012345678\"}");
        assertEquals(6, forward("OnFetchMobileCode").getInt("CodeLength"));
        // The code passed is the one the local server last issued, so the bind succeeds and the
        // uid is +, cid and number: +819012345678.
        SdkUnityClient.bindSmsByCid("{\"cid\":\"81\",\"code\":\"" + server.lastCode() + "\"}", "9012345678");
        assertEquals("+819012345678", forward("OnBindAccount").getString("ChannelUid"));
        UnityPlayer.messages.clear();
        // An empty mobile number fails the code request.
        SdkUnityClient.fetchMobileCode("{\"cid\":\"886\"}", "");
        assertEquals(0, forward("OnFetchMobileCode").getInt("States"));
        SdkUnityClient.fetchMobileCode("{\"cid\":\"886\"}", "912345678");
        // Picks a code certain to differ from the issued one: 111111 when the server sent 000000,
        // else 000000.
        String wrong = server.lastCode().equals("000000") ? "111111" : "000000";
        SdkUnityClient.bindMobile("{\"cid\":\"886\"}", "912345678", wrong);
        JSONObject refused = forward("OnBindAccount");
        assertEquals(0, refused.getInt("States"));
        assertEquals("wrong code", refused.getString("ErrMsg"));
    }

    @Test
    public void verifiedInfoAndAntiAddictionFollowTheServersRecord() throws Exception {
        String uid = new JSONObject(login("GooglePlay", "aoi@gmail.com", GOOGLE).getString("UserInfo")).getString("channelUid");
        SdkUnityClient.getVerifiedInfo();
        // Before the server holds an age for this uid the info is unverified, and 95 played
        // minutes draw a limit notice.
        assertEquals("false", forward("OnGetVarifiedInfo").getString("Varified"));
        SdkUnityClient.reportAntiAddictExecute("{\"playMinutes\":95}");
        assertFalse(forward("OnLimitNotify").getString("NotifyInfo").isEmpty());
        UnityPlayer.messages.clear();
        // Recording age 20 for the logged-in uid makes the next query report an adult of 20.
        server.setAge(uid, 20);
        SdkUnityClient.getVerifiedInfo();
        JSONObject verified = forward("OnGetVarifiedInfo");
        assertEquals(1, verified.getInt("Adult"));
        assertEquals(20, verified.getInt("Age"));
        SdkUnityClient.reportAntiAddictExecute("{\"playMinutes\":95}");
        Thread.sleep(300);
        // No limit notice arrives for the adult; forward() gives null after waiting its 5 s.
        assertNull("an adult is not limited", forward("OnLimitNotify"));
    }

    @Test
    public void gdprDialogAnswerGoesToConsent() throws Exception {
        SdkUnityClient.gdprSetting();
        // A refusal in the dialog still counts as an answer, so the dialog is no longer pending.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(SdkUnityClient.hasPrivacyDialog());
        SdkUnityClient.gdprSetting();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Accepting records device_auth as setConsent does: the earlier refusal's step 2 first,
        // then step 1.
        List<JSONObject> auth = received("device_auth", 2);
        assertEquals("2", auth.get(0).getString("auth_step"));
        assertEquals("1", auth.get(1).getString("auth_step"));
        SdkUnityClient.gdprSetting();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // After a refusal the rebuilt environment shows the dialog as pending again.
        newProcess();
        assertTrue("a refusal lasts a restart", SdkUnityClient.hasPrivacyDialog());
        SdkUnityClient.dc("{\"event_id\":\"after_refusal\"}", "");
        Thread.sleep(500);
        assertTrue(received("after_refusal", 0).isEmpty());
    }

    @Test
    public void exitAsksAndAnswersOnExitGame() throws Exception {
        SdkUnityClient.exit();
        // Declining to exit answers OnExitGame with States 0.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, forward("OnExitGame").getInt("States"));
        SdkUnityClient.exit();
        // Confirming answers isShow true and States 1; both reads take the newest OnExitGame.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("true", forward("OnExitGame").getString("isShow"));
        assertEquals(1, forward("OnExitGame").getInt("States"));
    }

    @Test
    public void crashAndLogInfoAreAppendedUnderTheCachePath() throws Exception {
        // The cache path is the activity's cache directory, where both files below are written.
        assertEquals(activity.getCacheDir().getAbsolutePath(), SdkUnityClient.getCachePath());
        SdkUnityClient.saveCrashInfo("NullReferenceException", "no object", "at Stage.Start()");
        SdkUnityClient.saveLogInfo("Battle", "boss spawned", "WARNING");
        SdkUnityClient.saveLogInfo("Battle", "boss down", "Info");
        String crash = new String(Files.readAllBytes(new File(SdkUnityClient.getCachePath(), "crash.log").toPath()));
        // A crash is written as type: message, a newline, then the stack.
        assertTrue(crash.contains("NullReferenceException: no object\nat Stage.Start()"));
        List<String> log = Files.readAllLines(new File(SdkUnityClient.getCachePath(), "sdk.log").toPath());
        assertEquals(2, log.size());
        // Each saveLogInfo call adds one line; the level Info is written in lower case before tag:
        // message.
        assertTrue(log.get(1).endsWith("info Battle: boss down"));
    }

    @Test
    public void clipboardAndPagesOpenAsAsked() throws Exception {
        SdkUnityClient.setClipboard("FRIEND-1234");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("FRIEND-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        SdkUnityClient.showWebPage("https://example.com/notice", "{\"lang\":\"ja\"}");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The params JSON is appended to the page URL as a query string.
        assertEquals("https://example.com/notice?lang=ja", page.getDataString());
        SdkUnityClient.showCommunity("{\"topic\":\"events\"}");
        // showCommunity opens the community page with the params as its query.
        assertEquals("https://community.example.com/boysm?topic=events", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void pushTopicsAreSubscribedAndANotificationIsReported() throws Exception {
        SdkUnityClient.setPushTopics(new String[] {"news", "events"});
        // Each topic in the array is subscribed.
        assertTrue(FirebaseMessaging.topics.containsAll(java.util.Arrays.asList("news", "events")));
        Intent opened = new Intent(Intent.ACTION_MAIN).putExtra("campaign", "winter");
        // A client built for an activity launched with extras reports them in
        // OnNotificationResult.
        new SdkUnityClient(Robolectric.buildActivity(Activity.class, opened).setup().get());
        assertEquals("winter", new JSONObject(forward("OnNotificationResult").getString("Message")).getString("campaign"));
    }

    @Test
    public void analyticsEventsAndDay2RetentionOnceADay() throws Exception {
        SdkUnityClient.trackEventAnalytics("tutorial_complete", "{\"step\":\"5\"}");
        // The event is logged with its name followed by its parameters as a map.
        assertTrue(FirebaseAnalytics.events.contains("tutorial_complete {step=5}"));
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Stores the local midnight two days back, in seconds.
        HeSharedPreferences.put(activity, "he_keepevent_time", today.getTimeInMillis() / 1000 - 2 * 86400L);
        int before = Collections.frequency(FirebaseAnalytics.events, "Day2");
        new SdkUnityClient(activity);
        // Building the client twice adds one Day2, so the event goes out once a day.
        new SdkUnityClient(activity);
        assertEquals(before + 1, Collections.frequency(FirebaseAnalytics.events, "Day2"));
    }

    @Test
    public void backgroundAndForegroundGiveLifecycleSteps300And200() throws Exception {
        SdkUnityClient.setConsent(true);
        // Going to the background and back adds two lifecycle events after the start one.
        controller.pause().stop();
        controller.restart().resume();
        List<JSONObject> lifecycle = received("app_lifecycle", 3);
        // Background is load step 300 and foreground 200, and the foreground event carries
        // login_type 1.
        assertEquals("300", lifecycle.get(1).getString("load_step"));
        assertEquals("200", lifecycle.get(2).getString("load_step"));
        assertEquals("1", lifecycle.get(2).getString("login_type"));
    }
}
