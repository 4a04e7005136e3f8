/* Stand-in for Google Play services' ConnectionResult (play-services-basement can't be had here): the one code callers check. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
