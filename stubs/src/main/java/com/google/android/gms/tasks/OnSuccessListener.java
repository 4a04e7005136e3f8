/* Stand-in for the Google Play services Tasks API's OnSuccessListener (play-services-tasks can't be had here). */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
