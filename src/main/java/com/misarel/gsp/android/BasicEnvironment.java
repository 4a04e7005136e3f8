/*
 * Holds one process-wide SDK environment. create builds it once, making the device metadata, user
 * metadata, lifecycle helper and data-collection agent, and the getters hand those out afterwards.
 * create must run before getInstance, which throws otherwise. dcHost must also be set before init,
 * and the five-argument create does this, because GspMetaInfo reads it during construction. The
 * changeGameUserId overloads pass the player's identity to GspMetaHive. They start a new user
 * session in GspMetaInfo whenever the id differs from the one kept in the static gameUId.
 */
package com.misarel.gsp.android;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.helper.ApplicationLifeCycle;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.dc.utils.DateUtils;
import com.misarel.gsp.android.dc.utils.HeLog;
import com.misarel.gsp.android.dc.utils.HeSharedPreferences;
import com.misarel.gsp.android.exception.GspException;

/**
 * handle he sdk environment
 *
 */
public class BasicEnvironment {
    protected static final String TAG = "Environment";

    protected static BasicEnvironment instance = null;
    /**
     * Optional data-collection host override. When non-empty, GspMetaInfo uses it instead of the
     * server node's URL, so it must be assigned before init runs.
     */
    public static String dcHost;
    private GspMetaHive metaHive;
    private GspMetaInfo metaInfo;
    private GspDcAgent dcAgent;
    private ApplicationLifeCycle applicationLifeCycle;
    private Application application;
    /**
     * Last game user id seen by either changeGameUserId overload; it starts empty, so the first
     * call always creates a user session id.
     */
    private static String gameUId = "";
    /**
     * Static guard set by init so the components are built only once per process.
     */
    private static boolean isInit = false;
    private String dcPlatform;

    protected BasicEnvironment() {
    }

    public static BasicEnvironment create(Application application, String accountServerPlatform, String dcPlatform,
                                          DcServerNode dcServerNode, String dcHost) throws GspException {
        BasicEnvironment.dcHost = dcHost;
        // Delegates with accountServerPlatform also passed in the serverGroupId slot, empty
        // iapPublicKey and gspAccountHost, and "0" for both game server host and port.
        return create(application, accountServerPlatform, dcServerNode, accountServerPlatform, dcPlatform, "", "0", "0", "");
    }

    public static BasicEnvironment create(Application application,
                                          String accountServerPlatform, DcServerNode dcServerNode, String serverGroupId, String dcPlatform, String iapPublicKey,
                                          String gameServerHost, String gameServerPort, String gspAccountHost) throws GspException {
        // Only the first call builds the environment; later calls log and return the existing
        // instance, ignoring their arguments, although the five-argument overload has already
        // overwritten dcHost.
        if (instance == null) {
            // instance is assigned before init so that GspMetaInfo's constructor, which calls
            // getInstance, finds it instead of throwing.
            instance = new BasicEnvironment();
            instance.init(application, accountServerPlatform, dcServerNode, dcPlatform, gameServerHost, gameServerPort);

        } else {
            HeLog.e(TAG + "has been initialize yet");
        }
        return instance;
    }

    public static BasicEnvironment getInstance() {
        if (instance == null) {
            throw new RuntimeException("Environment has not been initialize yet");
        }
        return instance;
    }

    public GspMetaHive getMetaHive() {
        return metaHive;
    }

    public GspMetaInfo getMetaInfo() {
        return metaInfo;
    }

    public GspDcAgent getDcAgent() {
        return dcAgent;
    }

    public ApplicationLifeCycle getApplicationLifeCycle() {
        return applicationLifeCycle;
    }

    public Application getApplication() {
        return application;
    }

    public String getDcPlatform() {
        return dcPlatform;
    }

    /**
     * change game user userid
     * @param gameUserId
     * @param language
     * @param level
     */
    public void changeGameUserId(String gameUserId, String language, String level) {
        // The empty-id check and session handling run first, so an empty id throws before any
        // level is stored; the level is then kept per user, for example id "42" uses key
        // he_user_level_42.
        changeGameUserId(gameUserId, language);
        metaHive.setGameLevel(level);
        HeSharedPreferences.put(application, "he_user_level_" + gameUserId, level);
    }

    /**
     * This method is use for game server id is exist
     * change game user userid
     *
     * @param gameUserId
     * @param channel
     * @param gameServerId
     * @param language
     * @throws GspException
     */
    public void changeGameUserId(String gameUserId, String channel, String gameServerId, String language) throws GspException {
        // Unlike the two-argument overload, which throws IllegalArgumentException, this one
        // rejects an empty id with the checked GspException.
        if (TextUtils.isEmpty(gameUserId)) {
            throw new GspException("the input param gameUserId is null");
        }
        HeLog.d(TAG + "game userId set to: " + gameUserId);
        metaHive.setGameUserId(gameUserId, channel, gameServerId, language);
        // Repeating the same id keeps the current user session; a different id replaces both
        // gameUId and the session UUID.
        if (TextUtils.isEmpty(gameUId) || !gameUserId.equals(gameUId)) {
            gameUId = gameUserId;
            //if change user id, will change game session id.
            metaInfo.setUsersessionId();
        }
    }


    /**
     * This method is use for game server id not exist
     *
     * @param gameUserId
     * @param language
     */
    public void changeGameUserId(String gameUserId, String language) {
        if (TextUtils.isEmpty(gameUserId)) {
            throw new IllegalArgumentException("the input param gameUserId is null");
        }
        HeLog.d(TAG + "game userId set to: " + gameUserId);
        metaHive.setGameUserId(gameUserId);
        if (TextUtils.isEmpty(gameUId) || !gameUserId.equals(gameUId)) {
            gameUId = gameUserId;
            //if change user id, will change game session id.
            metaInfo.setUsersessionId();
        }
    }


    protected void init(Application application, String accountServerPlatform, DcServerNode dcServerNode, String dcPlatform, String gameServerHost,
                        String gameServerPort) {
        Log.d(TAG, ">>>>> Begin init Gsp Service ");
        this.application = application;
        // application and dcPlatform are assigned before the isInit check, so they are refreshed
        // even on an early return; dcPlatform must be set before GspMetaInfo is built because its
        // constructor reads it through getDcPlatform.
        this.dcPlatform = dcPlatform;
        if (isInit) {
            HeLog.d(TAG + ">>>>> Has init Dc ");
            return;
        }
        isInit = true;
        // metaInfo is created before the agent and reads BasicEnvironment.dcHost and the stored
        // privacy consent while being constructed.
        metaInfo = new GspMetaInfo(application, dcServerNode);
        applicationLifeCycle = new ApplicationLifeCycle();
        metaHive = new GspMetaHive(application, accountServerPlatform);
        metaHive.setGameServer(gameServerHost, gameServerPort);
        // The agent receives this environment, so metaInfo, metaHive and applicationLifeCycle must
        // already exist at this point.
        dcAgent = new GspDcAgent(this, dcPlatform);
        dcAgent.dcLifeCycle(0, 1);
        // The second dcLifeCycle call happens only when DateUtils.isBeforeMidnight() returns true.
        if (DateUtils.isBeforeMidnight()) {
            dcAgent.dcLifeCycle(2, 300);
        }
    }
}
