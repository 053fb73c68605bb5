// The app's own shrinker-made outline class (not part of androidx.media2): the API-level marker
// the shrinker left before each NotificationChannel creation; it does nothing.
package androidx.media2.exoplayer.external.util;

public final class b_2 {
    public static void a() {
    }
}
