/*
 * The base of the share adapters: shareTo is each channel's own; onActivityResult does nothing
 * here, so SdkClient can hand every result to every adapter.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;
import android.content.Intent;

import com.misarel.hei.adapter.callback.HeSDKResultCallback;
import com.misarel.hei.adapter.entity.ShareInfo;

public abstract class ShareAdapterBase {

    public abstract void shareTo(Activity activity, ShareInfo info, HeSDKResultCallback callback);

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
