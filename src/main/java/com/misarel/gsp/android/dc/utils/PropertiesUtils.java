package com.misarel.gsp.android.dc.utils;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Reads the SDK's basic config file in assets (java.util.Properties, UTF-8), once.
 */
public class PropertiesUtils {

    private static final String TAG = "[PropertiesUtils] ";
    private static final String CONFIG_FILE = "hesdk_config.properties";
    private static final PropertiesUtils instance = new PropertiesUtils();

    private Properties config;

    private PropertiesUtils() {
    }

    public static PropertiesUtils getInstance() {
        return instance;
    }

    /**
     * The value of key in hesdk_config.properties, "" when the key or the file is absent.
     */
    public synchronized String getBasicConfigValueFromAssets(Context context, String key) {
        if (config == null) {
            config = new Properties();
            try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
                config.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (Exception e) {
                HeLog.e(TAG, "Unable to read " + CONFIG_FILE, e);
            }
        }
        return config.getProperty(key, "").trim();
    }
}
