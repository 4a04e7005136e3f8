/*
 * Keeps one instance for the whole process. readSysProperty runs every check, and each match adds
 * a "name=value" entry to a list. An empty list means no emulator was found, and the callback is
 * not called. Otherwise the entries are joined with commas and passed to the callback. The two
 * system properties are read by reflection, so a property that can't be read comes back as "" and
 * adds no entry.
 */
package com.misarel.gsp.android.dc.utils.emulator;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Tells an emulator from a device by its build and system properties.
 */
public class EmulatorCheckUtil {

    /**
     * Built when the class loads, and the private constructor allows no other instance, so
     * getSingleInstance never returns null.
     */
    private static final EmulatorCheckUtil instance = new EmulatorCheckUtil();

    private EmulatorCheckUtil() {
    }

    public static EmulatorCheckUtil getSingleInstance() {
        return instance;
    }

    /**
     * True when a build or system property shows an emulator; the callback then gets what was found.
     */
    public boolean readSysProperty(Context context, EmulatorCheckCallback callback) {
        // Every check runs even after a match, so the callback hears every hint together, e.g.
        // ranchu hardware with ro.kernel.qemu set to 1 gives "hardware=ranchu,qemu=1".
        List<String> found = new ArrayList<String>();
        // Only the hardware check is lowercased; the model, product and manufacturer checks match
        // case-sensitively, so a model containing "emulator" in lower case does not count.
        String hardware = Build.HARDWARE.toLowerCase();
        if (hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox86")) {
            found.add("hardware=" + Build.HARDWARE);
        }
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")) {
            found.add("fingerprint=" + Build.FINGERPRINT);
        }
        if (Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")) {
            found.add("model=" + Build.MODEL);
        }
        if (Build.PRODUCT.startsWith("sdk") || Build.PRODUCT.contains("vbox86p") || Build.PRODUCT.contains("emulator")) {
            found.add("product=" + Build.PRODUCT);
        }
        if (Build.MANUFACTURER.contains("Genymotion")) {
            found.add("manufacturer=" + Build.MANUFACTURER);
        }
        // Only the exact value "1" counts; the "" that a failed read returns never matches.
        if ("1".equals(getSystemProperty("ro.kernel.qemu")) || "1".equals(getSystemProperty("ro.boot.qemu"))) {
            found.add("qemu=1");
        }
        if (found.isEmpty()) {
            return false;
        }
        if (callback != null) {
            callback.findEmulator(TextUtils.join(",", found));
        }
        return true;
    }

    /**
     * android.os.SystemProperties.get (hidden API), "" when it can't be read.
     */
    private static String getSystemProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            // SystemProperties.get is static, so invoke gets a null receiver.
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
