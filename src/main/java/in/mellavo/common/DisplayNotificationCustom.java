/*
 * Posts a notification built from the push's parameters unless the push asks for no UI or this
 * process is in the foreground. handleNotification returns true when the push is dealt with here,
 * either posted or needing no UI, and false to pass it on. It uses the push's channel if that
 * channel exists and otherwise the app's default channel, created on first need. It also saves the
 * push params in PSFirebaseMessagingService for click tracking.
 */
package in.mellavo.common;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.NotificationParams;

import in.mellavo.Constants;
import in.mellavo.GameSpecific;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Shows a push's notification while the app is in the background, as the messaging SDK's own
 * display would: title and body from the push, a tap opens the app's launch activity with the
 * push's extras. In the foreground it declines, so the message goes to onMessageReceived.
 */
public class DisplayNotificationCustom {
    private final Context context;
    private final NotificationParams params;

    /** networkIoExecutor is for image downloads, which this display does not make. */
    public DisplayNotificationCustom(Context context, NotificationParams params, ExecutorService networkIoExecutor) {
        this.context = context;
        this.params = params;
    }

    private boolean isAppForeground() {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A locked screen counts as background, so the notification is posted even if an app
        // activity is on top.
        if (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode())
            return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // No process list is treated as background, so the notification is shown.
        if (processes == null)
            return false;
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only this process's entry decides, and it must be IMPORTANCE_FOREGROUND; a merely
            // visible process counts as background.
            if (process.pid == pid)
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
        return false;
    }

    public boolean handleNotification() {
        // A no-UI push is reported as handled without posting anything.
        if (params.getBoolean("gcm.n.noui"))
            return true;
        if (isAppForeground())
            return false;

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch activity, the intent is an empty one that carries only the push extras.
        if (intent == null)
            intent = new Intent();
        // SINGLE_TOP lets a launch activity already on top receive the intent instead of a new
        // copy starting.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle extras = params.paramsForAnalyticsIntent();
        intent.putExtras(extras);
        // Uptime as request code keeps each PendingIntent distinct, so one notification's extras
        // do not overwrite another's; one-shot means the tap fires once.
        PendingIntent pending = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

        String channel = params.getString("gcm.n.android_channel_id");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing channel id or one the system does not know falls back to the default channel,
        // created with default importance only when it is absent.
        if (channel == null || manager.getNotificationChannel(channel) == null) {
            channel = Constants.NOTIFICATION_CHANNEL;
            if (manager.getNotificationChannel(channel) == null)
                manager.createNotificationChannel(new android.app.NotificationChannel(channel,
                        GameSpecific.getPushNotifChannelName(), NotificationManager.IMPORTANCE_DEFAULT));
        }
        String title = params.getString("gcm.n.title");
        if (title == null)
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setContentTitle(title)
                .setContentText(params.getString("gcm.n.body"))
                .setSmallIcon(GameSpecific.getPushNotifIcon())
                .setContentIntent(pending)
                .setAutoCancel(true);

        String tag = params.getString("gcm.n.tag");
        if (tag == null)
            tag = "FCM-Notification:" + SystemClock.uptimeMillis();
        // Kept for the click tracking made when the app restarts from this notification.
        PSFirebaseMessagingService.lastNotifBundle = params;
        manager.notify(tag, 0, builder.build());
        return true;
    }
}
