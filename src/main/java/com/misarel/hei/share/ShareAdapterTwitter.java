/*
 * Shares text, a link and an image through the Twitter composer: the image path becomes a content
 * URI via HeTwitterFileProvider, and the composer intent is started for a result. shareTo keeps
 * the callback in a static field and the share info in an instance field. The host activity has to
 * forward its activity results to onActivityResult, which answers the stored callback for the
 * matching request code.
 */
package com.misarel.hei.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.misarel.hei.adapter.callback.HeSDKResultCallback;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.entity.ShareInfo;
import com.misarel.hei.adapter.function.ShareAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.SysUtils;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class ShareAdapterTwitter extends ShareAdapterBase {
    private static final String TAG = "[ShareAdapterTwitter] ";
    public static HeSDKResultCallback callback = null;
    /**
     * Ties the composer started in shareTo to the result handled in onActivityResult; 0x8D is 141.
     */
    private final static int TWEET_COMPOSER_CODE = 0x8D;
    private ShareInfo info;

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        HeLog.d(TAG + " onActivityShareResult  requestCode = " + requestCode + "   resultCode = " + resultCode);
        if (requestCode == TWEET_COMPOSER_CODE) {
            if (callback != null) {
                // The result code is not checked, so any result for this request, including a
                // cancel, is reported as Success with an empty message.
                callback.onResult(ResultCode.Success, "");
            }
        }
    }

    @Override
    public void shareTo(Activity context, ShareInfo info, HeSDKResultCallback callback) {
        this.callback = callback;
        this.info = info;
        String imgPath = info.getImgPath();
        String content = info.getShareText();
        String linkUrl = info.getTargetUrl();
        // The authority is the app's package name plus .fileprovider and must match a provider
        // declared for the app; a null URI ends the share with Failed before any intent is built.
        Uri imageUri = HeTwitterFileProvider.getUriForFile(context, SysUtils.getPackageName(context) + ".fileprovider", new File(imgPath));
        if (imageUri == null) {
            callback.onResult(ResultCode.Failed, "imageUri must not be null");
            return;
        }
        Intent intent = null;
        try {
            // The link is parsed into a URL here, so a missing or malformed target URL lands in
            // the catch below, which ends the share with Failed.
            intent = new TweetComposer.Builder(context)
                    .text(content)
                    .url(new URL(linkUrl))
                    .image(imageUri)
                    .createIntent();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            callback.onResult(ResultCode.Failed, e.getMessage());
            return;
        }
        context.startActivityForResult(intent, TWEET_COMPOSER_CODE);
    }
}
