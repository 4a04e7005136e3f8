/* Stand-in for Twitter Kit's SessionManager (Twitter Kit can't be had here): keeps the active session in
 * memory. */
package com.twitter.sdk.android.core;

public class SessionManager {
    private TwitterSession activeSession;

    public synchronized TwitterSession getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(TwitterSession session) {
        activeSession = session;
    }
}
