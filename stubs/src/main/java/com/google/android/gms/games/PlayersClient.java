/*
 * Stand-in for Google Play Games' PlayersClient (play-services-games can't be had here): the
 * current player of the account signed in with GoogleSignIn, its player id derived from the
 * account name; fails with SIGN_IN_REQUIRED when that account is not the signed-in one.
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PlayersClient {
    private final Context context;
    private final GoogleSignInAccount account;

    PlayersClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || signedIn == null || !signedIn.getId().equals(account.getId())) {
            return Task.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "not signed in")));
        }
        byte[] name = ("games:" + account.getAccount().name).getBytes(StandardCharsets.UTF_8);
        return Task.forResult(new Player("g" + Long.toUnsignedString(UUID.nameUUIDFromBytes(name).getMostSignificantBits())));
    }
}
