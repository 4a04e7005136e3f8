/*
 * Collects and caches the device, install and channel metadata attached to data-collection events.
 * The constructor runs once from BasicEnvironment.init. It fixes the collection session UUID,
 * install key and boot time, chooses the collection URL, and reads channel fields from the APK. It
 * then reconciles the platform and sub-platform with values stored in HeSharedPreferences.
 * Identifiers and hardware details are gathered by initDeviceId and initMetaUserInfo only after
 * the agreePrivacyPolicy preference is true, either in the constructor or later by the caller.
 * Advertising IDs arrive asynchronously, so their getters fall back to the values their callbacks
 * persist.
 */
package com.misarel.gsp.android;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.misarel.gsp.android.dc.model.DcConst;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.dc.utils.APKUtils;
import com.misarel.gsp.android.dc.utils.HeLog;
import com.misarel.gsp.android.dc.utils.HeSharedPreferences;
import com.misarel.gsp.android.dc.utils.NetworkUtils;
import com.misarel.gsp.android.dc.utils.SysUtils;
import com.misarel.gsp.android.dc.utils.UDIDUtils;
import com.misarel.gsp.android.dc.utils.emulator.EmulatorCheckCallback;
import com.misarel.gsp.android.dc.utils.emulator.EmulatorCheckUtil;
import com.misarel.gsp.android.dc.utils.walle.ChannelReader;
import com.misarel.hei.android.MiitHelper;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * save device info
 *
 */
public class GspMetaInfo {

    private static final String TAG = "[GspMetaInfo] ";
    private String game_version = "";
    private String game_versioncode = "";
    /**
     * Whole hours of the raw UTC offset, excluding daylight saving; integer division truncates, so
     * UTC+5:30 (19,800,000 ms) gives 5. Stays 0 until initMetaUserInfo runs.
     */
    private int time_zone = 0;
    private String aaid = "";
    private String vaid = "";
    private String oaid = "";
    private String gaid = "";
    private String imei = "";
    private String androidId = "";
    private String device_model = "";
    private String device_pixel = "";
    private String screen_size = "";
    private String os_version = "";
    private boolean is_crack = false;
    private String network_type = "";
    private String carrier = "";
    private String lang = "";
    private String user_location = "";
    private String ip = "";
    /**
     * Per-user session id, empty until setUsersessionId is called on a user id change.
     */
    private String usersession_id = "";
    /**
     * Generated once per construction, so each process start gets a new collection session.
     */
    private String dcsession_id = "";
    /**
     * Event sequence counter; getSeq_id pre-increments it, so the first value handed out is 1.
     */
    private AtomicInteger dcseq_id =
            new AtomicInteger(0);
    private boolean is_simulator = false;
    private String browser = "";
    /**
     * Set to 1 only when no install key was stored and this construction created one.
     */
    private int is_first_installkey = 0;
    private String installKey = "";
    /**
     * Estimated device boot time in epoch milliseconds, computed once at construction.
     */
    private long bootTimeMillis = 0;
    private String apkComment = null;
    private String channelID = null;
    private String track_id = null;
    private String localPlatform = null;
    private String localSubPlatform = null;
    private String subPlatform = null;
    private String availRAMSize = "";
    private String totalRAMSize = "";
    private String availROMSize = "";
    private String totalROMSize = "";
    private String package_name = "";

    // service tag
    private String dcServerNodeUrl;
    private DcServerNode dcServerNode;
    private Context context;
    /**
     * Fields split from the APK comment; never null after the constructor, and empty when nothing
     * was found or reading failed.
     */
    private String[] commentFields;


    public GspMetaInfo(Context context, DcServerNode dcServerNode) {
        // Keeps the application context so this long-lived object does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.game_version = SysUtils.getVersionName(this.context);
        this.game_versioncode = SysUtils.getVersionCode(this.context) + "";
        this.dcsession_id = UUID.randomUUID().toString();

        // installkey
        installKey = HeSharedPreferences.getString(this.context, "installKey");
        // The install key survives restarts through preferences, so a new one is made only when
        // none is stored.
        if (TextUtils.isEmpty(installKey)) {
            is_first_installkey = 1;
            installKey = UUID.randomUUID().toString();
            HeSharedPreferences.put(this.context, "installKey", installKey);
        }
        bootTimeMillis = getBootTimesFromSystem();
        is_simulator = EmulatorCheckUtil.getSingleInstance().readSysProperty(context, new EmulatorCheckCallback() {
            @Override
            public void findEmulator(String emulatorInfo) {
                HeLog.d(TAG + "模拟器信息：" + emulatorInfo);
            }
        });
        this.dcServerNode = dcServerNode;
        // A non-empty BasicEnvironment.dcHost wins; otherwise CN and TEST use their own URLs and
        // every other node, including null, uses OVERSEA.
        String url = BasicEnvironment.dcHost;
        if (!TextUtils.isEmpty(url)) {
            dcServerNodeUrl = url;
        } else {
            if (dcServerNode == DcServerNode.CN) {
                dcServerNodeUrl = DcServerNode.CN.getDcUrl();
            } else if (dcServerNode == DcServerNode.TEST) {
                dcServerNodeUrl = DcServerNode.TEST.getDcUrl();
            } else {
                dcServerNodeUrl = DcServerNode.OVERSEA.getDcUrl();
            }
        }

        // For non-CN nodes the Android ID is read here, before privacy consent; CN nodes get it
        // only from initMetaUserInfo.
        if (dcServerNode != DcServerNode.CN) {
            androidId = UDIDUtils.getAndroidId(this.context);
        }

        if (HeSharedPreferences.getBoolean(context, "he_request_dc")) {
            // When the he_request_dc preference is true, every "https" in the URL is replaced, so
            // a URL starting with https switches to http.
            dcServerNodeUrl = dcServerNodeUrl.replace("https", "http");
            HeLog.d(TAG + "dcServerNodeUrl : " + dcServerNodeUrl);
        }

        // Channel info is tried from three sources, each only if the previous one gave an empty
        // result: APKUtils, then ChannelReader, then SysUtils.getZipComment on the installed APK
        // path. Any exception skips the remaining steps and leaves commentFields null.
        try {
            apkComment = APKUtils.getApkV2ChannelInfo(this.context);
            HeLog.d(TAG + String.format("DC APP Extra Info V2 : %s", apkComment));
            if (TextUtils.isEmpty(apkComment)){
                apkComment = ChannelReader.getApkV2ChannelInfo(this.context);
                HeLog.d(TAG + String.format("DC APP Extra Info MT V2 : %s", apkComment));
            }
            if (TextUtils.isEmpty(apkComment)) {
                apkComment = SysUtils.getZipComment(this.context.getApplicationInfo().sourceDir, 2048);
                HeLog.d(TAG + String.format("DC APP Extra Info V1 : %s", apkComment));
            }
            if (!TextUtils.isEmpty(apkComment)) {
                commentFields = SysUtils.splitApkCommentFields(apkComment);
            }
        } catch (Exception ex) {
            HeLog.e(TAG + "Ex:" + ex.getMessage());
        }
        if (commentFields == null) {
            commentFields = new String[0];
        }

        // A channel ID from ChannelReader.getTTChannelID wins, and field 0 is used only when that
        // is empty. With fields [a, b, c, d] and no such ID, channelID is a, subPlatform is c and
        // track_id is d.
        channelID = ChannelReader.getTTChannelID(this.context);
        if (commentFields.length > 0 && TextUtils.isEmpty(channelID)) {
            channelID = commentFields[0];
        }
        if (commentFields.length > 2) {
            subPlatform = commentFields[2];
        }

        if (commentFields.length > 3) {
            track_id = commentFields[3];
        }
        package_name = SysUtils.getPackageName(context);
        // On first run the current platform and the APK sub-platform are stored. If the stored
        // platform equals the current one, the stored sub-platform replaces the APK value. If it
        // differs, both stored values are overwritten.
        localPlatform = HeSharedPreferences.getString(this.context, "gsp_dc_plat");
        localSubPlatform = HeSharedPreferences.getString(this.context, "gsp_dc_subplat");
        String currPlatform = BasicEnvironment.getInstance().getDcPlatform();
        if(TextUtils.isEmpty(localPlatform)){
            HeSharedPreferences.put(this.context, "gsp_dc_plat", currPlatform);
            HeSharedPreferences.put(this.context, "gsp_dc_subplat", subPlatform);
        }else{
            if(currPlatform.equals(localPlatform)){
                subPlatform = localSubPlatform;
            }else{
                HeSharedPreferences.put(this.context, "gsp_dc_plat", currPlatform);
                HeSharedPreferences.put(this.context, "gsp_dc_subplat", subPlatform);
            }
        }
        // Device identifiers and user metadata are collected here only when consent is already
        // stored; otherwise those fields keep their empty defaults until the caller runs
        // initDeviceId and initMetaUserInfo.
        if (HeSharedPreferences.getBoolean(context, "agreePrivacyPolicy")) {
            initDeviceId();
            DcConst.consentType = 1;
            initMetaUserInfo();
        }
    }

    /**
     * Valid only after BasicEnvironment.create, because getInstance throws before that.
     */
    public static GspMetaInfo getInstance() {
        return BasicEnvironment.getInstance().getMetaInfo();
    }

    public String getGameVersion() {
        return game_version;
    }

    public String getGameVersionCode() {
        return game_versioncode;
    }

    public int getTimeZone() {
        return time_zone;
    }

    public String getClientTime() {
        // A new SimpleDateFormat per call avoids sharing that non-thread-safe class; output uses
        // the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(System.currentTimeMillis());
    }

    public String getNatureDayTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(System.currentTimeMillis());
    }

    public String getOaid() {
        // Empty means no ID callback has set the field in this object yet, so the value stored in
        // preferences, possibly from an earlier run, is returned and cached.
        if (TextUtils.isEmpty(oaid)) {
            oaid = HeSharedPreferences.getString(context, "deviceOaid");
        }
        return oaid;
    }

    public String getAaid() {
        if (TextUtils.isEmpty(aaid)) {
            aaid = HeSharedPreferences.getString(context, "deviceAaid");
        }
        return aaid;
    }

    public String getVaid() {
        if (TextUtils.isEmpty(vaid)) {
            vaid = HeSharedPreferences.getString(context, "deviceVaid");
        }
        return vaid;
    }

    public String getGaid() {
        if (TextUtils.isEmpty(gaid)) {
            gaid = HeSharedPreferences.getString(context, "deviceGaid");
        }
        return gaid;
    }

    public String getImei() {
        return imei;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getDeviceModel() {
        return device_model;
    }

    public String getDevicePixel() {
        return device_pixel;
    }

    public String getScreenSize() {
        return screen_size;
    }

    public String getOsVersion() {
        return os_version;
    }

    public boolean isCrack() {
        return is_crack;
    }

    public String getNetworkType() {
        return network_type;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getLang() {
        return lang;
    }

    public String getUserLocation() {
        return user_location;
    }

    public String getSessionUuid() {
        return dcsession_id;
    }

    public int getSeq_id() {
        // AtomicInteger keeps sequence numbers unique when events are logged from several threads.
        return dcseq_id.incrementAndGet();
    }

    public boolean isSimulator() {
        return is_simulator;
    }

    public String getBrowser() {
        return browser;
    }

    public String getApkCommentChannelId() {
        return channelID;
    }

    public String getApkCommentTrackId() {
        return track_id;
    }


    public String getApkCommentSubPlatform() {
        return subPlatform;
    }

    public String getInstallKey() {
        return installKey;
    }

    public DcServerNode getDcServerNode() {
        return dcServerNode;
    }

    public String getDcServerNodeUrl() {
        return dcServerNodeUrl;
    }


    public String getUsersessionId() {
        return usersession_id;
    }


    public void setUsersessionId() {
        usersession_id = UUID.randomUUID().toString();
    }


    public String getIp() {
        return ip;
    }

    private long getBootTimesFromSystem() {
        // Wall-clock time minus time since boot: now 1,000,000 ms and 400,000 ms since boot gives
        // 600,000.
        long elapsedRealTime = SystemClock.elapsedRealtime();
        return System.currentTimeMillis() - elapsedRealTime;
    }

    public long getBootTimeMillis() {
        return bootTimeMillis;
    }

    public int getIsFirstInstallkey() {
        return is_first_installkey;
    }

    /**
     * 获取当前可用内存，返回数据以字节为单位。
     * <p>
     */
    private void getRamInfo(Context context) {
        // availMem and totalMem are byte counts, stored as decimal strings.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        availRAMSize = String.valueOf(memoryInfo.availMem);
        totalRAMSize = String.valueOf(memoryInfo.totalMem);
    }

    /**
     * 通过StatFs获取数据分区总大小以及可用大小。
     * <p>
     */
    private void getRomInfo(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Sizes are multiplied as longs: 1,000 available blocks of 4,096 bytes gives "4096000".
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();

        availROMSize = String.valueOf(availableBlocks * blockSize);
        totalROMSize = String.valueOf(totalBlocks * blockSize);
    }

    public String getAvailRAMSize() {
        return availRAMSize;
    }

    public String getTotalRAMSize() {
        return totalRAMSize;
    }

    public String getAvailROMSize() {
        return availROMSize;
    }

    public String getTotalROMSize() {
        return totalROMSize;
    }


    public String getPackageName() {
        return package_name;
    }

    public static boolean isOhos() {
        try {
            // Any failure, including the class not existing on standard Android, returns false.
            Class<?> abilityClass = Class.forName("ohos.aafwk.ability.Ability");
            ClassLoader abilityClassLoader = abilityClass.getClassLoader();
            System.out.println("abilityClassLoader: " + abilityClassLoader);
            // HarmonyOS is assumed when the ability class is loaded by a class loader without a parent
            return abilityClassLoader != null && abilityClassLoader.getParent() == null;
        } catch (Exception e) {
            return false;
        }
    }
    
    public void initDeviceId() {
        // CN nodes request only the OAID-family IDs, TEST requests both the GAID and those IDs,
        // and every other node only the GAID.
        if (dcServerNode == DcServerNode.CN) {
            initOaid(BasicEnvironment.getInstance().getApplication());
        } else if (dcServerNode == DcServerNode.TEST) {
            UDIDUtils.getGAdIdInThread(context);
            initOaid(BasicEnvironment.getInstance().getApplication());
        } else {
            UDIDUtils.getGAdIdInThread(context);
        }
    }

    /**
     * 同意隐私政策后初始化设备信息
     * 调用sdk需先同意政策协议后，再调用该方法进行初始化设备信息
     */
    public void initMetaUserInfo() {


        // time_zone
        time_zone = TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60);
        // Reads the Android ID for every node, covering CN nodes that skipped it in the
        // constructor.
        androidId = UDIDUtils.getAndroidId(context);
        // IMEI
        imei = UDIDUtils.getIMEI(context);
        // These come from preferences, so only IDs saved by earlier callbacks are visible here;
        // later callbacks update the fields directly.
        oaid = HeSharedPreferences.getString(context, "deviceOaid");
        aaid = HeSharedPreferences.getString(context, "deviceAaid");
        vaid = HeSharedPreferences.getString(context, "deviceVaid");
        gaid = HeSharedPreferences.getString(context, "deviceGaid");


        device_model = Build.MODEL;

        // Display info
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int pixel_high = dm.heightPixels;
        int pixel_wide = dm.widthPixels;
        // The longer side always comes first: 1080 wide by 2340 high gives "2340*1080" in either
        // orientation.
        if (pixel_high >= pixel_wide) {
            device_pixel = pixel_high + "*" + pixel_wide;
        } else {
            device_pixel = pixel_wide + "*" + pixel_high;
        }
        screen_size = SysUtils.getClientSizeFromSystem(pixel_wide, pixel_high, dm.densityDpi);
        // OS version
        if (isOhos()) {
            os_version = getOhOSVersion();
        } else {
            os_version = SysUtils.getOsVersion();
        }
        // Root status
        is_crack = SysUtils.isRoot();
        // Network status
        network_type = NetworkUtils.getNetworkType(context);
        carrier = NetworkUtils.getOperatorType(context);
        // language
        lang = Locale.getDefault().getLanguage();
        // country loc
        user_location = Locale.getDefault().getCountry();
        // ip
        ip = NetworkUtils.getIpAddress(context);
        // browser UA
        browser = SysUtils.getBrowserUserAgent(context);

        // Memory and storage sizes are snapshots from this call and are not refreshed later.
        getRamInfo(context);
        getRomInfo(context);

    }

    private void initOaid(Context context) {
        // Registers only when SDK_INT is above KITKAT; otherwise the OAID, VAID and AAID fields
        // keep whatever preferences held.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            new MiitHelper(new MiitHelper.DeviceIdsUpdater() {
                @Override
                public void OnOaidAvalid(String oaid) {
                    // Each callback persists its ID before setting the field, so the lazy getters
                    // and the next process start see it too.
                    HeSharedPreferences.put(context, "deviceOaid", oaid);
                    GspMetaInfo.this.oaid = oaid;
                }

                @Override
                public void OnVaidAvalid(String vaid) {
                    HeSharedPreferences.put(context, "deviceVaid", vaid);
                    GspMetaInfo.this.vaid = vaid;
                }

                @Override
                public void OnAaidAvalid(String aaid) {
                    HeSharedPreferences.put(context, "deviceAaid", aaid);
                    GspMetaInfo.this.aaid = aaid;
                }
            }).registerDeviceIds(context);
        }
    }
    
    private String getOhOSVersion() {
        try {
            // Any reflective failure, such as a missing class, method or constructor, returns an
            // empty string.
            Class<?> versionClass = Class.forName("ohos.system.version.SystemVersion");
            Method getVersion = versionClass.getDeclaredMethod("getVersion");
            Object vs = versionClass.newInstance();
            Object res = getVersion.invoke(vs);
            return String.valueOf(res);
        } catch (Exception e) {
            return "";
        }
    }


}
