/* Stand-in for Twitter Kit's Result (Twitter Kit can't be had here): the data a successful call answers. */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
