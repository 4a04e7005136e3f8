/* Stand-in for the Google Play services Tasks API's OnCompleteListener (play-services-tasks can't be had here). */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
