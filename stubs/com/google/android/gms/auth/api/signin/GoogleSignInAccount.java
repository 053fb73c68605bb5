package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/** Stand-in for a signed-in Google account (see GoogleSignIn; none is ever signed in). */
public class GoogleSignInAccount {
    public String getId() {
        return null;
    }

    public String getServerAuthCode() {
        return null;
    }

    public String getEmail() {
        return null;
    }

    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
