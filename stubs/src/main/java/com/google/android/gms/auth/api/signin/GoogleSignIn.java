/*
 * Stand-in for Google Sign-In's GoogleSignIn (play-services-auth can't be had here). The player is
 * the device's Google account (AccountManager, type "com.google"). The signed-in account is kept
 * in this process: the sign-in screen's answer signs an account in, signOut forgets it.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static final String ACCOUNT_TYPE = "com.google";

    private static Context appContext;
    private static GoogleSignInAccount signedIn;

    public static synchronized GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInResult result = signInFromIntent(data);
        if (result.isSuccess()) {
            return Task.forResult(result.getSignInAccount());
        }
        return Task.forException(new ApiException(result.getStatus()));
    }

    /** The sign-in screen's answer: its own intent when the player went through it, null when cancelled. */
    public static synchronized GoogleSignInResult signInFromIntent(Intent data) {
        if (data == null || !GoogleSignInClient.ACTION_SIGN_IN.equals(data.getAction())) {
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.CANCELED, "sign-in cancelled"));
        }
        Account device = deviceAccount(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        if (device == null) {
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_FAILED, "no Google account on the device"));
        }
        signedIn = new GoogleSignInAccount(device,
                data.getStringExtra(GoogleSignInClient.EXTRA_SERVER_CLIENT_ID),
                data.getBooleanExtra(GoogleSignInClient.EXTRA_REQUEST_EMAIL, false));
        return new GoogleSignInResult(signedIn, new Status(CommonStatusCodes.SUCCESS, null));
    }

    static synchronized Task<GoogleSignInAccount> silentSignIn(GoogleSignInOptions options) {
        Account device = signedIn == null ? null : deviceAccount(signedIn.getAccount().name);
        if (device == null) {
            signedIn = null;
            return Task.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "sign-in required")));
        }
        signedIn = new GoogleSignInAccount(device, options.serverClientId, options.requestEmail);
        return Task.forResult(signedIn);
    }

    static synchronized void signOut() {
        signedIn = null;
    }

    /** The device's Google account of that name (the first one when name is null), or null. */
    private static Account deviceAccount(String name) {
        for (Account account : AccountManager.get(appContext).getAccountsByType(ACCOUNT_TYPE)) {
            if (name == null || name.equals(account.name)) {
                return account;
            }
        }
        return null;
    }
}
