package com.misarel.gsp.android;

import android.app.Application;

import com.misarel.gsp.android.dc.utils.PropertiesUtils;

/**
 * The player's side of each data-collection event: user, channel, server, zone, role, level and
 * language, as the game last reported them, and the data-collection app id from the SDK's config.
 */
public class GspMetaHive {

    private final Application application;
    private final String accountServerPlatform;
    private String gameUserId = "";
    private String channel = "";
    private String gameServerId = "";
    private String language = "";
    private String gameLevel = "";
    private String gameZoneId = "";
    private String gameRoleId = "";
    private String gameServerHost = "";
    private String gameServerPort = "";

    public GspMetaHive(Application application, String accountServerPlatform) {
        this.application = application;
        this.accountServerPlatform = accountServerPlatform;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public void setGameUserId(String gameUserId, String channel, String gameServerId, String language) {
        this.gameUserId = gameUserId;
        this.channel = channel;
        this.gameServerId = gameServerId;
        this.language = language;
    }

    public void setGameLevel(String gameLevel) {
        this.gameLevel = gameLevel;
    }

    public void setGameServer(String host, String port) {
        this.gameServerHost = host;
        this.gameServerPort = port;
    }

    public void setGameZoneId(String gameZoneId) {
        this.gameZoneId = gameZoneId;
    }

    public void setGameRoleId(String gameRoleId) {
        this.gameRoleId = gameRoleId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public String getLanguage() {
        return language;
    }

    public String getGameLevel() {
        return gameLevel;
    }

    public String getGameZoneId() {
        return gameZoneId;
    }

    public String getGameRoleId() {
        return gameRoleId;
    }

    /**
     * The data-collection app id, key dc_app_id of the SDK's config file in assets ("" when absent:
     * the agent then drops every event).
     */
    public String getDcAppId() {
        return PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, "dc_app_id");
    }
}
