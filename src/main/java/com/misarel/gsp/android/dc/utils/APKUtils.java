package com.misarel.gsp.android.dc.utils;

import android.content.Context;

import com.misarel.gsp.android.dc.utils.walle.ChannelReader;

/**
 * Channel info from the installed APK's signing block, pair ChannelReader.APK_CHANNEL_ID (see
 * ChannelReader for the format).
 */
public class APKUtils {

    public static String getApkV2ChannelInfo(Context context) {
        return ChannelReader.getBlockValue(context, ChannelReader.APK_CHANNEL_ID);
    }
}
