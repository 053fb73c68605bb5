/*
 * Receives Firebase Cloud Messaging intents itself instead of relying on the base service's
 * handling. Message intents are first checked against a shared queue of the last ten message IDs,
 * then routed by message type. Regular messages get player login-streak extras added and are shown
 * by DisplayNotificationCustom when it can handle them; otherwise they reach onMessageReceived.
 * onMessageReceived ensures the notification channel exists, loads the Track singleton, starts
 * downloading the big image before the small one and hands the message to GameSpecific before
 * saving and syncing tracking. Refreshed tokens are passed on to GameSpecific.
 */
package in.mellavo.common;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.MessagingAnalytics;
import com.google.firebase.messaging.NotificationParams;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import in.mellavo.Constants;
import in.mellavo.Game;
import in.mellavo.GameSpecific;
import in.mellavo.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;

public class PSFirebaseMessagingService extends FirebaseMessagingService {

    //region Actions handled by this class.
    /** The remote intent that was received. */
    static final String ACTION_REMOTE_INTENT = "com.google.android.c2dm.intent.RECEIVE";
    /** The token was refreshed. */
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    /** The remote intent that was received while in "direct boot" mode. */
    public static final String ACTION_DIRECT_BOOT_REMOTE_INTENT =
            "com.google.firebase.messaging.RECEIVE_DIRECT_BOOT";
    //endregion

    //region Encoded data keys in the intent extras.
    /** Intent extra holding a refreshed token. */
    static final String EXTRA_TOKEN = "token";
    //endregion

    private static final int RECENTLY_RECEIVED_MESSAGE_IDS_MAX_SIZE = 10;

    /**
     * Holds at most RECENTLY_RECEIVED_MESSAGE_IDS_MAX_SIZE IDs, oldest at the head; being static,
     * it outlives a single service instance within the process.
     */
    private static final Queue<String> recentlyReceivedMessageIds = new ArrayDeque<>(RECENTLY_RECEIVED_MESSAGE_IDS_MAX_SIZE);

    private NotificationManager mManager;

    /**
     * URLs waiting to be downloaded, consumed from the front by loadNextImage; entries can be null
     * when the payload lacks an image key.
     */
    public List<String> mURLs = new LinkedList<>();
    public Bitmap firstImage = null;
    public Bitmap secImage = null;

    public static NotificationParams lastNotifBundle;
    public String title = "";
    public String message = "";
    public String notifType = "";
    public String deepLink = "";
    public String packageId = "";
    public String questName = "";
    public String questId = "";
    public String schedule_name = "";
    public String redirect = "";

    public Track track = null;
    public int showScreenVal = -1;
    public String showScreenQuestId = "";
    public String coinValue = "";
    public String timeStamp = "";
    public boolean isFirebaseNotifTriggered = false;


    /**
     * Returns true only for a non-empty ID already in the queue; any other non-empty ID is
     * recorded, so null or empty IDs are never treated as duplicates. With ten IDs stored, a new
     * eleventh ID evicts the oldest before being added, keeping the size at ten.
     */
    private boolean alreadyReceivedMessage(String messageId) {
        // Prevent duplicate messages sent from the server from being handled twice
        if (TextUtils.isEmpty(messageId)) {
            return false;
        }

        if (recentlyReceivedMessageIds.contains(messageId)) {
            if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                Log.d("FirebaseMessaging", "Received duplicate message: " + messageId);
            }
            return true;
        }

        if (recentlyReceivedMessageIds.size() >= RECENTLY_RECEIVED_MESSAGE_IDS_MAX_SIZE) {
            recentlyReceivedMessageIds.remove();
        }
        recentlyReceivedMessageIds.add(messageId);
        return false;
    }

    private void dispatchMessage(Intent intent) {
        Bundle data = intent.getExtras();
        if (data == null) {
            data = new Bundle();
        }
        // Drops the wakelock bookkeeping extra so it does not reach the notification parameters or
        // the RemoteMessage data.
        data.remove("androidx.content.wakelockid");

        Context context = getBaseContext();
        Game g;
        // Each singleton gets the context before Game.get(); any exception here abandons the
        // message without showing anything.
        try{
            GameSpecific.setContext(context);
            GameSpecific.initLocalStorage(context);
            User.setContext(context);
            Track.setContext(context);
            Controller.setContext(context);
            Analytics.init(context);
            PSUtil.setContext(context);

            g = Game.get();

        }
        catch(Exception e){
            Log.i("WordBliss","FIREBASE PUSH NOTIF: exception while init" + e);
            return;
        }

        int lastLogin = g.getLastLogin();
        int consLogin = g.getConsecutiveLogins();
        int todayDay =  Util.getDayOfYear();
        Calendar prevYear = Calendar.getInstance();
        prevYear.add(Calendar.YEAR, -1);
        int daysInPrevYear = prevYear.getActualMaximum(Calendar.DAY_OF_YEAR);
        // Day-of-year of yesterday, wrapping at New Year: on day 1 it becomes the length of the
        // previous year, 365 or 366.
        int yesterday = todayDay == 1 ? daysInPrevYear : todayDay - 1;
        boolean logincheck = lastLogin==0||lastLogin==todayDay||lastLogin==yesterday;

        // "C<n>" marks a live streak, counting today when the last login was yesterday (last 9,
        // today 10, consLogin 4 gives C5). "L<n>" counts whole missed days: last 7, today 10 gives
        // L2. Across a year boundary, last 360, today 3, 365-day previous year gives 3+365-360-1 =
        // L7.
        String dayType = logincheck?"C"+(lastLogin==yesterday?consLogin+1:consLogin):"L"+(lastLogin > todayDay ? todayDay + daysInPrevYear - lastLogin - 1 : todayDay-lastLogin-1);
        // These tracking extras overwrite any payload keys with the same names.
        data.putString("from","push");
        data.putString("day",dayType);
        data.putString("notifName","firebase_push_notif");
        data.putString("alarmNo","");
        data.putString("textOrImage","text");
        data.putString("dayType","");

        // Writes the tracking extras back so the intent given to MessagingAnalytics carries the
        // same fields as the bundle.
        intent.putExtras(data);
        // Notification messages go to DisplayNotificationCustom first and reach onMessageReceived
        // only when it reports them unhandled; data or unknown messages go straight there.
        if (NotificationParams.isNotification(data)) {
            // Process notification message.
            NotificationParams params = new NotificationParams(data);
            ExecutorService executor = FcmExecutorsCustom.newNetworkIOExecutor();
            DisplayNotificationCustom manager = new DisplayNotificationCustom(context, params, executor);

            boolean wasHandled = false;
            try {
                wasHandled = manager.handleNotification();
            }
            finally {
                // Shutdown sits in finally so the executor is released even when
                // handleNotification throws.
                executor.shutdown();
            }

            if (wasHandled) {
                return;
            }

            if (MessagingAnalytics.shouldUploadScionMetrics(intent)) {
                MessagingAnalytics.logNotificationForeground(intent);
            }
            RemoteMessage rMsg = new RemoteMessage(data);
            onMessageReceived(rMsg);
        }
        else {
            // Process this as a data message or an unknown message type.
            RemoteMessage rMsg = new RemoteMessage(data);
            onMessageReceived(rMsg);
        }
    }

    /** Returns the message ID if present, or {@code null} if absent. */
    private String getMessageId(Intent intent) {
        // Only the send_error path uses this fallback; the other paths read google.message_id
        // alone.
        String messageId = intent.getStringExtra("google.message_id");
        if (messageId == null) {
            messageId = intent.getStringExtra("message_id");
        }
        return messageId;
    }

    /**
     * Receive and direct-boot receive actions pass through duplicate filtering, token refreshes go
     * to onNewToken, and other actions are only logged.
     */
    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (ACTION_REMOTE_INTENT.equals(action)
                || ACTION_DIRECT_BOOT_REMOTE_INTENT.equals(action)) {
            handleMessageIntent(intent);
        } else if (ACTION_NEW_TOKEN.equals(action)) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        } else {
            Log.d("FirebaseMessaging", "Unknown intent action: " + intent.getAction());
        }
    }

    private void handleMessageIntent(Intent intent) {
        String messageId = intent.getStringExtra("google.message_id");
        // Duplicates are dropped without any callback.
        if (!alreadyReceivedMessage(messageId)) {
            passMessageIntentToSdk(intent);
        }
    }

    private void passMessageIntentToSdk(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        if (messageType == null) {
            // Messages without a type are treated as regular messages
            messageType = "gcm";
        }
        // gcm messages are logged as received and dispatched; send_error wraps the error extra in
        // SendExceptionCustom; send_event reports google.message_id; deleted_messages calls
        // onDeletedMessages; other types are only logged.
        switch (messageType) {
            case "gcm":
                MessagingAnalytics.logNotificationReceived(intent);
                dispatchMessage(intent);
                break;
            case "send_error":
                this.onSendError(getMessageId(intent), new SendExceptionCustom(intent.getStringExtra("error")));
                break;
            case "send_event":
                this.onMessageSent(intent.getStringExtra("google.message_id"));
                break;
            case "deleted_messages":
                this.onDeletedMessages();
                break;
            default:
                Log.w("FirebaseMessaging", "Received message with unknown type: " + messageType);
        }
    }

    // Method to get Remote View for Custom  Notification
    public RemoteViews getTheRemoteView(Context context, int layout, int layoutId, Bitmap bitmap) {
        // Inflates the given layout from this app's package and puts the bitmap into the view
        // whose ID is layoutId.
        RemoteViews mContentView = new RemoteViews(context.getPackageName(), layout);
        mContentView.setImageViewBitmap(layoutId, bitmap);
        return mContentView;
    }

    /**
     * Each call removes at most one URL from the head and starts its download. A null head is
     * still removed, so a missing big image only skips that entry.
     */
    public void loadNextImage() {
        if (mURLs.size() == 0)
            return;
        final String url = mURLs.get(0);
        mURLs.remove(0);
        if (url == null)
            return;
        // The download runs on the AsyncTask background thread, and the bitmap is delivered to
        // onPostExecute.
        ProcessImagesForPushNotif processImagesForPushNotif = new ProcessImagesForPushNotif(getBaseContext());
        processImagesForPushNotif.execute(url);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void triggerPushNotification(final Context context) {

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void triggerTextNotif(final Context context) {

    }

    public void setTheRequestParameters(RemoteMessage remoteMessage) {

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("WordBliss", "PushNotif Message received");

        Context context = getBaseContext();
        GameSpecific.setContext(context);
        mManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose ID already exists does not add a second channel, so this runs
        // on every message on API 26 and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL, GameSpecific.getPushNotifChannelName(), NotificationManager.IMPORTANCE_DEFAULT);
            mManager.createNotificationChannel(notificationChannel);
        }
        Log.d("WordBliss", "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d("WordBliss", "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d("WordBliss", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        Log.i("WordBliss","Local storage init:"+GameSpecific.initLocalStorage(context));

        GameSpecific.setContext(context);
        Track.setContext(context);
        User.setContext(context);
        // Reset on every message; if Track.get() throws, track stays null and the final save and
        // sync are skipped.
        track = null ;
        try  {
            track = Track.get();
        }
        catch (Exception ignore) {

        }

        setTheRequestParameters(remoteMessage);

        String smallImageUrl = remoteMessage.getData().get("image_small");
        String bigImageUrl = remoteMessage.getData().get("image_big");
        // Cleared first so URLs left from an earlier message are not downloaded; the big image is
        // queued first, so it is fetched first.
        mURLs.clear();
        mURLs.add(bigImageUrl);
        mURLs.add(smallImageUrl);
        loadNextImage();

        // Exceptions from the game-specific handler are swallowed so tracking is still saved and
        // synced below.
        try {
            GameSpecific.handleFirebasePropertyNotif(remoteMessage, mManager);
        }
        catch (Exception ignored){}

        if (track != null) {
            track.save();
            track.syncTracking();
        }
    }

    @Override
    public void onNewToken(String newToken) {
        Log.d("WordBliss", "Refreshed token: " + newToken);
        GameSpecific.saveUpdatedFirebaseToken(newToken);
    }

    /**
     * Downloads one image URL into a Bitmap off the main thread; the context is kept for use after
     * the download.
     */
    public class ProcessImagesForPushNotif extends AsyncTask<String, Void, Bitmap> {

        Context context;

        public ProcessImagesForPushNotif(Context context){
            super();
            this.context = context;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Log.d("WordBliss", "Starting downloading of image for push notif 1");
            InputStream in = null;
            HttpURLConnection connection = null;
            Bitmap myBitmap = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.setDoInput(true);
                connection.connect();
                in = connection.getInputStream();
                myBitmap = BitmapFactory.decodeStream(in);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return myBitmap;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);


        }
    }

}
