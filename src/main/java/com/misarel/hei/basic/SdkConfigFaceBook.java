/*
 * The game's Facebook app id, read from the SDK's config file (key facebook_app_id) by init, which
 * BasicAdapterFaceBook.init calls.
 */
package com.misarel.hei.basic;

import android.content.Context;

import com.misarel.gsp.android.dc.utils.PropertiesUtils;

public class SdkConfigFaceBook {
    public static String APP_ID = "";

    public static void init(Context context) {
        APP_ID = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "facebook_app_id");
    }
}
