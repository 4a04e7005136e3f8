/* Stand-in for the Facebook Android SDK's FacebookCallback (the real SDK can't be had here): how a login or
 * share result is reported. */
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
