/*
 * Answers a channel login: the channel's token, its user id and extra data (JSON or ""), or a
 * failure with its code and message.
 */
package com.misarel.hei.adapter.callback;

public interface ChannelSDKLoginCallback {
    void onLogin(String token, String uid, String extend);

    void onFailed(int code, String msg);
}
