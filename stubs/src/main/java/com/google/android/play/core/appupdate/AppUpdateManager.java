/*
 * Stand-in for Play Core's in-app update AppUpdateManager (com.google.android.play:core can't be
 * had here). The store is the system property playstore.versionCode (the store's version code of
 * this app; absent means no newer version), compared with the installed version code from the
 * package manager. The update screen is an intent with ACTION_UPDATE carrying the package name,
 * the store's version code and the update type.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {
    public static final String STORE_VERSION_CODE_PROPERTY = "playstore.versionCode";
    public static final String ACTION_UPDATE = "com.google.android.play.core.stub.UPDATE";
    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final String EXTRA_VERSION_CODE = "versionCode";
    public static final String EXTRA_UPDATE_TYPE = "updateType";

    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        try {
            String packageName = context.getPackageName();
            long installed = context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
            String store = System.getProperty(STORE_VERSION_CODE_PROPERTY);
            long available = store == null ? installed : Long.parseLong(store.trim());
            int availability = available > installed
                    ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
            return Task.forResult(new AppUpdateInfo(packageName, available, availability));
        } catch (Exception e) {
            return Task.forException(e);
        }
    }

    /** Starts the update screen for result. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent(ACTION_UPDATE)
                .putExtra(EXTRA_PACKAGE_NAME, info.packageName)
                .putExtra(EXTRA_VERSION_CODE, info.availableVersionCode)
                .putExtra(EXTRA_UPDATE_TYPE, updateType), requestCode);
        return true;
    }
}
