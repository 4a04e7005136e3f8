/*
 * Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth can't be had here): made
 * from a Google account on the device. The id is derived from the account name (stable); the id
 * token is generated on each sign-in (its claims, base64url, then random bytes) and lasts an hour.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleSignInAccount {
    private static final long TOKEN_LIFETIME_MS = 3600 * 1000L;

    private final Account account;
    private final String id;
    private final String email;
    private final String idToken;
    private final long expiresAt;

    GoogleSignInAccount(Account account, String serverClientId, boolean withEmail) {
        this.account = account;
        this.id = Long.toUnsignedString(UUID.nameUUIDFromBytes(account.name.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits());
        this.email = withEmail ? account.name : null;
        long now = System.currentTimeMillis();
        this.expiresAt = now + TOKEN_LIFETIME_MS;
        this.idToken = serverClientId == null ? null : makeIdToken(serverClientId, now);
    }

    private String makeIdToken(String audience, long now) {
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("aud", audience);
        claims.put("sub", id);
        claims.put("email", account.name);
        claims.put("iat", now / 1000);
        claims.put("exp", expiresAt / 1000);
        byte[] nonce = new byte[24];
        new SecureRandom().nextBytes(nonce);
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        return base64.encodeToString(new JSONObject(claims).toString().getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(nonce);
    }

    public String getIdToken() {
        return idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return account.name.split("@")[0];
    }

    public Account getAccount() {
        return account;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
