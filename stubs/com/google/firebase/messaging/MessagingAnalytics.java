// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.MessagingAnalytics (no
// analytics backend here: logging is a no-op).
package com.google.firebase.messaging;

import android.content.Intent;

public class MessagingAnalytics {
    public static boolean shouldUploadScionMetrics(Intent intent) {
        return intent != null && "1".equals(intent.getStringExtra("google.c.a.e"));
    }

    public static void logNotificationReceived(Intent intent) {
    }

    public static void logNotificationForeground(Intent intent) {
    }
}
