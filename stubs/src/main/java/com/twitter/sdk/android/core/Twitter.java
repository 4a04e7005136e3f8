/* Stand-in for Twitter Kit's Twitter (Twitter Kit can't be had here): initialize keeps the config. */
package com.twitter.sdk.android.core;

public class Twitter {
    private static TwitterConfig config;

    public static synchronized void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
