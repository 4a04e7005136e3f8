/* Stand-in for Play Core's AppUpdateInfo (com.google.android.play:core can't be had here): the store's version code for the app and whether it is newer. */
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    final String packageName;
    final long availableVersionCode;
    private final int updateAvailability;

    AppUpdateInfo(String packageName, long availableVersionCode, int updateAvailability) {
        this.packageName = packageName;
        this.availableVersionCode = availableVersionCode;
        this.updateAvailability = updateAvailability;
    }

    public int updateAvailability() {
        return updateAvailability;
    }
}
