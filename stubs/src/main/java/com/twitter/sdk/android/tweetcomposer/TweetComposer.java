/* Stand-in for Twitter Kit's TweetComposer (Twitter Kit can't be had here): the Builder's createIntent is an
 * ACTION_SEND intent carrying the text and the url (EXTRA_TEXT, "text url") and the image uri (EXTRA_STREAM,
 * readable by the receiver). */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URL;

public class TweetComposer {

    public static class Builder {
        private String text;
        private URL url;
        private Uri imageUri;

        public Builder(Context context) {
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Intent createIntent() {
            String urlText = url == null ? "" : url.toString();
            String fullText = TextUtils.isEmpty(text) ? urlText
                    : (TextUtils.isEmpty(urlText) ? text : text + " " + urlText);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, fullText);
            if (imageUri != null) {
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setType("text/plain");
            }
            return intent;
        }
    }
}
