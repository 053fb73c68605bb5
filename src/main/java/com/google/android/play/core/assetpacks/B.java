// The app's own shrinker-made outline class (not part of Play Core): a(context, channelId) makes
// a Notification.Builder on that channel.
package com.google.android.play.core.assetpacks;

import android.app.Notification;
import android.content.Context;

public final class B {
    public static Notification.Builder a(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
