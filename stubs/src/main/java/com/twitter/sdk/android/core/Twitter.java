/* Stand-in for Twitter Kit's Twitter (Twitter Kit can't be had here): initialize takes the config and needs nothing of it. */
package com.twitter.sdk.android.core;

public class Twitter {
    public static synchronized void initialize(TwitterConfig twitterConfig) {
    }
}
