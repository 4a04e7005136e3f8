/*
 * Answers a share with ResultCode.Success or ResultCode.Failed and a message.
 */
package com.misarel.hei.adapter.callback;

public interface HeSDKResultCallback {
    void onResult(int states, String message);
}
