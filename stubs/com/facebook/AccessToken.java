/*
 * Every token reads as expired here, unlike the Facebook SDK, which checks the token's expiry
 * date.
 */
package com.facebook;

/** Stand-in for the Facebook access token (see FacebookSdk): there is never a current token. */
public class AccessToken {
    private final String token;
    private final String userId;

    AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        callback.OnTokenRefreshFailed(new FacebookException("No current access token"));
    }

    public boolean isExpired() {
        return true;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
