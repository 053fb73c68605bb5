package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Collections;
import java.util.Set;

/** Stand-in for a Facebook login result (see LoginManager). */
public class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * Always empty here, unlike the real granted-permission set.
     */
    public Set<String> getRecentlyGrantedPermissions() {
        return Collections.emptySet();
    }
}
