package com.misarel.gsp.android.dc.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Device identifiers.
 */
public class UDIDUtils {

    private static final String TAG = "[UDIDUtils] ";

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The IMEI, "" when the app may not read it (READ_PHONE_STATE, or privileged on Android 10+).
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Asks the advertising id on a background thread (the client blocks) and stores it as the
     * "deviceGaid" preference, which GspMetaInfo reads.
     */
    public static void getGAdIdInThread(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String gaid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    HeLog.d(TAG + "google ad id: " + gaid);
                    HeSharedPreferences.put(context, "deviceGaid", gaid);
                } catch (Exception e) {
                    HeLog.e(TAG, "Unable to get the google ad id", e);
                }
            }
        }, "GAdIdThread").start();
    }
}
