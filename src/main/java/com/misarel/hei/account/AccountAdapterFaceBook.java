/*
 * Signs the player in with Facebook and fetches the profile through the Graph API. login either
 * reports an unexpired cached access token at once or clears the session and starts the
 * interactive login, which reports nothing from this method. The static callback and
 * BasicAdapterFaceBook.accessToken are shared state: login writes them, and getUserDetialInfo
 * reads the token for its request.
 */
package com.misarel.hei.account;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.callback.ChannelSDKUserDetialCallback;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.basic.BasicAdapterFaceBook;
import com.misarel.hei.basic.SdkConfigFaceBook;

import java.util.Arrays;

import org.json.JSONObject;

public class AccountAdapterFaceBook extends AccountAdapterBase {
    final static private String TAG = "[AccountAdapterFaceBook] ";

    /**
     * Public and static, so code outside this instance can reach the callback of the latest login
     * call. Each call to login overwrites it.
     */
    public static ChannelSDKLoginCallback callback = null;

    /**
     * Returns false, so the profile request in getUserDetialInfo is not needed after login.
     */
    @Override
    public boolean needGetDetialInfo() {
        // 是否需要获取用户详细信息
        return false;
    }


    @Override
    public boolean login(final Activity activity, boolean isSwitchAccount, String extend, final ChannelSDKLoginCallback callback) {
        // Stored before either branch runs, because the interactive branch finishes after this
        // method has returned.
        AccountAdapterFaceBook.callback = callback;
        HeLog.d("login  by  FaceBook");

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token counts only if it exists and has not expired. An expired token takes the
        // interactive path.
        boolean isLoggedIn = (accessToken != null && !accessToken.isExpired());
        if (isLoggedIn) {//已登录
            String token = accessToken.getToken();
            String facebookId = accessToken.getUserId();
            // Publishing the token here is what lets getUserDetialInfo build its Graph request.
            BasicAdapterFaceBook.accessToken = accessToken;
            // The third argument is the extra data, which is empty for Facebook.
            callback.onLogin(token, facebookId, "");
        } else {//未登录

            // Logging out first drops any stale or expired session, so the login flow starts
            // fresh.
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(
                            "email", "public_profile", "user_friends"));

        }
        // Returns false on both paths. Success is reported through the callback.
        return false;
    }

    @Override
    public boolean logout(Activity activity, final ChannelSDKCallback callback) {
        LoginManager.getInstance().logOut();
        // Reports the result with the fixed values 1, 0 and an empty message, without waiting for
        // anything.
        callback.onResult(1, 0, "");
        return false;
    }

    @Override
    public String getChannelAppId() {
        return SdkConfigFaceBook.APP_ID;
    }

    @Override
    public void getUserDetialInfo(final Activity activity, final UserInfo userDetial, final ChannelSDKUserDetialCallback callback) {
        //请求用户信息
        GraphRequest request = GraphRequest.newMeRequest(
                BasicAdapterFaceBook.accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject json,
                            GraphResponse response) {
                        HeLog.d("[AccountAdapterFaceBook] GraphResponse : " + response.toString());
                        if (json != null) {
                            userDetial.setUserName(json.optString("name"));
                        }
                        callback.onSuccess(userDetial);
                    }
                });
        // Limits the response to id, name and link.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link");
        request.setParameters(parameters);
        // Runs off the calling thread. The callback above fires once the response arrives.
        request.executeAsync();
    }
}
