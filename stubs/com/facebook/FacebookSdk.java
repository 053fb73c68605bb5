package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK (login, share, Graph, app events: a sign-in and social service
 * that is not rebuilt). No one is ever logged in, dialogs answer with an error, Graph requests
 * answer without data, and app events are logged under the tag "AppEventsLogger".
 */
public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
