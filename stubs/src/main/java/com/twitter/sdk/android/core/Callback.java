/* Stand-in for Twitter Kit's Callback (Twitter Kit can't be had here): how an authorization or API call
 * reports its result. */
package com.twitter.sdk.android.core;

public interface Callback<T> {
    void success(Result<T> result);

    void failure(TwitterException exception);
}
