/*
 * The framework's name for the data layer's HeLog: its static methods serve both.
 */
package com.misarel.hei.android.utils;

public class HeLog extends com.misarel.gsp.android.dc.utils.HeLog {
}
