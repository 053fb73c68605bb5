// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.NotificationParams: the
// notification keys of a push's extras ("gcm.n.*", also sent as "gcm.notification.*").
package com.google.firebase.messaging;

import android.os.Bundle;

public class NotificationParams {
    private final Bundle data;

    public NotificationParams(Bundle data) {
        this.data = new Bundle(data);
    }

    public static boolean isNotification(Bundle data) {
        return "1".equals(data.getString("gcm.n.e")) || "1".equals(data.getString("gcm.notification.e"));
    }

    public String getString(String key) {
        String value = data.getString(key);
        if (value == null && key.startsWith("gcm.n."))
            value = data.getString("gcm.notification." + key.substring("gcm.n.".length()));
        return value;
    }

    public boolean getBoolean(String key) {
        String value = getString(key);
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    public Bundle paramsForAnalyticsIntent() {
        return new Bundle(data);
    }
}
