/* Stand-in for Twitter Kit's User model (Twitter Kit can't be had here): the user verifyCredentials answers. */
package com.twitter.sdk.android.core.models;

public class User {
    public final long id;
    public final String idStr;
    public final String email;

    public User(long id, String idStr, String email) {
        this.id = id;
        this.idStr = idStr;
        this.email = email;
    }
}
