/* Stand-in for the Facebook Android SDK's AccessToken (the real SDK can't be had here): a login's token, its
 * user and its expiry, and the current token of the process. LoginManager makes it from the device's
 * Facebook account. */
package com.facebook;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    /** The account's name; GraphRequest answers it as the user's name. */
    final String userName;
    private final long expiresAt;

    public AccessToken(String token, String userId, String userName, long expiresAt) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
        this.expiresAt = expiresAt;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
