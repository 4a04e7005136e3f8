/* Stand-in for the Google Play services Tasks API's OnFailureListener (play-services-tasks can't be had here). */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
