/*
 * Stand-in for Google Play services' status codes (play-services-basement can't be had here).
 * SIGN_IN_FAILED lives in the real SDK's GoogleSignInStatusCodes; it is kept here with the rest.
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int CANCELED = 16;
    public static final int SIGN_IN_FAILED = 12500;
}
