/*
 * Answers a channel operation that has no user to report, such as logout.
 */
package com.misarel.hei.adapter.callback;

public interface ChannelSDKCallback {
    void onResult(int states, int code, String msg);
}
