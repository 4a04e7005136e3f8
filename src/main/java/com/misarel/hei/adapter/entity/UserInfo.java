/*
 * The user a channel login reports (OnLogin, OnSwitchAccount). toJson is the form SdkCallback
 * hands to the game.
 */
package com.misarel.hei.adapter.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final String channel;
    private final String channelUid;
    private final String token;
    private final String extend;
    private final String channelAppId;
    /**
     * Starts as "", so toJson always has a userName key, even when no detail step called
     * setUserName.
     */
    private String userName = "";

    /**
     * The values are stored exactly as the login callback gave them; nothing here checks or fills
     * them in.
     */
    public UserInfo(String channel, String channelUid, String token, String extend, String channelAppId) {
        this.channel = channel;
        this.channelUid = channelUid;
        this.token = token;
        this.extend = extend;
        this.channelAppId = channelAppId;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * All six keys are written in a fixed order, and the JSON text is built fresh on each call, so
     * a later setUserName shows up in the next call.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("channel", channel);
            json.put("channelUid", channelUid);
            json.put("token", token);
            json.put("extend", extend);
            json.put("channelAppId", channelAppId);
            json.put("userName", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
