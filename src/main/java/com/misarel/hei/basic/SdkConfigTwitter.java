/*
 * The game's Twitter consumer key and secret, read from the SDK's config file (keys twitter_key and
 * twitter_secret) by init, which SdkClient's constructor calls.
 */
package com.misarel.hei.basic;

import android.content.Context;

import com.misarel.gsp.android.dc.utils.PropertiesUtils;

public class SdkConfigTwitter {
    public static String TWITTER_KEY = "";
    public static String TWITTER_SECRET = "";

    public static void init(Context context) {
        TWITTER_KEY = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "twitter_key");
        TWITTER_SECRET = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "twitter_secret");
    }
}
