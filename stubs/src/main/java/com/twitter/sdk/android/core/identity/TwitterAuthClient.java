/* Stand-in for Twitter Kit's TwitterAuthClient (Twitter Kit can't be had here): a sign-in service whose user
 * is the device's Twitter account (AccountManager, type com.twitter.android.auth.login). authorize starts the
 * authorization screen for result with TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE; the result the host hands
 * to onActivityResult with RESULT_OK makes a session (generated token and secret, user id derived from the
 * account's name), keeps it as TwitterCore's active session and calls success; any other result, or no device
 * account, calls failure. */
package com.twitter.sdk.android.core.identity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class TwitterAuthClient {
    private static final String ACCOUNT_TYPE = "com.twitter.android.auth.login";

    private Context context;
    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.context = activity.getApplicationContext();
        this.callback = callback;
        activity.startActivityForResult(new Intent("com.twitter.sdk.android.core.identity.AUTHORIZE"),
                TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE || callback == null) {
            return;
        }
        Callback<TwitterSession> callback = this.callback;
        this.callback = null;
        if (resultCode != Activity.RESULT_OK) {
            callback.failure(new TwitterException("authorization not granted (result " + resultCode + ")"));
            return;
        }
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            callback.failure(new TwitterException("no Twitter account on this device"));
            return;
        }
        String name = accounts[0].name;
        long userId = UUID.nameUUIDFromBytes(("twitter:" + name).getBytes(StandardCharsets.UTF_8))
                .getMostSignificantBits() & Long.MAX_VALUE;
        TwitterAuthToken authToken = new TwitterAuthToken(userId + "-" + UUID.randomUUID().toString().replace("-", ""),
                UUID.randomUUID().toString().replace("-", ""));
        TwitterSession session = new TwitterSession(authToken, userId, name);
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
