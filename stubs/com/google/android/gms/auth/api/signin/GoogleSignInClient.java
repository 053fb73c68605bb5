package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/** Stand-in for the Google Sign-In client (see GoogleSignIn). */
public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
