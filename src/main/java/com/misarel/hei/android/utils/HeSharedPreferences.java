/*
 * The framework's name for the data layer's HeSharedPreferences: its static methods serve both.
 */
package com.misarel.hei.android.utils;

public class HeSharedPreferences extends com.misarel.gsp.android.dc.utils.HeSharedPreferences {
}
