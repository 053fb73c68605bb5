package com.adjust.sdk;

import android.net.Uri;

/** Stand-in for Adjust's deferred deep link listener. */
public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
