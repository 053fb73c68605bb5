// The app's own shrinker-made outline class (not part of Play Core): the API-level marker the
// shrinker left before the Notification.Builder creation; it does nothing.
package com.google.android.play.core.assetpacks;

public final class C_2 {
    public static void a() {
    }
}
