/*
 * The base of the channel account adapters. login is each channel's own; every other member
 * answers that the channel has no such thing (false, or the user info handed straight on; logout
 * has nothing to end and reports success at once). onActivityResult does nothing here, so
 * SdkClient can hand every result to every adapter.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.callback.ChannelSDKUserDetialCallback;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.entity.UserInfo;

public abstract class AccountAdapterBase {

    public abstract boolean login(Activity activity, boolean isSwitchAccount, String extend, ChannelSDKLoginCallback callback);

    /**
     * Channels without a logout of their own (Twitter) report success at once, so OnLogout and
     * switchAccount still go on.
     */
    public boolean logout(Activity activity, ChannelSDKCallback callback) {
        callback.onResult(ResultCode.Success, 0, "");
        return false;
    }

    public boolean isLoggin(Context context) {
        return false;
    }

    public String getChannelAppId() {
        return "";
    }

    public boolean needGetDetialInfo() {
        return false;
    }

    public boolean useLoginCache() {
        return false;
    }

    public void getUserDetialInfo(Activity activity, UserInfo userInfo, ChannelSDKUserDetialCallback callback) {
        callback.onSuccess(userInfo);
    }

    public boolean openAssignLeaderboards(Activity activity, String leaderboardId) {
        return false;
    }

    public boolean openLeaderboards(Activity activity) {
        return false;
    }

    public boolean updateScore(Activity activity, String leaderboardId, long score) {
        return false;
    }

    public boolean achievementsUnlock(Activity activity, String achievementId, int steps) {
        return false;
    }

    public boolean achievementsOpen(Activity activity) {
        return false;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
