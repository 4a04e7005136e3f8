/* Stand-in for the Facebook Android SDK's ShareDialog (the real SDK can't be had here): it can show link and
 * photo content. show starts the share screen for result (request code 64207), the intent carrying the link,
 * the hashtag and the photo count; photo content without a decoded photo reports onError at once. The result
 * the host hands back through the callback manager reports onSuccess (RESULT_OK, with a generated post id)
 * or onCancel to the registered share callback. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.UUID;

public class ShareDialog {
    private static final int SHARE_REQUEST_CODE = 64207;

    public enum Mode {
        AUTOMATIC
    }

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(SHARE_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE)));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(Object content) {
        show(content, Mode.AUTOMATIC);
    }

    public void show(Object content, Mode mode) {
        Intent intent = new Intent("com.facebook.share.SHARE");
        intent.putExtra("mode", mode.name());
        ShareHashtag hashtag;
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.putExtra("content_url", String.valueOf(link.getContentUrl()));
            hashtag = link.getShareHashtag();
        } else {
            SharePhotoContent photos = (SharePhotoContent) content;
            int count = 0;
            for (SharePhoto photo : photos.getPhotos()) {
                if (photo.getBitmap() != null) {
                    count++;
                }
            }
            if (count == 0) {
                callback.onError(new FacebookException("no photo to share"));
                return;
            }
            intent.putExtra("photo_count", count);
            hashtag = photos.getShareHashtag();
        }
        if (hashtag != null) {
            intent.putExtra("hashtag", hashtag.getHashtag());
        }
        activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
    }
}
