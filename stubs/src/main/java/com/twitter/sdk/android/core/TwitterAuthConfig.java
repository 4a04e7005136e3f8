/* Stand-in for Twitter Kit's TwitterAuthConfig (Twitter Kit can't be had here): the request code of the
 * authorization screen; the app's consumer key and secret are taken and not kept. */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
