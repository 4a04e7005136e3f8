/*
 * Answers AccountAdapterBase.getUserDetialInfo with the user info, filled in as far as the
 * channel can.
 */
package com.misarel.hei.adapter.callback;

import com.misarel.hei.adapter.entity.UserInfo;

public interface ChannelSDKUserDetialCallback {
    void onSuccess(UserInfo userInfo);
}
