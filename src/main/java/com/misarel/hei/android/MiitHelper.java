/*
 * Asks the device's OAID service for its ids (OAID, VAID, AAID) and hands each to the updater.
 */
package com.misarel.hei.android;

import android.content.Context;

import com.bun.miitmdid.DeviceIdService;
import com.misarel.hei.android.utils.HeLog;

public class MiitHelper {

    private static final String TAG = "[MiitHelper] ";
    /**
     * May be null; the ids are then only logged and passed to no one.
     */
    private final DeviceIdsUpdater updater;

    public interface DeviceIdsUpdater {
        void OnOaidAvalid(String oaid);

        void OnVaidAvalid(String vaid);

        void OnAaidAvalid(String aaid);
    }

    public MiitHelper(DeviceIdsUpdater updater) {
        this.updater = updater;
    }

    /**
     * The answer comes later through the listener and not as a return value, so callers must not
     * expect the ids to be ready when this returns.
     */
    public void registerDeviceIds(Context context) {
        DeviceIdService.requestIds(context, new DeviceIdService.IdsListener() {
            @Override
            public void onIds(boolean supported, String oaid, String vaid, String aaid) {
                HeLog.d(TAG + "oaid supported: " + supported);
                // When supported is false, nothing reaches the updater. Otherwise the three ids go
                // out in the order OAID, VAID, AAID, exactly as they were received.
                if (supported && updater != null) {
                    updater.OnOaidAvalid(oaid);
                    updater.OnVaidAvalid(vaid);
                    updater.OnAaidAvalid(aaid);
                }
            }
        });
    }
}
