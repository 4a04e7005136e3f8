/* Stand-in for Play Core's AppUpdateType (com.google.android.play:core can't be had here). */
package com.google.android.play.core.install.model;

public class AppUpdateType {
    public static final int IMMEDIATE = 1;
}
