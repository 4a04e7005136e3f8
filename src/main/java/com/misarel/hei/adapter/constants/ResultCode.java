/*
 * The States values the adapters and SdkClient report.
 */
package com.misarel.hei.adapter.constants;

public class ResultCode {
    public static final int Success = 1;
    public static final int Failed = 0;
}
