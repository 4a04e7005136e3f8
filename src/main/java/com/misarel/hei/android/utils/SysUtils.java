/*
 * The framework's name for the data layer's SysUtils: its static methods serve both.
 */
package com.misarel.hei.android.utils;

public class SysUtils extends com.misarel.gsp.android.dc.utils.SysUtils {
}
