/*
 * Collects analytics events, adds common session, user and device fields to them, and uploads them
 * in batches from a background thread. Callers go through record, directly or through the dc
 * helpers; commonDc stamps the shared fields, then sdkDc and pushData turn the map into JSON,
 * append it to the DataQueue and notify msgEvent to wake the uploader. The uploader waits for
 * connectivity and drains the queue batch by batch. It deletes a batch only when the post succeeds
 * and the last request carries agree. A lifecycle listener runs a five-minute heartbeat and a
 * five-second queue flush on the shared timer while the app is in the foreground, and cancels both
 * in the background.
 */
package com.misarel.gsp.android.dc;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.helper.AppTaskManager;
import com.misarel.gsp.android.dc.helper.ApplicationLifeCycle;
import com.misarel.gsp.android.dc.helper.DataHelper;
import com.misarel.gsp.android.dc.helper.DataQueue;
import com.misarel.gsp.android.dc.model.DcConst;
import com.misarel.gsp.android.dc.open.DcOverSea;
import com.misarel.gsp.android.dc.utils.DateUtils;
import com.misarel.gsp.android.dc.utils.HeLog;
import com.misarel.gsp.android.dc.utils.HeSharedPreferences;
import com.misarel.gsp.android.dc.utils.NetworkUtils;
import com.misarel.gsp.android.dc.utils.PropertiesUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class GspDcAgent {

    private static final String TAG = "[GspDcAgent] ";
    /**
     * Monitor shared by pushData, which sets pushed and notifies, and the uploader thread, which
     * waits only while pushed is false, so a push made while it drains starts another drain.
     */
    private final Object msgEvent = new Object();
    private boolean pushed = false;
    private final String dcPlatform;
    private String dcAppId = "";
    /**
     * Daemon timer shared by the heartbeat and flush task managers, so it never keeps the process
     * alive on its own.
     */
    private final Timer dcTimer = new Timer("DcTimer", true);
    /**
     * Wall-clock milliseconds captured at load_step 1, used by commonDc to compute
     * load_interval_all for later steps.
     */
    private long loadTime=0;

    private final Application app;
    private final GspMetaInfo metaInfo;
    private final GspMetaHive metaHive;

    /**
     * Pending event JSON strings. pushData appends to it, the uploader reads and deletes from it,
     * and the flush task writes it to a file every five seconds.
     */
    private final DataQueue queue;


    public GspDcAgent(BasicEnvironment env, String dcPlatform) {
        this.metaInfo = env.getMetaInfo();
        this.metaHive = env.getMetaHive();
        this.app = env.getApplication();
        this.queue = new DataQueue(app);
        // Read once here; if it is empty, record drops every event for the life of this agent.
        this.dcAppId = metaHive.getDcAppId();
        this.dcPlatform = dcPlatform;

        // 启动后台线程
        final Thread bgThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass polls connectivity once a second, drains the queue, then blocks until
                // pushData notifies, unless a push came during the drain. Any exception, including
                // an interrupt, is swallowed and the loop starts again with another drain.
                while (true) {
                    try {
                        while (!NetworkUtils.isConnect(app)) {
                            Thread.sleep(1000);
                        }
                        sendDataToServer();
                        synchronized (msgEvent) {
                            if (!pushed) {
                                msgEvent.wait();
                            }
                            pushed = false;
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });

        bgThread.setDaemon(true);
        bgThread.start();

        // 监听应用生命周期
        final ApplicationLifeCycle lifecycle = ApplicationLifeCycle.get(app);
        // The adapter's constructor schedules the heartbeat and flush tasks at once, so both run
        // from construction onward.
        lifecycle.addListener(new AppActivityAdapter());
    }

    /**
     * Returns the agent held by the BasicEnvironment singleton; the dc helpers below record
     * through it rather than through this.
     */
    public static GspDcAgent getInstance(){
        return BasicEnvironment.getInstance().getDcAgent();
    }

    /**
     * 发送数据到SERVER
     */
    private void sendDataToServer() {
        // Sends one batch per pass. After success it passes the index of the batch's last entry to
        // delSendData.
        while (queue.hasData()) {
            List<DataQueue.Entry> bundle = queue.getSendData();
            try {
                // 提交数据到服务器
                final LinkedList<JSONObject> reqs = new LinkedList<JSONObject>();
                for (DataQueue.Entry entry : bundle) {
                    reqs.add(new JSONObject(entry.data));
                }
                DataHelper.respFromPostDeflate(metaInfo.getDcServerNodeUrl(), reqs);

                // The agree flag is read from the last request object after the post. If it is
                // false, the loop stops and the batch stays queued for a later wake-up.
                if (reqs.getLast().optBoolean("agree")) {
                    queue.delSendData(bundle.get(bundle.size() - 1).index);
                } else {
                    HeLog.d(TAG + "本批次数据未同意隐私协议，不删除本地数据");
                    break;
                }
            } catch (Exception e) {
                HeLog.e(TAG, "Unable to post data to dc", e);
                break;
            }
        }
    }

    /**
     * Values are copied key by key into a flat JSON object. A key that fails to go in is logged
     * and skipped. A null map is only logged and nothing is queued.
     */
    private void pushData(Map<String, String> params) {
        if (params != null) {
            final JSONObject bundle = new JSONObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    bundle.put(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    HeLog.e(TAG, "Unable to put set json object, so wierd", e);
                }
            }

            HeLog.d(TAG + ">>>>>>>>>> 加入到待发送DC队列的数据是：" + bundle);
            queue.push(bundle.toString());
            // 一有数据就去通知
            synchronized (msgEvent) {
                pushed = true;
                msgEvent.notify();
            }
        } else {
            HeLog.d(TAG + ">>>>>>>>>> GspDcmanager send params is null");
        }
    }

    /**
     * Null or empty falls back. For example, an empty game user id becomes "0" for uid.
     */
    private String getDefalutValue(String value, String defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        } else {
            return value;
        }
    }

    /**
     * Repeats the dcAppId check from record, so an empty id never reaches the queue.
     */
    private void sdkDc(Map<String, String> gspparams) {
        if (TextUtils.isEmpty(dcAppId)) {
            HeLog.e(TAG + "unique_key is null, dc exit...");
            return;
        }

        this.pushData(gspparams);
    }

    /**
     * Mutates and returns the same map. Caller values for keys such as appid, uid or user_level
     * are overwritten by the values set here.
     */
    private Map<String, String> commonDc(String event_id,Map<String, String> gspparams) {
        gspparams.put("appid", dcAppId);
        gspparams.put("uid", getDefalutValue(metaHive.getGameUserId(), "0"));
        gspparams.put("game_version", metaInfo.getGameVersion());                     // 游戏版本
        gspparams.put("user_level", getDefalutValue(metaHive.getGameLevel(), "0"));
        gspparams.put("user_platform", dcPlatform);
        if(!TextUtils.isEmpty(metaInfo.getApkCommentSubPlatform())){
            gspparams.put("sub_platform", metaInfo.getApkCommentSubPlatform());                         // 二级平台
        }
        gspparams.put("client_time", metaInfo.getClientTime());
        gspparams.put("time_zone", metaInfo.getTimeZone() + "");
        gspparams.put("udid", metaInfo.getAndroidId());
        gspparams.put("user_location", metaInfo.getUserLocation());
        gspparams.put("dcsession_id", metaInfo.getSessionUuid());
        gspparams.put("dcseq_id", metaInfo.getSeq_id() + "");

        if(!TextUtils.isEmpty(metaInfo.getUsersessionId())) {
            gspparams.put("usersession_id", metaInfo.getUsersessionId());
        }

        gspparams.put("ip", metaInfo.getIp());
        gspparams.put("is_first_installkey", metaInfo.getIsFirstInstallkey() + "");
        gspparams.put("install_key", metaInfo.getInstallKey());

        // Worked timing: step 1 at t=1000 sets load_interval_all to 0 and loadTime to 1000; step
        // 200 at t=4500 gives 3500. Before any step 1, loadTime is 0, so the interval equals the
        // current time in milliseconds.
        if (event_id.equals("app_lifecycle")) {
            if ("1".equals(gspparams.get("load_step"))) {
                gspparams.put("load_interval_all","0"); //load耗时开始时,初始化为0
                loadTime=System.currentTimeMillis();
            } else {
                gspparams.put("load_interval_all",String.valueOf(System.currentTimeMillis()-loadTime)); //load步骤耗时总和
            }

            // dcLifeCycle always supplies login_type for step 200, so this default only applies to
            // direct record calls that omit it; the same holds for logout_type at step 300.
            if ("200".equals(gspparams.get("load_step")) && !gspparams.containsKey("login_type")) {
                gspparams.put("login_type","0"); //字段默认为0
            }

            if ("300".equals(gspparams.get("load_step")) && !gspparams.containsKey("logout_type")) {
                gspparams.put("logout_type","0"); //字段默认为0
            }
        }

        // Only these five event ids carry channel, role and device identifier fields; every other
        // event gets just the common set above.
        if (event_id.equals("app_lifecycle") || event_id.equals("game_heartbeat") || event_id.equals("testgame_event") || event_id.equals("device_auth") || event_id.equals("adv_attr")) {
            gspparams.put("channel_id", metaInfo.getApkCommentChannelId());
            gspparams.put("track_id", metaInfo.getApkCommentTrackId());
            gspparams.put("boot_time", String.valueOf(metaInfo.getBootTimeMillis()));
            gspparams.put("is_simulator", metaInfo.isSimulator() + "");
            gspparams.put("browser", metaInfo.getBrowser());
            gspparams.put("user_partition", getDefalutValue(metaHive.getGameZoneId(), "0"));
            gspparams.put("user_server", getDefalutValue(metaHive.getGameServerId(), "0"));
            gspparams.put("role_id", getDefalutValue(metaHive.getGameRoleId(), "0"));

            gspparams.put("imei", metaInfo.getImei());
            gspparams.put("oaid", metaInfo.getOaid());
            gspparams.put("vaid", metaInfo.getVaid());
            gspparams.put("aaid", metaInfo.getAaid());
            gspparams.put("google_aid", metaInfo.getGaid());
            gspparams.put("android_id", metaInfo.getAndroidId());
            gspparams.put("device_model", metaInfo.getDeviceModel());
            gspparams.put("device_pixel", metaInfo.getDevicePixel());
            gspparams.put("screen_size", metaInfo.getScreenSize());
            gspparams.put("os_version", metaInfo.getOsVersion());
            gspparams.put("is_crack", metaInfo.isCrack() + "");
            gspparams.put("network_type", metaInfo.getNetworkType());
            gspparams.put("carrier", metaInfo.getCarrier());
            gspparams.put("lang", metaInfo.getLang());
        }

        return gspparams;
    }

    /**
     * A null or empty map is replaced with a new one. A non-empty caller map is changed in place,
     * gaining event_id and all common fields.
     */
    public void record(String event_id, Map<String, String> gspparams) {
        HeLog.w(TAG + ">>>>>>>>>>>>>>> dc " + event_id + " begin >>>>>>>>>>>>>>>");
        if (TextUtils.isEmpty(dcAppId)) {
            HeLog.e(TAG + "dcAppId is null, dc exit...");
            return;
        }

        if (gspparams == null || gspparams.size() == 0) {
            gspparams = new HashMap<String, String>();
        }
        gspparams.put("event_id", event_id);

        // event_id is put first so it is already in the map commonDc returns.
        gspparams = commonDc(event_id, gspparams);
        this.sdkDc(gspparams);

        HeLog.d(TAG + "<<<<<<<<<<<<<<<< dc " + event_id + " end <<<<<<<<<<<<<<<<");
    }

    /**
     * online_time is in seconds. If DcOverSea has a game app id set, the event goes there instead
     * of this agent's queue.
     */
    private void dcHeartbeat(long onlinetime) {
        final Map<String, String> dcstr = new HashMap<String, String>();
        dcstr.put("online_time", String.valueOf(onlinetime));
        if (TextUtils.isEmpty(DcOverSea.gameDcAppID)) {
            this.record("game_heartbeat", dcstr);
        } else {
            DcOverSea.dcRecord("game_heartbeat", dcstr);
        }
    }

    /**
     * load_result is stored only as login_type for step 200 or logout_type for step 300; other
     * steps ignore it. Step 1 also adds sdk_version from the assets config when present. The same
     * DcOverSea routing as the heartbeat applies.
     */
    public void dcLifeCycle(int load_result, int load_step) {
        Map<String, String> dcstr = new HashMap<String, String>();
        dcstr.put("load_step", load_step + "");
        if (load_step == 200) {
            dcstr.put("login_type", load_result + "");
        } else if (load_step == 300) {
            dcstr.put("logout_type", load_result + "");
        } else if (load_step == 1){
            String sdkversion = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(app, "sdk_plugin_id");
            if (!TextUtils.isEmpty(sdkversion)) {
                dcstr.put("sdk_version", sdkversion);
            }
        }

        if (TextUtils.isEmpty(DcOverSea.gameDcAppID)) {
            this.record("app_lifecycle", dcstr);
        } else {
            DcOverSea.dcRecord("app_lifecycle", dcstr);
        }
    }


    /**
     * Always sends through the environment's agent; no DcOverSea routing applies here.
     */
    public void dcPush(String push_step, String push_result) {
        HeLog.d(TAG + " dcPush " + " push_step : " + push_step);
        Map<String, String> dcstr = new HashMap<String, String>();
        dcstr.put("push_step", push_step);
        dcstr.put("push_result", push_result);
        getInstance().record("game_push", dcstr);
    }

    /**
     * dc common and device info for sdk
     * @return common dc json string
     */
    public String getDcBaseInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("appid", dcAppId);
            json.put("game_version", metaInfo.getGameVersion());
            json.put("user_platform", dcPlatform);
            json.put("client_time", metaInfo.getClientTime());
            json.put("time_zone", metaInfo.getTimeZone() + "");
            json.put("udid", metaInfo.getAndroidId());
            json.put("user_location", metaInfo.getUserLocation());
            json.put("dcsession_id", metaInfo.getSessionUuid());
            json.put("dcseq_id", metaInfo.getSeq_id() + "");
            json.put("usersession_id", metaInfo.getUsersessionId());
            json.put("ip", metaInfo.getIp());
            json.put("game_versioncode", metaInfo.getGameVersionCode());
            json.put("package_name", metaInfo.getPackageName());
            json.put("availRAMSize", metaInfo.getAvailRAMSize());
            json.put("totalRAMSize", metaInfo.getTotalRAMSize());
            json.put("availROMSize", metaInfo.getAvailROMSize());
            json.put("totalROMSize", metaInfo.getTotalROMSize());

            String subPlatform = metaInfo.getApkCommentSubPlatform();
            json.put("sub_platform", TextUtils.isEmpty(subPlatform) ? "" : subPlatform);
            String channelId = metaInfo.getApkCommentChannelId();
            json.put("channel_id", TextUtils.isEmpty(channelId) ? "" : channelId);

            String userLocation = metaInfo.getUserLocation();
            String lang = metaInfo.getLang();
            // Worked mapping: lang "zh" with location "CN" gives zh_hans, "zh" with any other
            // location gives zh_hant, and other languages pass through unchanged.
            if (lang.equals("zh")) {
                if (userLocation.equals("CN")) {
                    json.put("lang", "zh_hans");
                } else {
                    json.put("lang", "zh_hant");
                }
            } else {
                json.put("lang", lang);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Category and sub_category are fixed; the remaining arguments are stored as given under their
     * pay_ keys.
     */
    public void dcPayemnt(String message, String step, String code, String orderId, String type) {
        Map<String, String> dcstr = new HashMap<String, String>();
        dcstr.put("category", "hei");
        dcstr.put("sub_category", "payment");
        dcstr.put("pay_message", message);
        dcstr.put("pay_step", step);
        dcstr.put("pay_code", code);
        dcstr.put("pay_type", type);
        dcstr.put("order_id", orderId);
        getInstance().record("sdk_payment", dcstr);
    }


    /**
     * Defaults op_seq to 1.
     */
    public void dcLogin(String channelName, String opStep, String opResult, String opMessage, String channelUid, boolean isBindAccount) {
        dcLogin(channelName, opStep, opResult, opMessage, channelUid, isBindAccount, 1);
    }

    public void dcLogin(String channelName, String opStep, String opResult, String opMessage, String channelUid, boolean isBindAccount, int opSeq) {
        Map<String, String> dcstr = new HashMap<String, String>();
        dcstr.put("category", "hei_login");
        dcstr.put("is_bind_account", "" + isBindAccount);
        dcstr.put("channel_name", channelName);
        dcstr.put("op_step", opStep);
        dcstr.put("op_result", opResult);
        dcstr.put("op_message", opMessage);
        dcstr.put("channel_uid", channelUid);
        dcstr.put("op_seq", "" + opSeq);
        getInstance().record("sdk_login", dcstr);
    }

    /**
     * Shares the sdk_login event id with login, logout and user info. Only the category value
     * tells them apart.
     */
    public void dcBind(String channelName, String bindChannelName, String channelUid, String bindChannelUid, String opStep, String opMessage, String opResult) {
        Map<String, String> dcstr = new HashMap<String, String>();
        dcstr.put("category", "hei_bind");
        dcstr.put("channel_name", channelName);
        dcstr.put("channel_uid", channelUid);
        dcstr.put("bind_channel_name", bindChannelName);
        dcstr.put("bind_channel_uid", bindChannelUid);
        dcstr.put("op_step", opStep);
        dcstr.put("op_message", opMessage);
        dcstr.put("op_result", opResult);
        getInstance().record("sdk_login", dcstr);
    }

    /**
     * param may be null; record then starts from an empty map.
     */
    public void dcShare(Map<String, String> param) {
        getInstance().record("sdk_share", param);
    }

    public void dcUserInfo(Map<String, String> param) {
        getInstance().record("sdk_login", param);
    }

    public void dcLogout(String channelName, String opStep, String opMessage, String opResult) {
        Map<String, String> dcstr = new HashMap<String, String>();
        dcstr.put("category", "hei_logout");
        dcstr.put("channel_name", channelName);
        dcstr.put("op_step", opStep);
        dcstr.put("op_message", opMessage);
        dcstr.put("op_result", opResult);
        getInstance().record("sdk_login", dcstr);
    }

    /**
     * 记录等级，等级变化时打点 lvl_up
     */
    public void dcLvlUp(String lvl, String userId) {
        metaHive.setGameLevel(lvl);        // 游戏等级
        String level_before = HeSharedPreferences.getString(app, "he_user_level_" + userId);
        HeLog.d(TAG + " level_before : " + level_before + "  level: " + lvl);

        if (!TextUtils.isEmpty(lvl) && !"0".equals(lvl) &&
                !TextUtils.isEmpty(level_before) && !"0".equals(level_before)) {
            if (!lvl.equals(level_before)) {
                final Map<String, String> dcstr = new HashMap<String, String>();
                dcstr.put("user_level_before", level_before);
                getInstance().record("lvl_up", dcstr);
            }
        }
        HeSharedPreferences.put(app, "he_user_level_" + userId, lvl);
    }

    /**
     * 广告打点归因上报
     */
    public void dcAdAttr() {
        // One-time flag: once set, this event is never recorded again on the device. It also needs
        // consentType 1, which setConsent sets on agreement.
        boolean adv_attr = HeSharedPreferences.getBoolean(app, "adv_attr");
        if (DcConst.consentType == 1 && !adv_attr) {
            HeLog.d(TAG + "广告追踪点上报");
            HeSharedPreferences.put(app, "adv_attr", true);
            GspDcAgent.getInstance().record("adv_attr", null);
        }
    }

    /**
     * 提供给接入方打点协议状态
     */
    public void setConsent(String consent) {
        /* 用户隐私协议 设置合规状态（1：同意并继续。其他：拒绝。 */
        HeLog.d(TAG + "用户协议状态：" + consent);
        Map<String, String> dcstr = new HashMap<String, String>();
        // Device id and user info are refreshed before device_auth is recorded, so the event
        // carries them. consentType is set to 1 before dcAdAttr, which requires it.
        if (consent.equals("1")) {
            GspMetaInfo.getInstance().initDeviceId();

            //保存同意隐私协议状态
            HeSharedPreferences.put(app, "agreePrivacyPolicy", true);

            //刷新个人信息
            metaInfo.initMetaUserInfo();

            DcConst.consentType = 1;
            dcstr.put("auth_step", "1");
            GspDcAgent.getInstance().record("device_auth", dcstr);

            //同意隐私协议才打点广告归因
            dcAdAttr();
        } else {
            // Any value other than "1" is treated as refusal and recorded with auth_step 2.
            HeSharedPreferences.put(app, "agreePrivacyPolicy", false);
            DcConst.consentType = 2;
            dcstr.put("auth_step", "2");
            GspDcAgent.getInstance().record("device_auth", dcstr);
        }
    }

    private final class AppActivityAdapter implements ApplicationLifeCycle.Listener {

        /**
         * Monotonic clock, so online_time counts seconds since the previous heartbeat, or since
         * this adapter was created, regardless of wall-clock changes.
         */
        private long heartbeatStartTime = SystemClock.elapsedRealtime();
        private long backgroundTime = 0;
        /**
         * First run after 300000 ms (five minutes), then every five minutes.
         */
        private final AppTaskManager heartbeatTaskManager = new AppTaskManager(dcTimer,
                new AppTaskManager.TaskFactory() {
                    @Override
                    public TimerTask createTask() {
                        return new TimerTask() {
                            @Override
                            public void run() {
                                // The interval is measured before the start time is reset, so
                                // consecutive heartbeats do not overlap.
                                dcHeartbeat((SystemClock.elapsedRealtime()- heartbeatStartTime)/1000);
                                heartbeatStartTime = SystemClock.elapsedRealtime();

                                if (DateUtils.isBeforeMidnight()) {
                                    dcLifeCycle(2, 300);   //上报退出游戏事件
                                }

                                if (DateUtils.isAfterMidnight()) {
                                    dcLifeCycle(2, 200);  //上报重新进入游戏事件
                                }
                            }
                        };
                    }
                }, 300000, 300000, true);


        /**
         * Writes the queue to a file five seconds after scheduling and every five seconds after
         * that, while in the foreground.
         */
        private final AppTaskManager queueFlushTaskManager = new AppTaskManager(dcTimer,
                new AppTaskManager.TaskFactory() {
                    @Override
                    public TimerTask createTask() {
                        return new TimerTask() {
                            @Override
                            public void run() {
                                queue.flushToFile();
                            }
                        };
                    }
                }, 5000, 5000, true);

        public AppActivityAdapter() {
            queueFlushTaskManager.schdule();
            heartbeatTaskManager.schdule();
        }

        @Override
        public void onBecameForeground() {
            // backgroundTime stays 0 until the first background transition, so the first
            // foreground after launch sends no step 200 event.
            if (backgroundTime != 0){
                // 后台超过15 min，刷新用户会话
                if (System.currentTimeMillis() - backgroundTime > 15*60*1000) {
                    metaInfo.setUsersessionId();
                }

                dcLifeCycle(1, 200);  //上报load进入游戏事件
            }

            // Re-schedules both tasks that onBecameBackground cancelled.
            heartbeatTaskManager.schdule();
            queueFlushTaskManager.schdule();
        }

        @Override
        public void onBecameBackground() {
            // The exit event is queued before the flush task is cancelled, and the uploader is
            // notified of it at once.
            dcLifeCycle(1, 300); //上报load退出游戏事件
            backgroundTime = System.currentTimeMillis(); // 记录进入后台时间

            // 取消心跳
            heartbeatTaskManager.cancel();

            // 取消定时写盘任务
            queueFlushTaskManager.cancel();
        }
    }
}
