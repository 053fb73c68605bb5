// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage: a push's
// extras; getData() is the payload without the SDK's own google./gcm. keys.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key"))
                data.put(key, (String) value);
        }
        return data;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Notification getNotification() {
        return NotificationParams.isNotification(bundle) ? new Notification(new NotificationParams(bundle)) : null;
    }

    public static class Notification {
        private final NotificationParams params;

        Notification(NotificationParams params) {
            this.params = params;
        }

        public String getBody() {
            return params.getString("gcm.n.body");
        }
    }
}
