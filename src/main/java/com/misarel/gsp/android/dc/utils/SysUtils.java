package com.misarel.gsp.android.dc.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebSettings;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * App, system and APK facts for the data-collection fields.
 */
public class SysUtils {

    private static final String TAG = "[SysUtils] ";
    /**
     * Size of the zip End Of Central Directory record without its comment.
     */
    private static final int EOCD_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            HeLog.e(TAG, "Unable to read package info", e);
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * True when an su binary is on the usual paths or the build is signed with test keys.
     */
    public static boolean isRoot() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    /**
     * The WebView's default user agent, or the VM's http agent when there is no WebView.
     */
    public static String getBrowserUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return System.getProperty("http.agent", "");
        }
    }

    /**
     * The screen's diagonal in inches, one decimal, e.g. "6.1".
     */
    public static String getClientSizeFromSystem(int width, int height, int densityDpi) {
        if (densityDpi <= 0) {
            return "";
        }
        double inches = Math.sqrt((double) width * width + (double) height * height) / densityDpi;
        return String.format(Locale.US, "%.1f", inches);
    }

    /**
     * The comment at the end of the zip central directory (End Of Central Directory record) of the
     * APK at apkPath, read as UTF-8; "" when there is none, it is longer than maxLength bytes or the
     * file can't be read.
     */
    public static String getZipComment(String apkPath, int maxLength) {
        try (RandomAccessFile file = new RandomAccessFile(apkPath, "r")) {
            int tailLength = (int) Math.min(file.length(), EOCD_SIZE + maxLength);
            byte[] tail = new byte[tailLength];
            file.seek(file.length() - tailLength);
            file.readFully(tail);
            // The record is the one whose comment length reaches exactly to the end of the file.
            for (int pos = tailLength - EOCD_SIZE; pos >= 0; pos--) {
                int commentLength = (tail[pos + 20] & 0xff) | (tail[pos + 21] & 0xff) << 8;
                if (readIntLE(tail, pos) == EOCD_SIGNATURE && pos + EOCD_SIZE + commentLength == tailLength) {
                    return new String(tail, pos + EOCD_SIZE, commentLength, StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            HeLog.d(TAG + "No zip comment read from " + apkPath + ": " + e);
        }
        return "";
    }

    private static int readIntLE(byte[] b, int pos) {
        return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 | (b[pos + 2] & 0xff) << 16 | (b[pos + 3] & 0xff) << 24;
    }

    // The channel comment is comma separated: channelId,<second field>,subPlatform,trackId
    public static String[] splitApkCommentFields(String comment) {
        return comment.trim().split(",", -1);
    }
}
