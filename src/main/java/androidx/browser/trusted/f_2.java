// The app's own shrinker-made outline class (not part of androidx.browser) that the notification
// receiver calls: a(id, name, importance) makes a NotificationChannel.
package androidx.browser.trusted;

import android.app.NotificationChannel;

public final class f_2 {
    public static NotificationChannel a(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
