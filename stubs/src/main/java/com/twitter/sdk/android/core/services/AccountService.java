/* Stand-in for Twitter Kit's AccountService (Twitter Kit can't be had here): verifyCredentials answers the
 * session's user (id, id string, and the device account's name as the email when includeEmail is true). Its
 * call object runs the callback at once on the calling thread. */
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {

    /** Stands in for the HTTP call object the real service returns. */
    public interface Call<T> {
        void enqueue(Callback<T> callback);
    }

    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, final Boolean includeEmail) {
        return new Call<User>() {
            @Override
            public void enqueue(Callback<User> callback) {
                long id = session.getUserId();
                String email = Boolean.TRUE.equals(includeEmail) ? session.getUserName() : null;
                callback.success(new Result<>(new User(id, Long.toString(id), email)));
            }
        };
    }
}
