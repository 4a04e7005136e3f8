/*
 * Sets Facebook up for the game's activity: init reads the config, makes the callback manager and
 * the share dialog, and registers the login and share callbacks, which answer the static callbacks
 * of AccountAdapterFaceBook and ShareAdapterFaceBook. The host hands its activity results to
 * onActivityResult, which passes them to the callback manager.
 */
package com.misarel.hei.basic;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.misarel.hei.account.AccountAdapterFaceBook;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.share.ShareAdapterFaceBook;

public class BasicAdapterFaceBook {
    private static final String TAG = "[BasicAdapterFaceBook] ";

    /** The token of the latest login; AccountAdapterFaceBook's Graph request uses it. */
    public static AccessToken accessToken;
    /** The share dialog for the game's activity; ShareAdapterFaceBook shows on it. */
    public static ShareDialog shareDialog;
    /**
     * Null until init runs; onActivityResult drops every result that comes before that.
     */
    private static CallbackManager callbackManager;

    /**
     * Must run before any Facebook login or share, because it builds the callback manager and the
     * dialog they report through. A second call replaces both and registers the callbacks again on
     * the new ones.
     */
    public static void init(Activity activity) {
        // The config is read first, so APP_ID is set before any Facebook object is built.
        SdkConfigFaceBook.init(activity);
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);

        // LoginManager is one shared instance. AccountAdapterFaceBook.callback is read when each
        // answer comes in, not when the callback is registered, so the adapter can set it just
        // before each login.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                HeLog.d(TAG + "login success");
                // The token is stored before the login callback runs, so the adapter's Graph
                // request, if the callback starts one, finds it set.
                accessToken = result.getAccessToken();
                if (AccountAdapterFaceBook.callback != null) {
                    // The login reports no extra data, so extend is always "".
                    AccountAdapterFaceBook.callback.onLogin(accessToken.getToken(), accessToken.getUserId(), "");
                }
            }

            @Override
            public void onCancel() {
                HeLog.d(TAG + "login cancel");
                if (AccountAdapterFaceBook.callback != null) {
                    // Cancel and error both report code 0; only the message tells them apart.
                    AccountAdapterFaceBook.callback.onFailed(0, "facebook login cancel");
                }
            }

            @Override
            public void onError(FacebookException error) {
                HeLog.e(TAG, "login error", error);
                if (AccountAdapterFaceBook.callback != null) {
                    AccountAdapterFaceBook.callback.onFailed(0, "facebook login failed : " + error.getMessage());
                }
            }
        });

        // Share answers go to ShareAdapterFaceBook.callback, read when each answer arrives; the
        // post id appears only in the log.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                HeLog.d(TAG + "share success, postId = " + result.getPostId());
                if (ShareAdapterFaceBook.callback != null) {
                    ShareAdapterFaceBook.callback.onResult(ResultCode.Success, "");
                }
            }

            @Override
            public void onCancel() {
                HeLog.d(TAG + "share cancel");
                if (ShareAdapterFaceBook.callback != null) {
                    // A cancelled share counts as Failed, so the game sees success only when the
                    // dialog reports one.
                    ShareAdapterFaceBook.callback.onResult(ResultCode.Failed, "facebook share cancel");
                }
            }

            @Override
            public void onError(FacebookException error) {
                HeLog.e(TAG, "share error", error);
                if (ShareAdapterFaceBook.callback != null) {
                    ShareAdapterFaceBook.callback.onResult(ResultCode.Failed, "facebook share failed : " + error.getMessage());
                }
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both login and share results go through this single callback manager, which sends each
        // result to the callback that owns its request code.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
