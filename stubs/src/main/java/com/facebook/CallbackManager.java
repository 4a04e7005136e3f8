/* Stand-in for the Facebook Android SDK's CallbackManager (the real SDK can't be had here): the host hands it
 * the activity results, and it passes each to the login or share callback registered for that request code. */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    /** Returns true when a callback was registered for the request code. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
