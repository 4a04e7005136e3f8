/*
 * Shares either a link or a single photo through the Facebook share dialog, and picks which one by
 * whether the share info carries an image path. shareTo stores the caller's callback in the static
 * field and builds link or photo content. It adds the share title as a hashtag when one is
 * present, then shows the content on the dialog held by BasicAdapterFaceBook. getBitmapFromPath
 * reads the image file and decodes it for the photo branch. When the dialog cannot show that kind
 * of content, the callback gets ResultCode.Failed at once.
 */
package com.misarel.hei.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.misarel.hei.adapter.callback.HeSDKResultCallback;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.entity.ShareInfo;
import com.misarel.hei.adapter.function.ShareAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.basic.BasicAdapterFaceBook;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ShareAdapterFaceBook extends ShareAdapterBase {

    private static final String TAG = "[ShareAdapterFaceBook] ";
    /**
     * Static, so the value stored by the most recent shareTo call is shared by every instance and
     * can be read from outside the class.
     */
    public static HeSDKResultCallback callback = null;

    @Override
    public void shareTo(Activity context, ShareInfo info, HeSDKResultCallback callback) {
        this.callback = callback;
        String imgPath = info.getImgPath();
        // A null or empty image path selects a link share of the target URL; any other path
        // selects a photo share.
        if (TextUtils.isEmpty(imgPath)) {
            String linkUrl = info.getTargetUrl();
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(linkUrl));
                String shareTitle = info.getShareTitle();
                if (!TextUtils.isEmpty(shareTitle)) {
                    // The share title becomes the hashtag text; an empty title leaves the content
                    // without a hashtag.
                    builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(shareTitle).build());
                }
                // Link content uses the dialog's default mode, while the photo branch asks for
                // AUTOMATIC explicitly.
                BasicAdapterFaceBook.shareDialog.show(builder.build());
            } else {
                callback.onResult(ResultCode.Failed, "\u672a\u5b89\u88c5FaceBook");
            }
        } else {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                // The file is read only after canShow succeeds, so nothing is loaded when the
                // dialog cannot show photos.
                Bitmap bitmap = getBitmapFromPath(imgPath);
                SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                SharePhotoContent.Builder builder = new SharePhotoContent.Builder()
                        .addPhoto(photo);
                String shareTitle = info.getShareTitle();
                if (!TextUtils.isEmpty(shareTitle)) {
                    builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(shareTitle).build());
                }
                BasicAdapterFaceBook.shareDialog.show(builder.build(), ShareDialog.Mode.AUTOMATIC);
            } else {
                callback.onResult(ResultCode.Failed, "\u672a\u5b89\u88c5FaceBook");
            }
        }
    }

    /**
     * Returns null when the file does not exist or its bytes do not decode; an exception while
     * reading is printed and also yields null.
     */
    public Bitmap getBitmapFromPath(String imgFile){
        Bitmap bitmap = null;

        File file = new File(imgFile);

        if (!file.exists()) {
            System.err.println("getBitmapFromPath: file not exists");
            return null;
        }
        // The buffer holds the whole file, which readFully fills before decodeByteArray runs.
        int bufferSize = (int) file.length();
        byte[] buffer = new byte[bufferSize];

        try (InputStream input = new FileInputStream(imgFile)) {
            new DataInputStream(input).readFully(buffer);
            bitmap = BitmapFactory.decodeByteArray(buffer, 0, bufferSize);
            // BitmapFactory returns null rather than throwing for bytes it cannot decode, so that
            // case is only logged.
            if(bitmap == null) {
                HeLog.e("facebook " + "获取图片失败: " + imgFile + "  could not be decode!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
