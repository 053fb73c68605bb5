package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

/** Stand-in for Facebook login, a sign-in service that is not rebuilt: every login ends in an error. */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        fail();
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        fail();
    }

    private void fail() {
        if (callback != null) callback.onError(new FacebookException("Facebook login is not available"));
    }

    /**
     * Does nothing in this stub; the real LoginManager clears the current access token and
     * profile.
     */
    public void logOut() {
    }
}
