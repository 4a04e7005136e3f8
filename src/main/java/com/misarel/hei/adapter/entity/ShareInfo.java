/*
 * What the game asks to share, read from share's JSON; a missing key reads as "".
 */
package com.misarel.hei.adapter.entity;

import org.json.JSONObject;

public class ShareInfo {
    /**
     * optString turns a non-string value into text, so a number 3 under any key is stored as "3".
     */
    private final String channel;
    private final String imgPath;
    private final String targetUrl;
    private final String shareTitle;
    private final String shareText;

    /**
     * optString does not throw, so a JSON with none of these keys still builds an object; its
     * channel is then "", and SdkClient.share finds no adapter for it.
     */
    public ShareInfo(JSONObject json) {
        channel = json.optString("channel");
        imgPath = json.optString("imgPath");
        targetUrl = json.optString("targetUrl");
        shareTitle = json.optString("shareTitle");
        shareText = json.optString("shareText");
    }

    public String getChannel() {
        return channel;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareText() {
        return shareText;
    }
}
