/*
 * Signs the player in with Twitter and reports the account to the channel login callback. Each
 * login initializes the Twitter SDK from SdkConfigTwitter. It then reuses an active session or
 * runs the authorization flow, whose activity result must be forwarded to onActivityResult. Either
 * path ends in getTwitterData, which verifies the credentials, fetches the user, and reports the
 * token, the user ID string and extra JSON. Both the authorization and the user fetch report
 * failures through onFailed.
 */
package com.misarel.hei.account;

import android.app.Activity;
import android.content.Intent;

import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.basic.SdkConfigTwitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAdapterTwitter extends AccountAdapterBase {
    static private final String TAG = "[AccountAdapterTwitter] ";

    private TwitterAuthClient twitterAuthClient;
    private ChannelSDKLoginCallback callback;
    private Activity activity;

    /**
     * Returns true, so locally cached login information is used.
     */
    @Override
    public boolean useLoginCache() {
        // 使用本地缓存的登录信息
        return true;
    }

    @Override
    public boolean login(Activity activity, boolean isSwitchAccount, String extend, final ChannelSDKLoginCallback callback) {
        this.callback = callback;
        this.activity = activity;
        HeLog.d(TAG + "login  by  Twitter");

        // The SDK must be initialized before TwitterCore or TwitterAuthClient is touched below, so
        // this runs first on every login.
        Twitter.initialize(new TwitterConfig.Builder(activity)
                .twitterAuthConfig(new TwitterAuthConfig(SdkConfigTwitter.TWITTER_KEY, SdkConfigTwitter.TWITTER_SECRET))
                .debug(false)
                .build());

        // A new client is created on each login and kept in the field, because onActivityResult
        // needs this same instance to finish the authorization.
        twitterAuthClient = new TwitterAuthClient();
        TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        // With no active session, the user must authorize. Otherwise the stored session is reused
        // and goes straight to the user fetch.
        if (twitterSession == null) {
            twitterAuthClient.authorize(activity, new Callback<TwitterSession>() {

                @Override
                public void success(Result<TwitterSession> data) {
                    HeLog.d(TAG + "Twitter Success to authenticate user ");

                    TwitterSession twitterSession = data.data;
                    getTwitterData(twitterSession, callback);
                }

                @Override
                public void failure(TwitterException e) {
                    HeLog.e(TAG, "Twitter Failed to authenticate user ", e);
                    callback.onFailed(0, "twitter login failed : " + e.getMessage());
                }
            });
        } else {
            HeLog.d(TAG + "Twitter twitterSession ");
            getTwitterData(twitterSession, callback);
        }

        // Always returns false. The login result arrives through the callback.
        return false;
    }

    private void getTwitterData(final TwitterSession twitterSession, final ChannelSDKLoginCallback callback) {
        TwitterApiClient twitterApiClient = new TwitterApiClient(twitterSession);
        AccountService accountService = twitterApiClient.getAccountService();
        // The arguments are includeEntities, skipStatus and includeEmail. Passing true for
        // includeEmail is what makes user.email available below.
        accountService.verifyCredentials(true, false, true).enqueue(new Callback<User>() {
            @Override
            public void success(Result<User> data) {
                User user = data.data;
                // This string ID is what onLogin receives as the account ID.
                String idStr = user.idStr;

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id_str", user.id);
                    jsonObject.put("token", twitterSession.getAuthToken().token);
                    jsonObject.put("token_secret", twitterSession.getAuthToken().secret);
                    jsonObject.put("email", user.email);
                } catch (JSONException e) {
                    // A failed put is only printed, so the login is still reported with a partial
                    // JSON.
                    e.printStackTrace();
                }

                HeLog.d(TAG + "Twitter SocialId: " + idStr);
                // Reports the session token as the login token, the string ID as the account, and
                // the JSON holding id_str, token, token_secret and email as extra data.
                callback.onLogin(twitterSession.getAuthToken().token, idStr, jsonObject.toString());
            }

            @Override
            public void failure(TwitterException e) {
                // A session that exists but fails verification is reported as a failed login.
                callback.onFailed(0, "twitter login failed : " + e.getMessage());
                HeLog.e(TAG, "Twitter Failed to get user data ", e);
            }
        });
    }

    @Override
    public String getChannelAppId() {
        return SdkConfigTwitter.TWITTER_KEY;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        HeLog.d("Twitter onActivityResult  requestCode = " + requestCode + "   resultCode = " + resultCode);
        // Only results for Twitter's default auth request code, and only after login has created
        // the client, are passed on. Everything else is ignored.
        if (twitterAuthClient != null && requestCode == TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE) {
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }
}
