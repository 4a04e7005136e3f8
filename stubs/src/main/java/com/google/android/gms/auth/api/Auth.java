/*
 * Stand-in for Google Sign-In's Auth entry point (play-services-auth can't be had here):
 * Auth.GoogleSignInApi reads the sign-in screen's answer, as GoogleSignIn.getSignedInAccountFromIntent does.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        /** data: the sign-in screen's intent when the player went through it, null when cancelled. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return GoogleSignIn.signInFromIntent(data);
        }
    }
}
