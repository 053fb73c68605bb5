/*
 * Decides which local notification to post when a scheduled alarm broadcast arrives, then posts
 * it. onReceive sets up Cocos local storage and the game singletons, reads an alarm type from the
 * bundle's "info" JSON, applies the hour-window and puzzle-completion checks, and dispatches to
 * one of several handle* methods. Those handlers pick a type constant, texts and a tracking name
 * from game, event and SharedPreferences state, and each one that posts does so through sendNotif.
 * sendNotif enforces the daily cap and the app-open and channel-blocked checks, builds the
 * notification through getNotif, posts it and records tracking. Static fields such as notifType,
 * isLapserNotif and textOrImage carry state between these steps, and exitApp schedules a process
 * exit afterwards when the app is not live.
 */
package in.mellavo;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import in.WordSearch.WordBliss.FloatingNotifService;
import in.WordSearch.WordBliss.PersistentNotifService;
import in.WordSearch.WordBliss.AppResources;
import in.WordSearch.WordBliss.SingleEvent;
import in.mellavo.common.Analytics;
import in.mellavo.common.Controller;
import in.mellavo.common.Friends;
import in.mellavo.common.PSRuntime;
import in.mellavo.common.PSUtil;
import in.mellavo.pspn.Quests;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

/**
 * Instance fields hold the context and singletons set up in onReceive for the current broadcast.
 * Static fields are shared with other classes through the setters and keep their values for the
 * life of the process.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "WordBliss";
    /**
     * Delay in milliseconds (60 seconds) that exitApp waits before checking appLive again and
     * ending the process. The in-progress event timer uses a shorter 50 second delay, so it can
     * fire first.
     */
    private static final int APP_STOP_INTERVAL = 60 * 1000;

    //Ordinary one
    private static final int NOTIF_ORDINARY = 0;

    /**
     * Each constant identifies one kind of notification. The same value selects the builder in
     * getNotif and the channel in sendNotif, commonNotif and imageNotif. It is also stored as
     * previousNotifVal so the daily handler can avoid repeating a type. These values are separate
     * from the alarm numbers that arrive in the broadcast.
     */
    private static final int NOTIF_BRAIN_WORKOUT = 1;
    private static final int NOTIF_DAILY_BONUS = 2;
    private static final int NOTIF_INVITE_FRIENDS = 3;
    private static final int NOTIF_SPINNER = 4;
    private static final int NOTIF_WORD_HINT = 5;
    private static final int NOTIF_LETTER_HINT = 6;
    private static final int NOTIF_COUNTRY = 7;
    private static final int NOTIF_BOOSTER = 8;
    private static final int NOTIF_DAILY_QUEST = 9;
    private static final int NOTIF_STARTER = 10;
    private static final int NOTIF_DAILY_BONUS_CALENDAR = 11;
    private static final int NOTIF_GENERAL_DAILY_BONUS_CALENDAR = 12;
    private static final int NOTIF_EVENT_PODIUM = 13;
    private static final int NOTIF_EVENT_CLOSE_PODIUM = 14;
    private static final int NOTIF_EVENT_OVERTAKE = 15;
    private static final int NOTIF_EVENT_CONTINUE = 16;
    private static final int NOTIF_EVENT_CAN_OVERTAKE = 17;
    private static final int NOTIF_EVENT_ENDING = 18;
    private static final int NOTIF_EVENT_OVER = 19;
    private static final int NOTIF_EVENT_EXPIRE = 20;
    private static final int NOTIF_SPELLING_BEE = 21;
    private static final int NOTIF_VIP = 22;
    private static final int NOTIF_EVENT_CHEST_UNLOCKED = 23;
    private static final int NOTIF_EVENT_CHEST_CLOSE = 24;
    private static final int NOTIF_EVENT_CHEST_HUNT = 25;
    private static final int NOTIF_JIGSAW_PROGRESS1 = 28;
    private static final int NOTIF_JIGSAW_PROGRESS2 = 29;
    private static final int NOTIF_QUOTES_COMPLETION = 30;
    private static final int NOTIF_QUOTES_LOSS_AVERSION = 31;
    private static final int NOTIF_PIGGY_FULL = 32;
    private static final int NOTIF_PIGGY_ON_STORE = 33;
    private static final int NOTIF_PIGGY_RESET = 34;
    private static final int NOTIF_PIGGY_RESET_2 = 35;
    private static final int NOTIF_TEAMS_CLAIM = 36;
    private static final int NOTIF_TEAMS_ACTIONITEM = 37;
    private static final int NOTIF_NO_ADS_EXPIRY = 38;
    private static final int NOTIF_NO_ADS_TRIAL = 39;
    private static final int NOTIF_LETTER_HUNT_START = 40;
    private static final int NOTIF_LETTER_HUNT_CONTINUE = 41;
    private static final int NOTIF_LETTER_HUNT_END = 42;
    private static final int NOTIF_WELCOME_BACK_GIFT = 43;
    private static final int NOTIF_EOD_JIGSAW = 44;
    private static final int NOTIF_EOD_QUOTES = 45;
    private static final int NOTIF_ANS_WORD = 46;
    private static final int NOTIF_COSMETICS_START = 47;
    private static final int NOTIF_COSMETICS_REMINDER = 48;
    private static final int NOTIF_TVT_START = 49;
    private static final int NOTIF_TVT_END = 50;
    private static final int NOTIF_TVT_REMINDER = 51;
    private static final int NOTIF_TVT_LOSING_PODIUM = 52;
    private static final int NOTIF_D0_NOTIF_OPTS = 53;

    /**
     * Singletons fetched in onReceive after their contexts are set. Every handler reads game state
     * through them, so the handlers are only usable once onReceive's init block has run.
     */
    private Game game = null;
    private Quests quests = null;
    private Flags flags = null;
    private in.mellavo.common.Track track = null;
    private int type = NOTIF_ORDINARY;
    private Context context = null;
    private boolean isCrashlyticsInitSuccessful = false;
    /**
     * Day of the year of the last login, copied from game in onReceive. handleDailyNotif and the
     * VIP methods compare it with Util.getDayOfYear() to split continuous from lapsed players and
     * to decide whether to flip the VIP message index.
     */
    private int lastLogin = 0;
    /**
     * Assigned in createNotificationChannel on every broadcast. sendNotif and
     * checkIfNotificationChannelIsEnabled read it, so they must only run after
     * createNotificationChannel.
     */
    public static NotificationManager notificationManager;
    /**
     * onReceive sets this from testDays: any value other than -1 turns test mode on. Test mode
     * replaces the login counts with testDays and lets testCurPlayer choose continuous or lapsed.
     * It also skips the hour-window, puzzle-completion, sent-recently and app-open checks, but not
     * the daily cap.
     */
    public static boolean inTestMode;
    public static boolean testCurPlayer;
    public static int testDays = -1;
    public static int testNotifType = 1;
    /**
     * appLive and appPaused arrive through setAppLive and setAppPaused. sendNotif drops a
     * notification while the app is live and not paused. exitApp only ends the process while
     * appLive is false.
     */
    private static boolean appLive;
    private static boolean appPaused;
    /**
     * Holds "image" when the latest notification used a custom layout and "text" when it used the
     * plain builder. getTextOrImage in sendNotif, getNotif and the two builders rewrite it, and it
     * is reported with the tracking counters.
     */
    public static String textOrImage="image";
    /**
     * When true, sendNotif and imageNotif choose channel 2 ahead of every other rule. Only the
     * lapser handler sets it true and several handlers set it false. Handlers that do not assign
     * it keep whatever value it last held in this process.
     */
    public static boolean isLapserNotif=false;
    /**
     * Static type of the notification being prepared, assigned by the handlers before they call
     * sendNotif. The in-progress event timer task also sets it just before sending. sendNotif's
     * parameter of the same name shadows it inside that method.
     */
    public static int notifType = NOTIF_ORDINARY;
    /**
     * Extras bundle of the notification sendNotif built most recently, kept before it is posted.
     */
    public static Bundle lastNotifBundle;
	/**
	 * Tracking day label, for example "C3" for a continuous player on the third consecutive login
	 * or "L12" for a player lapsed twelve days. handleDailyNotif and the lapser handler write it.
	 */
	public static String trackDayValue="";

    /**
     * Lets other classes replace the label that the daily handling computed.
     */
    public static void setTrackDayValue(String trackDayValue) {
        AlarmReceiver.trackDayValue = trackDayValue;
    }

    public static String getTrackDayValue() {
		return trackDayValue;
	}

	public enum ERRORS {
        SENT_RECENTLY, C_0, C_NO_MATCH, C_SENT_RECENTLY, L_0, L_NO_MATCH, L_SENT_RECENTLY, NO_LIVES, DB_GRANTED,
        PU_DIFFERENT, EARLY_OR_LATE
    }

    /**
     * Returns false only for alarm 18, the D0 options alarm in onReceive. That alarm therefore
     * bypasses both the 7:00 to 23:00 hour window in onReceive and the daily cap in sendNotif;
     * every other alarm number is restricted.
     */
    public boolean shouldApplyRestrictiveConditionsOnNotif(int alarmNo) {
        if(alarmNo == 18)
            return false;
        return true;
    }

    /**
     * Besides updating the local flag, forwards the state to the WordBliss AlarmReceiver and to
     * PushNotification so their checks see the same live state.
     */
    public static void setAppLive(boolean bLive) {
        appLive = bLive;

        in.WordSearch.WordBliss.AlarmReceiver.setAppLive(bLive);
        PushNotification.setAppLive(bLive);
    }

    /**
     * Also forwards the pause state to PushNotification. sendNotif treats a paused app as not in
     * the foreground, even while it is live.
     */
    public static void setAppPaused(boolean bPaused) {
        appPaused = bPaused;
        PushNotification.setAppPaused(bPaused);
    }

    /**
     * Settings.canDrawOverlays only exists from API 23. On a platform without it the call throws
     * NoSuchMethodError, and the reflection path answers instead.
     */
    public static boolean canDrawOverlayViews(Context context) {
        try {
            return Settings.canDrawOverlays(context);
        } catch (NoSuchMethodError e) {
            return canDrawOverlaysUsingReflection(context);
        }
    }


    /**
     * Calls AppOpsManager.checkOp(int, int, String) by reflection with a fixed op code, the
     * calling uid and this package name. Only MODE_ALLOWED gives true; a missing method, a denied
     * invocation or any other exception gives false.
     */
    public static boolean canDrawOverlaysUsingReflection(Context context) {

        try {

            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method dispatchMethod = AppOpsManager.class.getMethod("checkOp", new Class[]{int.class, int.class, String.class});
            int mode = ((Integer) dispatchMethod.invoke(manager, 24, Binder.getCallingUid(), context.getApplicationContext().getPackageName())).intValue();

            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            // Any failure is treated as not allowed.
        }
        return false;
    }

    /**
     * From API 26, returns false and records a CHANNEL_BLOCKED counter when the user has set the
     * channel's importance to none. Below API 26 there are no channels and it always returns true.
     * trackDay and notifType are only passed through to the counter.
     */
    private boolean checkIfNotificationChannelIsEnabled(String notifChannelType , String trackDay, String notifType){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if(notificationManager.getNotificationChannel(notifChannelType).getImportance() == NotificationManager.IMPORTANCE_NONE){
                            in.mellavo.common.Track.trackCounterNative("local", Constants.CHANNEL_BLOCKED, trackDay, notifType, ""
                                    + notificationManager.getNotificationChannel(notifChannelType).getName(), "", "", "1", "");
                            return false;
                        }
        }
        return true;
    }

    /**
     * Creates seven channels, all at IMPORTANCE_HIGH, on every broadcast. Creating a channel id
     * that already exists does not reset the importance the user chose, so the blocked-channel
     * checks still see user settings. It also assigns the static notificationManager, which is why
     * onReceive calls it before any handler.
     */
    private void createNotificationChannel(){
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> arrChannels = new ArrayList<>();
            NotificationChannel notificationChannel;
            notificationChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_1 , Constants.NOTIFICATION_CHANNEL_1_NAME , NotificationManager.IMPORTANCE_HIGH);
            arrChannels.add(notificationChannel);

            notificationChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_2 , Constants.NOTIFICATION_CHANNEL_2_NAME , NotificationManager.IMPORTANCE_HIGH);
            arrChannels.add(notificationChannel);

            notificationChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_3 ,Constants.NOTIFICATION_CHANNEL_3_NAME, NotificationManager.IMPORTANCE_HIGH);
            arrChannels.add(notificationChannel);

            notificationChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_4,Constants.NOTIFICATION_CHANNEL_4_NAME ,NotificationManager.IMPORTANCE_HIGH);
            arrChannels.add(notificationChannel);

            notificationChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_5,Constants.NOTIFICATION_CHANNEL_5_NAME ,NotificationManager.IMPORTANCE_HIGH);
            arrChannels.add(notificationChannel);

            notificationChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_6,Constants.NOTIFICATION_CHANNEL_6_NAME ,NotificationManager.IMPORTANCE_HIGH);
            arrChannels.add(notificationChannel);

            notificationChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_7, Constants.NOTIFICATION_CHANNEL_7_NAME, NotificationManager.IMPORTANCE_HIGH);
            arrChannels.add(notificationChannel);

            notificationManager.createNotificationChannels(arrChannels);
        }
    }
    /**
     * Builds the plain text notification used by getNotif's default branch. The title and text are
     * shown with the compass_word large icon, a tap opens the given intent, and auto-cancel
     * removes it after the tap. From API 26 the type picks the channel: purchase types on 5, teams
     * on 7, D0 options on 2, event and single-event types on 4, anything else on 1. The lapser
     * flag is not consulted here.
     */
    private Notification commonNotif(PendingIntent intent, String title, String text, int type) {


        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), AppResources.drawable.compass_word);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL_1)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setLargeIcon(logo)
                .setSmallIcon(AppResources.mipmap.icon_notif)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            switch (type) {
                case NOTIF_BRAIN_WORKOUT:
                case NOTIF_DAILY_BONUS:
                case NOTIF_SPINNER:
                    builder.setChannelId(Constants.NOTIFICATION_CHANNEL_1);
                    break;

                case NOTIF_STARTER:
                case NOTIF_BOOSTER:
                case NOTIF_NO_ADS_EXPIRY:
                case NOTIF_NO_ADS_TRIAL:
                    builder.setChannelId(Constants.NOTIFICATION_CHANNEL_5);
                    break;

                case NOTIF_TEAMS_CLAIM:
                case NOTIF_TEAMS_ACTIONITEM:
                    builder.setChannelId(Constants.NOTIFICATION_CHANNEL_7);
                    break;

                case NOTIF_D0_NOTIF_OPTS:
                    builder.setChannelId(Constants.NOTIFICATION_CHANNEL_2);
                    break;

                case NOTIF_LETTER_HUNT_START:
                case NOTIF_LETTER_HUNT_CONTINUE:
                case NOTIF_LETTER_HUNT_END:
                case NOTIF_EVENT_CHEST_UNLOCKED:
                case NOTIF_EVENT_CHEST_CLOSE:
                case NOTIF_EVENT_CHEST_HUNT:
                case NOTIF_EVENT_CLOSE_PODIUM:
                case NOTIF_EVENT_CAN_OVERTAKE:
                case NOTIF_EVENT_CONTINUE:
                case NOTIF_EVENT_ENDING:
                case NOTIF_EVENT_OVER:
                case NOTIF_EVENT_EXPIRE:
                case NOTIF_EVENT_PODIUM:
                case NOTIF_EVENT_OVERTAKE:
                case NOTIF_JIGSAW_PROGRESS1:
                case NOTIF_JIGSAW_PROGRESS2:
                case NOTIF_QUOTES_COMPLETION:
                case NOTIF_QUOTES_LOSS_AVERSION:
                case NOTIF_COSMETICS_START:
                case NOTIF_COSMETICS_REMINDER:
                case NOTIF_TVT_START:
                case NOTIF_TVT_END:
                case NOTIF_TVT_REMINDER:
                    builder.setChannelId(Constants.NOTIFICATION_CHANNEL_4);
                    break;

                default:
                    builder.setChannelId(Constants.NOTIFICATION_CHANNEL_1);
                    break;

            }
        }

        Notification notification = builder.build();
        // Marks the result as text so the tracking value matches what was built.
        textOrImage="text";
        return notification;
    }


    /**
     * Builds the custom-layout notification used by every image type. smallView becomes the
     * collapsed content, and bigView is attached as bigContentView after build() because the
     * builder only sets the collapsed view. A null view is simply left unset.
     */
    private Notification imageNotif(PendingIntent intent, String title,
                                    RemoteViews bigView, RemoteViews smallView, int type) {

        textOrImage= "image";

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), AppResources.drawable.compass_word);
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setLargeIcon(largeIcon)
                .setSmallIcon(AppResources.mipmap.icon_notif);
        // The lapser flag wins over the type: for example, a lapser's NOTIF_SPINNER goes to
        // channel 2, not channel 1. Image types not listed fall to channel 4.
        if (Build.VERSION.SDK_INT >= 26) {
            if (isLapserNotif) {
                builder.setChannelId(Constants.NOTIFICATION_CHANNEL_2);
            } else if(type == AlarmReceiver.NOTIF_DAILY_BONUS || type == AlarmReceiver.NOTIF_DAILY_BONUS_CALENDAR ||
                    type == AlarmReceiver.NOTIF_GENERAL_DAILY_BONUS_CALENDAR || type == AlarmReceiver.NOTIF_SPINNER) {
                builder.setChannelId(Constants.NOTIFICATION_CHANNEL_1);
            } else if (type == AlarmReceiver.NOTIF_DAILY_QUEST) {
                builder.setChannelId(Constants.NOTIFICATION_CHANNEL_2);
            }else if(type == AlarmReceiver.NOTIF_SPELLING_BEE){
                builder.setChannelId(Constants.NOTIFICATION_CHANNEL_3);
            }else if(type == AlarmReceiver.NOTIF_VIP){
                builder.setChannelId(Constants.NOTIFICATION_CHANNEL_6);
            }else {
                builder.setChannelId(Constants.NOTIFICATION_CHANNEL_4);
            }
        }

        if (smallView != null) {
            builder.setContent(smallView);
        }
        Notification notification = builder.build();
        if (bigView != null) {
            notification.bigContentView = bigView;
        }
        return notification;
    }


    /**
     * Letter-hint layouts. The collapsed view switches to the _new layout when
     * Util.getOsVersionInInteger() reports 12 or more. Both views bind their lets_play button to
     * the same intent as the notification body.
     */
    private Notification getHintRevealNotif(PendingIntent intent, String text, int type, int game) {
            RemoteViews small = new RemoteViews(context.getPackageName(), AppResources.layout.letter_hint_small);
        RemoteViews pipsSmallView = small;
        if (Util.getOsVersionInInteger() >= 12) {
                pipsSmallView = new RemoteViews(context.getPackageName(), AppResources.layout.letter_hint_small_new);
        }
            RemoteViews large = new RemoteViews(context.getPackageName(), AppResources.layout.letter_hint_large);
            pipsSmallView.setOnClickPendingIntent(AppResources.id.lets_play,
                    intent);

            large.setOnClickPendingIntent(AppResources.id.lets_play, intent);
        return imageNotif(intent,text, large,pipsSmallView,type);
    }

    /**
     * Same structure as getHintRevealNotif but with the word_or_letter_hint layouts; each
     * RemoteViews gets its own lets_play click binding.
     */
    private Notification getWordRevealNotif(PendingIntent intent, String text, int type) {
        RemoteViews large = new RemoteViews(context.getPackageName(), AppResources.layout.word_or_letter_hint_large);
        large.setOnClickPendingIntent(AppResources.id.lets_play, intent);

        RemoteViews pips = new RemoteViews(context.getPackageName(), AppResources.layout.word_or_letter_hint_small);
        RemoteViews pipsSmall = pips;
        if (Util.getOsVersionInInteger() >= 12) {
           pipsSmall = new RemoteViews(context.getPackageName(), AppResources.layout.word_or_letter_hint_small_new);
        }
        pipsSmall.setOnClickPendingIntent(AppResources.id.lets_play, intent);

        return imageNotif(intent,text, large, pipsSmall,type);
    }

    /**
     * Brain-workout layout. The collapsed generic view is relabelled "PLAY NOW" at 17sp and bound
     * to the intent. The large view gets no button binding, so taps on it use the notification's
     * content intent.
     */
    private Notification getBrainNotif(PendingIntent intent, String text, int type) {
        RemoteViews large = new RemoteViews(context.getPackageName(), AppResources.layout.notif_brain_large_new);
        RemoteViews genericSmall = new RemoteViews(context.getPackageName(), AppResources.layout.notif_generic);
        RemoteViews letsPlaySmall = genericSmall;
        if (Util.getOsVersionInInteger() >= 12){
            letsPlaySmall = new RemoteViews(context.getPackageName(), AppResources.layout.notif_generic_new);
        }
        letsPlaySmall.setOnClickPendingIntent(AppResources.id.lets_play, intent);
        letsPlaySmall.setTextViewText(AppResources.id.lets_play, "PLAY NOW");
        letsPlaySmall.setTextViewTextSize(AppResources.id.lets_play, TypedValue.COMPLEX_UNIT_SP, 17);

        return imageNotif(intent, text, large, letsPlaySmall, type);
    }


    /**
     * Country-unlock layout. Both views show game.getNextCountry() in colour rgb(165, 4, 135), and
     * the large view's text is forced to 25sp. Both views bind lets_play to the intent.
     */
    private Notification getCountryNotif(PendingIntent intent, String text, int type) {
        RemoteViews large = new RemoteViews(context.getPackageName(), AppResources.layout.country_unlock);

        large.setTextViewText(AppResources.id.country_unlock_4, game.getNextCountry());
        large.setTextViewTextSize(AppResources.id.country_unlock_4, TypedValue.COMPLEX_UNIT_SP, 25);

        large.setTextColor(AppResources.id.country_unlock_4,Color.rgb(165, 4, 135));
        large.setOnClickPendingIntent(AppResources.id.lets_play, intent);

        RemoteViews smallview = new RemoteViews(context.getPackageName(), AppResources.layout.country_unlock_small);
        if (Util.getOsVersionInInteger() >= 12) {
            smallview = new RemoteViews(context.getPackageName(), AppResources.layout.country_unlock_small_new);
        }
        smallview.setTextViewText(AppResources.id.country_unlock_small_4, game.getNextCountry());
        smallview.setTextColor(AppResources.id.country_unlock_small_4,Color.rgb(165, 4, 135));
        smallview.setOnClickPendingIntent(AppResources.id.lets_play, intent);

        return imageNotif(intent, text, large, smallview, type);
    }


    /**
     * Daily bonus layout. The shared generic collapsed view has its two images swapped to the gift
     * and daily_bonus drawables, so the same generic layout serves this type.
     */
    private Notification getDailyBonusNotif(PendingIntent intent, String text, int type) {
        RemoteViews large = new RemoteViews(context.getPackageName(), AppResources.layout.notif_daily_bonus_new);
        RemoteViews genericSmall = new RemoteViews(context.getPackageName(), AppResources.layout.notif_generic);
        RemoteViews letsPlaySmall = genericSmall;
        if (Util.getOsVersionInInteger() >= 12){
            letsPlaySmall = new RemoteViews(context.getPackageName(), AppResources.layout.notif_generic_new);
        }
        letsPlaySmall.setOnClickPendingIntent(AppResources.id.lets_play, intent);
        letsPlaySmall.setImageViewResource(AppResources.id.image_1, AppResources.drawable.gift);
        letsPlaySmall.setImageViewResource(AppResources.id.image_2, AppResources.drawable.daily_bonus);

        return imageNotif(intent, text, large, letsPlaySmall, type);
    }

    /**
     * Spinner layout. The large view shown is notif_spinner_large_new_opts, and the collapsed
     * generic view gets the small spinner and spins-ready images.
     */
    private Notification getSpinnerNotif(PendingIntent intent, String text, int type) {
        RemoteViews spinnerviewnoOpts = new RemoteViews(context.getPackageName(), AppResources.layout.notif_spinner_large_new);
        RemoteViews genericSmall = new RemoteViews(context.getPackageName(), AppResources.layout.notif_generic);
        RemoteViews letsPlaySmall = genericSmall;
        if (Util.getOsVersionInInteger() >= 12){
            letsPlaySmall = new RemoteViews(context.getPackageName(), AppResources.layout.notif_generic_new);
        }
        letsPlaySmall.setOnClickPendingIntent(AppResources.id.lets_play, intent);
        RemoteViews spinnerviewOpts = new RemoteViews(context.getPackageName(), AppResources.layout.notif_spinner_large_new_opts);
        letsPlaySmall.setImageViewResource(AppResources.id.image_1, AppResources.drawable.small_spinner_opts);
        letsPlaySmall.setImageViewResource(AppResources.id.image_2, AppResources.drawable.spins_ready);

        return imageNotif(intent, text, spinnerviewOpts, letsPlaySmall, type);
    }

    /**
     * General brain-workout variant of the calendar notification. It reuses the generic large and
     * day-1 small calendar layouts but swaps their images for general_icon, the general art and a
     * play-now button image. The small view switches to the _new layout at version 12 or more.
     */
    private Notification getGeneralDailyWorkoutNotif(PendingIntent intent, String text, int type){
        RemoteViews bigGeneric = new RemoteViews(context.getPackageName(), AppResources.layout.dailybonus_generic_big);
        RemoteViews smallGeneric = new RemoteViews(context.getPackageName(), AppResources.layout.dailybonus_day1_small);
        if(Util.getOsVersionInInteger() >= 12){
            smallGeneric = new RemoteViews(context.getPackageName(), AppResources.layout.dailybonus_day1_small_new);
        }
        bigGeneric.setImageViewResource(AppResources.id.big_day1_2, AppResources.drawable.general_icon);
        bigGeneric.setImageViewResource(AppResources.id.big_day1_3, AppResources.drawable.big_general);
        bigGeneric.setImageViewResource(AppResources.id.big_day1_4, AppResources.drawable.play_now_btn);
        smallGeneric.setImageViewResource(AppResources.id.small_day_2, AppResources.drawable.general_icon);
        smallGeneric.setImageViewResource(AppResources.id.small_day_3, AppResources.drawable.small_general);
        smallGeneric.setImageViewResource(AppResources.id.small_day_4, AppResources.drawable.play_now_btn);
        return imageNotif(intent, text, bigGeneric, smallGeneric, type);
    }


    /**
     * Picks the calendar art and body text by day number. calType arrives as sendNotif's
     * noOfDaysLeft, which the continuous handler fills with game.getNextDailyRewardDay(). Days 1
     * and 2 have their own large layouts, days 3 to 7 reuse the generic large layout with per-day
     * images, and day 7 also swaps both backgrounds. Any other value, such as 0 or 8, falls back
     * to the generic box with day-6 art and the daily_bonus_generic text. Example: calType 4 shows
     * box_day4 and the daily_bonus_day4 string.
     */
    private Notification getDailyBonusCalendarNotif(PendingIntent intent, int calType, int type){
        RemoteViews small = new RemoteViews(context.getPackageName(), AppResources.layout.dailybonus_day1_small);
        if (Util.getOsVersionInInteger() >= 12) {
            small = new RemoteViews(context.getPackageName(), AppResources.layout.dailybonus_day1_small_new);
        }
        RemoteViews large = new RemoteViews(context.getPackageName(), AppResources.layout.dailybonus_day1_big);
        String text = context.getResources().getString(AppResources.string.daily_bonus_day1);
        switch (calType){
            case 1:
                large = new RemoteViews(context.getPackageName(), AppResources.layout.dailybonus_day1_big);
                text = context.getResources().getString(AppResources.string.daily_bonus_day1);
                break;
            case 2:
                large = new RemoteViews(context.getPackageName(), AppResources.layout.dailybonus_day2_big);
                small.setImageViewResource(AppResources.id.small_day_2, AppResources.drawable.box_day2);
                small.setImageViewResource(AppResources.id.small_day_3, AppResources.drawable.small_day2);
                text = context.getResources().getString(AppResources.string.daily_bonus_day2);
                break;
            case 3:
                large = new RemoteViews(context.getPackageName(), AppResources.layout.dailybonus_generic_big);
                large.setImageViewResource(AppResources.id.big_day1_2, AppResources.drawable.box_day3);
                large.setImageViewResource(AppResources.id.big_day1_3, AppResources.drawable.big_day3);
                small.setImageViewResource(AppResources.id.small_day_2, AppResources.drawable.box_day3);
                small.setImageViewResource(AppResources.id.small_day_3, AppResources.drawable.small_day3);
                text = context.getResources().getString(AppResources.string.daily_bonus_day3);
                break;
            case 4:
                large = new RemoteViews(context.getPackageName(), AppResources.layout.dailybonus_generic_big);
                large.setImageViewResource(AppResources.id.big_day1_2, AppResources.drawable.box_day4);
                large.setImageViewResource(AppResources.id.big_day1_3, AppResources.drawable.big_day4);
                small.setImageViewResource(AppResources.id.small_day_2, AppResources.drawable.box_day4);
                small.setImageViewResource(AppResources.id.small_day_3, AppResources.drawable.small_day4);
                text = context.getResources().getString(AppResources.string.daily_bonus_day4);
                break;
            case 5:
                large = new RemoteViews(context.getPackageName(), AppResources.layout.dailybonus_generic_big);
                large.setImageViewResource(AppResources.id.big_day1_2, AppResources.drawable.box_day5);
                large.setImageViewResource(AppResources.id.big_day1_3, AppResources.drawable.big_day5);
                small.setImageViewResource(AppResources.id.small_day_2, AppResources.drawable.box_day5);
                small.setImageViewResource(AppResources.id.small_day_3, AppResources.drawable.small_day5);
                text = context.getResources().getString(AppResources.string.daily_bonus_day5);
                break;
            case 6:
                large = new RemoteViews(context.getPackageName(), AppResources.layout.dailybonus_generic_big);
                large.setImageViewResource(AppResources.id.big_day1_2, AppResources.drawable.box_day6);
                large.setImageViewResource(AppResources.id.big_day1_3, AppResources.drawable.big_day6);
                small.setImageViewResource(AppResources.id.small_day_2, AppResources.drawable.box_day6);
                small.setImageViewResource(AppResources.id.small_day_3, AppResources.drawable.small_day6);
                text = context.getResources().getString(AppResources.string.daily_bonus_day6);
                break;
            case 7:
                large = new RemoteViews(context.getPackageName(), AppResources.layout.dailybonus_generic_big);
                large.setImageViewResource(AppResources.id.big_day1_1, AppResources.drawable.big_db_bg);
                large.setImageViewResource(AppResources.id.big_day1_2, AppResources.drawable.box_day7);
                large.setImageViewResource(AppResources.id.big_day1_3, AppResources.drawable.big_day7);
                small.setImageViewResource(AppResources.id.small_day_1, AppResources.drawable.small_db_bg);
                small.setImageViewResource(AppResources.id.small_day_2, AppResources.drawable.box_day7);
                small.setImageViewResource(AppResources.id.small_day_3, AppResources.drawable.small_day7);
                text = context.getResources().getString(AppResources.string.daily_bonus_day7);
                break;
            default:
                large = new RemoteViews(context.getPackageName(), AppResources.layout.dailybonus_day2_big);
                large.setImageViewResource(AppResources.id.big_day1_2, AppResources.drawable.box_day_generic);
                large.setImageViewResource(AppResources.id.big_day1_3, AppResources.drawable.big_day6);
                small.setImageViewResource(AppResources.id.small_day_2, AppResources.drawable.box_day_generic);
                small.setImageViewResource(AppResources.id.small_day_3, AppResources.drawable.small_day6);
                text = context.getResources().getString(AppResources.string.daily_bonus_generic);
                break;
        }

        return imageNotif(intent, text, large, small, type);
    }

    /**
     * Daily quest layout, with lets_play bound on both views and the _new collapsed layout at
     * version 12 or more.
     */
    private Notification getDailyQuestNotif(PendingIntent intent, String text, int type) {
        RemoteViews large = new RemoteViews(context.getPackageName(), AppResources.layout.notif_dailyquest);
        large.setOnClickPendingIntent(AppResources.id.lets_play, intent);

        RemoteViews smallView = new RemoteViews(context.getPackageName(), AppResources.layout.notif_dailyquest_small);
        if (Util.getOsVersionInInteger() >= 12){
            smallView = new RemoteViews(context.getPackageName(), AppResources.layout.notif_dailyquest_small_new);
        }
        smallView.setOnClickPendingIntent(AppResources.id.lets_play, intent);

        return imageNotif(intent, text, large, smallView, type);
    }

    /**
     * Records through Util.setNotifTriggeredOrClicked whether the notification being sent belongs
     * to the leaderboard-event or TvT family, the fourteen types in arrType. Every other type
     * records false, so each send overwrites the flag left by the previous one.
     */
    public static void setNotifTriggered(int type, Context context) {
        int[] arrType = new int[]{NOTIF_EVENT_CAN_OVERTAKE, NOTIF_EVENT_CLOSE_PODIUM, NOTIF_EVENT_OVERTAKE, NOTIF_EVENT_PODIUM, NOTIF_EVENT_CONTINUE,
                NOTIF_EVENT_ENDING, NOTIF_EVENT_EXPIRE, NOTIF_EVENT_OVER, NOTIF_EVENT_CHEST_UNLOCKED, NOTIF_EVENT_CHEST_CLOSE, NOTIF_EVENT_CHEST_HUNT, NOTIF_TVT_START, NOTIF_TVT_REMINDER, NOTIF_TVT_END};
        boolean triggerEventTracking = false;
        for (int i = 0;i < arrType.length;i++) {
            if (type == arrType[i]) {
                triggerEventTracking = true;
                break;
            }
        }
        if (triggerEventTracking) {
            Util.setNotifTriggeredOrClicked("notification", true, "event_notification", context);
        } else {
            Util.setNotifTriggeredOrClicked("notification", false, "event_notification", context);
        }
    }


    /**
     * Piggy bank art. game.getCurrentPiggyLevel() indexes the six-entry icon arrays as level minus
     * one, so the level must be 1 to 6; level 3, for example, picks the silver icons. The store
     * type uses full icons on background 06, both reset types use the timer icons on background
     * 06, and the full type (default) uses full icons on background 08.
     */
    private Notification getPiggyNotif(PendingIntent intent, int type){
        int piggyOrgNo = game.getCurrentPiggyLevel();
        RemoteViews notipiggyfull = new RemoteViews(context.getPackageName(), AppResources.layout.generic_big);
        RemoteViews notipiggyfullsmall = new RemoteViews(context.getPackageName(), AppResources.layout.generic_small);
        if(Util.getOsVersionInInteger() >= 12){
            notipiggyfullsmall = new RemoteViews(context.getPackageName(), AppResources.layout.generic_small_new);
        }
        notipiggyfull.setImageViewResource(AppResources.id.Big_button, AppResources.drawable.big_button_claim_now);
        notipiggyfullsmall.setImageViewResource(AppResources.id.Small_button, AppResources.drawable.small_button_claim_now);
        int[] fullPiggies = {AppResources.drawable.notif_icon_piggy_basic,
                AppResources.drawable.notif_icon_piggy_bronze,
                AppResources.drawable.notif_icon_piggy_silver,
                AppResources.drawable.notif_icon_piggy_gold,
                AppResources.drawable.notif_icon_piggy_ruby,
                AppResources.drawable.notif_icon_piggy_emerald};
        int[] partialPiggies = {AppResources.drawable.notif_icon_piggy_basic_timer,
                AppResources.drawable.notif_icon_piggy_bronze_timer,
                AppResources.drawable.notif_icon_piggy_silver_timer,
                AppResources.drawable.notif_icon_piggy_gold_timer,
                AppResources.drawable.notif_icon_piggy_ruby_timer,
                AppResources.drawable.notif_icon_piggy_emerald_timer};

        // Every piggy type shares this title string, which replaces the title handlePiggyNotif
        // passed to sendNotif. All other piggy wording comes from drawables.
        String title = context.getResources().getString(AppResources.string.piggy_small_text);
        switch (type) {
            case NOTIF_PIGGY_ON_STORE:
                notipiggyfull.setImageViewResource(AppResources.id.Big_01, fullPiggies[piggyOrgNo - 1]);
                notipiggyfullsmall.setImageViewResource(AppResources.id.Small_01, fullPiggies[piggyOrgNo - 1]);
                notipiggyfull.setImageViewResource(AppResources.id.bg_big, AppResources.drawable.notif_bg_06);
                notipiggyfullsmall.setImageViewResource(AppResources.id.bg_small, AppResources.drawable.notif_bg_06);
                notipiggyfull.setImageViewResource(AppResources.id.Text01, AppResources.drawable.notif_text_piggy_store_big);
                notipiggyfullsmall.setImageViewResource(AppResources.id.Text01_small, AppResources.drawable.notif_text_piggy_store_small);
                break;
            case NOTIF_PIGGY_RESET_2:
            case NOTIF_PIGGY_RESET:
                notipiggyfull.setImageViewResource(AppResources.id.Big_01, partialPiggies[piggyOrgNo - 1]);
                notipiggyfullsmall.setImageViewResource(AppResources.id.Small_01, partialPiggies[piggyOrgNo - 1]);
                notipiggyfull.setImageViewResource(AppResources.id.bg_big, AppResources.drawable.notif_bg_06);
                notipiggyfullsmall.setImageViewResource(AppResources.id.bg_small, AppResources.drawable.notif_bg_06);
                notipiggyfull.setImageViewResource(AppResources.id.Text01, AppResources.drawable.notif_text_piggy_reset_big);
                notipiggyfullsmall.setImageViewResource(AppResources.id.Text01_small, AppResources.drawable.notif_text_piggy_reset_small);
                break;
            default:
                notipiggyfull.setImageViewResource(AppResources.id.Big_01, fullPiggies[piggyOrgNo - 1]);
                notipiggyfullsmall.setImageViewResource(AppResources.id.Small_01, fullPiggies[piggyOrgNo - 1]);
                notipiggyfull.setImageViewResource(AppResources.id.bg_big, AppResources.drawable.notif_bg_08);
                notipiggyfullsmall.setImageViewResource(AppResources.id.bg_small, AppResources.drawable.notif_bg_08);
                notipiggyfull.setImageViewResource(AppResources.id.Text01, AppResources.drawable.notif_text_piggy_full_big);
                notipiggyfullsmall.setImageViewResource(AppResources.id.Text01_small, AppResources.drawable.notif_text_piggy_full_small);
        }
        return imageNotif(intent, title,notipiggyfull,notipiggyfullsmall,type);
    }

    /**
     * VIP art depends on eligibility, whether this week's content was viewed, the subscription
     * status (1 or 2) and the week's puzzle count. The game's message index is flipped when the
     * last login was yesterday, matching the name built in handleEarlyEveningVIPNotif. Example:
     * index 0 with a login yesterday becomes 1, so an eligible user who has not viewed the content
     * gets the status-based second message. An ineligible user, or a status other than 1 or 2 in
     * those branches, gets only the VIP backgrounds.
     */
    private Notification getVipPuzzleNotif(PendingIntent intent, int type){
        int userStatus = game.getIsSubscriptionActive();
        boolean currentWeeksContentViewed = game.getIsWeeksContentViewed();
        int currNumOfPuzzleSolved = game.getCurWeekPuzzleProgress();
        // This local variable shadows the static notifType, so the flip below changes only the art
        // chosen here.
        int notifType = game.getVipNotifIndexToSend();
        boolean isEligible = game.isEligibleForVipNotification();
        int currentDay = Util.getDayOfYear();
        if(lastLogin == currentDay-1) {
                notifType = (notifType + 1) % 2;
        }
        RemoteViews notibig = new RemoteViews(context.getPackageName(), AppResources.layout.generic_big);
        RemoteViews notismall = new RemoteViews(context.getPackageName(), AppResources.layout.generic_small);
        if(Util.getOsVersionInInteger() >= 12){
            notismall = new RemoteViews(context.getPackageName(), AppResources.layout.generic_small_new);
        }

        String title = context.getResources().getString(AppResources.string.vip_notification_generic);
        notibig.setImageViewResource(AppResources.id.bg_big, AppResources.drawable.vip_big_bg);
        notismall.setImageViewResource(AppResources.id.bg_small,AppResources.drawable.vip_small_bg);
        if(isEligible) {

            if(!currentWeeksContentViewed) {

                switch (notifType) {
                    case 0:
                        notibig.setImageViewResource(AppResources.id.Big_01, AppResources.drawable.vip_big_crown1);
                        notibig.setImageViewResource(AppResources.id.Text01, AppResources.drawable.vip_nsub_big1);
                        notismall.setImageViewResource(AppResources.id.Small_01, AppResources.drawable.vip_small_crown1);
                        notismall.setImageViewResource(AppResources.id.Text01_small, AppResources.drawable.vip_nsub_small1);
                        break;
                    default:
                        if (userStatus == 1) {
                            notibig.setImageViewResource(AppResources.id.Big_01, AppResources.drawable.vip_big_crown1);
                            notibig.setImageViewResource(AppResources.id.Text01, AppResources.drawable.vip_nsub_big2);
                            notismall.setImageViewResource(AppResources.id.Small_01, AppResources.drawable.vip_small_crown1);
                            notismall.setImageViewResource(AppResources.id.Text01_small, AppResources.drawable.vip_nsub_small2);
                        } else if (userStatus == 2) {
                            notibig.setImageViewResource(AppResources.id.Big_01, AppResources.drawable.vip_big_crown2);
                            notibig.setImageViewResource(AppResources.id.Text01, AppResources.drawable.vip_sub_big2);
                            notismall.setImageViewResource(AppResources.id.Small_01, AppResources.drawable.vip_small_crown2);
                            notismall.setImageViewResource(AppResources.id.Text01_small, AppResources.drawable.vip_sub_small2);
                        }
                        break;

                }
            }
            else {
                // With the week's content viewed, art depends on progress. Status 1 with 1 to 3
                // puzzles solved gets the third non-subscriber message. Status 2 with 1 to 50
                // solved gets the second or third subscriber message, depending on the FLC flag. A
                // count of 0 or outside those ranges leaves only the backgrounds.
                if (userStatus == 1 && currNumOfPuzzleSolved >= 1 && currNumOfPuzzleSolved <= 3) {
                    notibig.setImageViewResource(AppResources.id.Big_01, AppResources.drawable.vip_big_crown2);
                    notibig.setImageViewResource(AppResources.id.Text01, AppResources.drawable.vip_nsub_big3);
                    notismall.setImageViewResource(AppResources.id.Small_01, AppResources.drawable.vip_small_crown2);
                    notismall.setImageViewResource(AppResources.id.Text01_small, AppResources.drawable.vip_nsub_small3);
                } else if (userStatus == 2 && currNumOfPuzzleSolved >= 1 && currNumOfPuzzleSolved <= 50) {
                    if(game.getIsFlcEnabledOnClient()){
                        notibig.setImageViewResource(AppResources.id.Big_01, AppResources.drawable.vip_big_crown2);
                        notibig.setImageViewResource(AppResources.id.Text01, AppResources.drawable.vip_sub_big2);
                        notismall.setImageViewResource(AppResources.id.Small_01, AppResources.drawable.vip_small_crown2);
                        notismall.setImageViewResource(AppResources.id.Text01_small, AppResources.drawable.vip_sub_small2);
                    }else {
                        notibig.setImageViewResource(AppResources.id.Big_01, AppResources.drawable.vip_big_crown3);
                        notibig.setImageViewResource(AppResources.id.Text01, AppResources.drawable.vip_sub_big3);
                        notismall.setImageViewResource(AppResources.id.Small_01, AppResources.drawable.vip_small_crown3);
                        notismall.setImageViewResource(AppResources.id.Text01_small, AppResources.drawable.vip_sub_small3);
                    }
                }
            }
        }

        return imageNotif(intent, title,notibig,notismall,type);
    }

    /**
     * Picks spelling-bee art from the notif_sent counter in spellingBeePrefs. sendNotif stores its
     * advanced counter only after posting, so this reads the value left by the previous send.
     * Example: with 1 stored, the layout shows the big_02 set while sendNotif records 2. A stored
     * 0 keeps the layout's default images.
     */
    private Notification getSpellingBeeNotif(PendingIntent intent, int type) {
        SharedPreferences sp = context.getSharedPreferences("spellingBeePrefs",Context.MODE_PRIVATE);
        int notificationType = sp.getInt("notif_sent",0);
        RemoteViews notispell = new RemoteViews(context.getPackageName(), AppResources.layout.generic_big);
        RemoteViews notispellsmall = new RemoteViews(context.getPackageName(), AppResources.layout.generic_small);
        if(Util.getOsVersionInInteger() >= 12){
            notispellsmall = new RemoteViews(context.getPackageName(), AppResources.layout.generic_small_new);
        }
        String title = context.getResources().getString(AppResources.string.spelling_bee_generic);
        switch (notificationType){
            case 1:
                notispell.setImageViewResource(AppResources.id.Big_01, AppResources.drawable.big_02);
                notispell.setImageViewResource(AppResources.id.Text01, AppResources.drawable.text02);
                notispellsmall.setImageViewResource(AppResources.id.Small_01, AppResources.drawable.small_02);
                notispellsmall.setImageViewResource(AppResources.id.Text01_small, AppResources.drawable.text02_small);
                break;
            case 2:
                notispell.setImageViewResource(AppResources.id.Big_01, AppResources.drawable.big_03);
                notispell.setImageViewResource(AppResources.id.Text01, AppResources.drawable.text03);
                notispellsmall.setImageViewResource(AppResources.id.Small_01, AppResources.drawable.small_03);
                notispellsmall.setImageViewResource(AppResources.id.Text01_small, AppResources.drawable.text03_small);
                break;
            case 3:
                notispell.setImageViewResource(AppResources.id.Big_01, AppResources.drawable.big_04);
                notispell.setImageViewResource(AppResources.id.Text01, AppResources.drawable.text04);
                notispellsmall.setImageViewResource(AppResources.id.Small_01, AppResources.drawable.small_04);
                notispellsmall.setImageViewResource(AppResources.id.Text01_small, AppResources.drawable.text04_small);
                break;
        }
        return imageNotif(intent, title,notispell,notispellsmall,type);
    }

    /**
     * Chooses and sends the daily notification for a player counted as continuous. The richer path
     * runs when the notif experiment is on, or when the install is over 48 hours old and this is
     * not the first consecutive login. It picks between the bonus calendar, spelling bee, spinner
     * and general brain workout, avoiding the type stored as previousNotifVal. Otherwise only the
     * spinner is sent. The chosen type is saved before sendNotif, so the next alarm avoids it even
     * if this send is dropped.
     */
    private void handleDailyNotifContinuousUser(int alarmNo, String trackDay, int consecutiveLogins, int lapsedDays,boolean sentRecently,
                                                long latestNotif, long timeNow, long installTime, String nowStr){


        String bigtitle = context.getResources().getString(AppResources.string.game_name);
        String title = context.getResources().getString(AppResources.string.daily_bonus);
        String bigtext = context.getResources().getString(AppResources.string.daily_bonus_full);
        SharedPreferences prevSentMsg = context.getSharedPreferences("previousNotifVal",Context.MODE_PRIVATE);

        notifType = NOTIF_DAILY_BONUS;
        int getNextDay = game.getNextDailyRewardDay();
        int noOfDayText = 0;
        int previousNotif = -1;

        String notifName = "spin_db";
        // Alarm 1 ignores the stored previous type, so the afternoon alarm may repeat the last
        // pick. Other alarms read it to rotate types.
        if (alarmNo != 1) {
            previousNotif = prevSentMsg.getInt("previousNotifVal",-1);
        }
        if ((game.isValidNotifExperiment() || timeNow - installTime > 48 * 3600 && consecutiveLogins != 1)) {
            if (sentRecently) {
                in.mellavo.common.Track.trackCounterNative("local", "not_sent", trackDay, "sent_recently", "" + alarmNo, "" + latestNotif, "", "0", "");
                Analytics.notifNotSentEventFor(trackDay, "" + alarmNo, "sent_recently");
                return;
            }

            int noOfSpins = game.getNumSpinsAvailable();
            boolean isDailyBonusCalTestEnabled = game.shouldShowDailyBonusCalendarNotif();

            // Taken when the calendar flag is set, the next claim time has been reached (timeNow
            // minus getNextdailyClaimTime() is zero or more) and the last type was not the
            // calendar. A claim time of 0 sends the spinner instead, unless the spinner went last.
            // Example: claim time 100 seconds ago and previous type SPINNER gives
            // NOTIF_DAILY_BONUS_CALENDAR with the day text set to getNextDay.
            if (isDailyBonusCalTestEnabled && (!game.shouldShowDailyBonusCalendarNotif() || (timeNow-(game.getNextdailyClaimTime())) >= 0) && (previousNotif != NOTIF_DAILY_BONUS_CALENDAR)) {
                if(game.getNextdailyClaimTime() == 0 && previousNotif != NOTIF_SPINNER){
                    title = context.getResources().getString(AppResources.string.spins_ready_full);
                    notifType = NOTIF_SPINNER;
                    noOfDayText = 0;
                }else {
                    noOfDayText = getNextDay;
                    title = context.getResources().getString(AppResources.string.daily_bonus_generic);
                    notifType = NOTIF_DAILY_BONUS_CALENDAR;
                    notifName = "bonus_db";
                }
            } else if (game.shouldShowDailyBonusCalendarNotif() && (timeNow-(game.getNextdailyClaimTime())) < 0 && getNextDay > 1) {

                SharedPreferences spellingBeeStat = context.getSharedPreferences("spellingBeePrefs",Context.MODE_PRIVATE);
                String lastSend = spellingBeeStat.getString("date_sent","0");
                long timeElapsed = Util.getCurrentTimestamp() - game.getSpellingBeePuzzleToPlay();
                // passed holds when the spelling-bee puzzle timestamp lies within the last two
                // days (0 up to but not including 172800 seconds); a timestamp in the future gives
                // a negative elapsed time and fails. lastSend must differ from today's dd/MM/yyyy
                // string, so the bee goes out at most once per date.
                boolean passed = !(timeElapsed >= (2 * 3600 * 24) || timeElapsed < 0);
                boolean eligibleForSpellingBee = game.getShouldShowDailyBSpellingBeeNotif() && passed && (lastSend != null && !lastSend.equals(nowStr));

                // The channel check runs only once eligibility holds. If channel 3 is blocked it
                // records CHANNEL_BLOCKED, and the spinner or brain workout is used instead.
                if (eligibleForSpellingBee && checkIfNotificationChannelIsEnabled(Constants.NOTIFICATION_CHANNEL_3,trackDay,"daily_puzzle") && (previousNotif != NOTIF_SPELLING_BEE) ) {
                    title = context.getResources().getString(AppResources.string.spelling_bee_generic);
                    notifType = NOTIF_SPELLING_BEE;
                    notifName = "daily_puzzle";
                } else if (noOfSpins > 0 && previousNotif != NOTIF_SPINNER) {
                    title = context.getResources().getString(AppResources.string.spins_ready_full);
                    notifType = NOTIF_SPINNER;
                } else  {
                    title = context.getResources().getString(AppResources.string.general_brain_workout);
                    notifType = NOTIF_GENERAL_DAILY_BONUS_CALENDAR;
                    notifName = "brain_db";
                }
                noOfDayText = getNextDay;
            } else {
                if(noOfSpins > 0 && previousNotif != NOTIF_SPINNER){
                    title = context.getResources().getString(AppResources.string.spins_ready_full);
                    notifType = NOTIF_SPINNER;
                    noOfDayText = 0;
                }else {
                    title = context.getResources().getString(AppResources.string.general_brain_workout);
                    notifType = NOTIF_GENERAL_DAILY_BONUS_CALENDAR;
                    notifName = "brain_db";
                }

            }
            // On the richer path the body text mirrors the title, and the lapser flag is cleared
            // so that neither channel picker routes this send to channel 2.
            bigtext = title;
            isLapserNotif = false;
        } else {
            //onlyspin notif
            notifName = "spin";
            noOfDayText = 0;
            title = context.getResources().getString(AppResources.string.spins_ready_full);
            bigtext = title;
            notifType = NOTIF_SPINNER;
        }
        prevSentMsg.edit().putInt("previousNotifVal", notifType).apply();
        try {
            // Below API 26 the floating and persistent notification services are stopped before
            // posting; a failure is only logged.
            if (Build.VERSION.SDK_INT < 26) {
                Intent floatingNotifService = new Intent(context, FloatingNotifService.class);
                context.stopService(floatingNotifService);

                Intent persistentNotifService = new Intent(context, PersistentNotifService.class);
                context.stopService(persistentNotifService);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        // Passed as a non-event send (false), so sendNotif advances the last daily notification
        // time that the 12-hour sent-recently check reads. getNextDay fills noOfDaysLeft, which
        // getNotif hands to the calendar builder as its day. noOfDayText becomes the click
        // bundle's dayType when positive.
        sendNotif(trackDay, notifName, alarmNo, bigtitle, title, bigtext, notifType, false, getNextDay, noOfDayText,lapsedDays);
    }

    /**
     * Sends the re-engagement notification for a lapsed player, keyed on lapsedDays. Days 1 to 26
     * follow a fixed day table with optional welcome-back gift days; from day 27 the schedule
     * repeats every 14 days. Types that need an unfinished puzzle return silently once all puzzles
     * are done, and unmatched days record a not_sent counter. A sent-recently case is dropped
     * before any choice is made.
     */
    private void handleDailyNotifLapsersUser(int alarmNo, String trackDay, int consecutiveLogins, int lapsedDays,boolean sentRecently,
                                             long latestNotif){
        String title = context.getResources().getString(AppResources.string.game_name);
        String bigtitle = context.getResources().getString(AppResources.string.daily_bonus);
        String bigtext = context.getResources().getString(AppResources.string.daily_bonus_full);

        notifType = NOTIF_DAILY_BONUS;
        int getNextDay = game.getNextDailyRewardDay();
        // A negative count is shifted by 365 and the label rebuilt; for example −1 becomes 364 and
        // trackDay becomes "L364".
        if(lapsedDays < 0) {
            lapsedDays += 365;
            trackDay = "L" + lapsedDays;
            trackDayValue = trackDay;
        }

        if (sentRecently) {
            in.mellavo.common.Track.trackCounterNative("local", "not_sent", trackDay, "sent_recently", "" + alarmNo, "" + latestNotif, "", "0", "");
            Analytics.notifNotSentEventFor(trackDay, "" + alarmNo, "sent_recently");
            return;
        }
        Log.i("WordBliss", "Lapsed Days:" + lapsedDays);
        String notifName = "welcome_back";
        String matchedName = "spin";
        boolean match = true;
        boolean isSpinOrDailyBonusNotif = false;
        // Day table for days 1 to 26: letter hints on 1, 2, 6, 12, 23 and 24; bonus on 3, 8 and
        // 11; spinner on 4, 9 and 22; current country on 5; answer word on 7 and 13; brain workout
        // on 10 and 14; new puzzles on 25. Other days leave match false and are dropped, unless
        // the gift check below turns them into gift days.
        if (lapsedDays < 27) {
            switch (lapsedDays) {
                case 1:
                case 6:
                case 23:
                    if (game.getPuzCompleted() >= game.getTotalPuzzles()) {
                        return;
                    }
                    bigtext = context.getResources().getString(AppResources.string.letter_revealed_full);
                    bigtitle = context.getResources().getString(AppResources.string.notif_hint);
                    notifType = NOTIF_LETTER_HINT;
                    matchedName = "hint";
                    // Only these letter-hint days set the flag. While it is set, the floating and
                    // persistent services are left running below.
                    isSpinOrDailyBonusNotif = true;
                    break;
                case 2:
                case 24:
                    if (game.getPuzCompleted() >= game.getTotalPuzzles()) {
                        return;
                    }
                    bigtitle = context.getResources().getString(AppResources.string.letter_revealed_1_full);
                    notifType = NOTIF_LETTER_HINT;
                    bigtext = bigtitle;
                    matchedName = "hint";
                    break;
                case 3:
                case 8:
                    bigtext = context.getResources().getString(AppResources.string.daily_bonus_full);
                    bigtitle = context.getResources().getString(AppResources.string.daily_bonus);
                    notifType = NOTIF_DAILY_BONUS;
                    matchedName = "bonus";
                    break;
                case 4:
                case 9:
                case 22:
                    bigtitle = context.getResources().getString(AppResources.string.feeling_lucky_full);
                    notifType = NOTIF_SPINNER;
                    bigtext = bigtitle;
                    break;
                case 5:
                    // Finish the trip
                    if (game.getPuzCompleted() >= game.getTotalPuzzles()) {
                        return;
                    }
                    try {
                        bigtext = context.getResources().getString(AppResources.string.finish_trip_full);
                        // The %TEXT% placeholder is replaced by the current country. An exception
                        // while reading the string is logged, and the type is still set to
                        // NOTIF_COUNTRY.
                        bigtitle = bigtext.replace("%TEXT%", game.getCurCountry());
                        bigtext = bigtitle;
                    } catch (Exception e ){
                        Log.e(TAG, "Exception", e);
                    }
                    notifType = NOTIF_COUNTRY;
                    matchedName = "country";
                    break;
                case 7:
                case 13:
                    if (game.getPuzCompleted() >= game.getTotalPuzzles()) {
                        return;
                    }
                    bigtitle = context.getResources().getString(AppResources.string.compass_full)
                            .replace("%TEXT%", game.getAnsWord());
                    notifType = NOTIF_WORD_HINT;
                    bigtext = bigtitle;
                    matchedName = "answer";
                    break;
                case 10:
                case 14:
                    if (game.getPuzCompleted() >= game.getTotalPuzzles()) {
                        return;
                    }
                    bigtitle = context.getResources().getString(AppResources.string.brain_workout_full);
                    notifType = NOTIF_BRAIN_WORKOUT;
                    bigtext = bigtitle;
                    matchedName = "brain";
                    break;
                case 11:
                    bigtext = context.getResources().getString(AppResources.string.daily_bonus_full);
                    bigtitle = context.getResources().getString(AppResources.string.daily_bonus_reward);
                    notifType = NOTIF_DAILY_BONUS;
                    matchedName = "bonus";
                    break;
                case 12:
                    if (game.getPuzCompleted() >= game.getTotalPuzzles()) {
                        return;
                    }
                    bigtext = context.getResources().getString(AppResources.string.letter_revealed_2_full);
                    bigtitle = context.getResources().getString(AppResources.string.notif_hint);
                    notifType = NOTIF_LETTER_HINT;
                    matchedName = "hint";
                    break;
                case 25:
                    if (game.getPuzCompleted() >= game.getTotalPuzzles()) {
                        return;
                    }
                    bigtitle = context.getResources().getString(AppResources.string.new_puzzles);
                    bigtext = context.getResources().getString(AppResources.string.new_puzzles_full);
                    notifType = NOTIF_BRAIN_WORKOUT;
                    matchedName = "new_puzzles";
                    break;
                default:
                    matchedName = "other";
                    match = false;
                    break;
            }
            // When the welcome-back gift cap is valid, gift days override the table. Each offset
            // in magicNumbers plus daysFromLaunch is a gift day; daysFromLaunch is 4 unless the
            // "wbg" runtime string parses to a number before its first colon. With 4 the gift days
            // are 4, 5, 9, 10, 14, 22, 25 and 26. Day 5 then sends the gift instead of the country
            // notification, and day 26, unmatched in the table, becomes sendable. Days that
            // already returned for completed puzzles never reach this check.
            if (game.wbgLifetimeCapValid()) {
                int daysFromLaunch = 4;
                int[] magicNumbers = new int[]{0, 1, 5, 6, 10, 18, 21, 22};
                try {
                    String rawString = PSRuntime.getRawRuntimeString("wbg");
					if (rawString != null) {
						String[] parts = rawString.split(":");
						daysFromLaunch = Integer.parseInt(parts[0]);
					}
                } catch (Exception e) {
                    Analytics.logException(e);
                }
                for (int num : magicNumbers) {
                    if (num + daysFromLaunch == lapsedDays) {
                        title = context.getResources().getString(AppResources.string.avail_welcome_back_gift_title);
                        bigtitle = context.getResources().getString(AppResources.string.avail_welcome_back_gift);
                        notifType = NOTIF_WELCOME_BACK_GIFT;
                        bigtext = bigtitle;
                        matchedName = "welcome_back";
                        match = true;
                    }
                }
            }
            if (!match) {
                in.mellavo.common.Track.trackCounterNative("local", "not_sent", trackDay,
                        matchedName, "" + alarmNo, "" + latestNotif, ""+consecutiveLogins, "1", "");
                Analytics.notifNotSentEventFor(trackDay, "" + alarmNo, matchedName);
                return;
            }
            notifName = matchedName;
        } else {
            // From day 27 the schedule repeats every 14 days. A remainder of 0 sends the spinner
            // (days 27, 41, 55 and so on) and a remainder of 7 sends a letter hint (days 34, 48
            // and so on). When the gift cap is valid, the check (lapsedDays − 34) % 14 == 0 turns
            // exactly those hint days into welcome-back gifts.
            int mod = (lapsedDays - 27) % 14;
            boolean isProceed = true;
            switch (mod) {
                case 0:
                    bigtitle = context.getResources().getString(AppResources.string.spins_ready_full);
                    notifType = NOTIF_SPINNER;
                    bigtext = bigtitle;
                    break;
                case 7:
                    if (game.getPuzCompleted() >= game.getTotalPuzzles()) {
                        return;
                    }
                    bigtext = context.getResources().getString(AppResources.string.letter_revealed_full);
                    bigtitle = context.getResources().getString(AppResources.string.notif_hint);
                    notifType = NOTIF_LETTER_HINT;
                    matchedName = "hint";
                    break;
                default:
                    matchedName = "other";
                    isProceed = false;
                    break;
            }
            if (game.wbgLifetimeCapValid() && (((lapsedDays - 34) % 14) == 0)) {
                title = context.getResources().getString(AppResources.string.avail_welcome_back_gift_title);
                bigtitle = context.getResources().getString(AppResources.string.avail_welcome_back_gift);
                notifType = NOTIF_WELCOME_BACK_GIFT;
                bigtext = bigtitle;
                isProceed = true;
            } else {
                // A gift send keeps the initial "welcome_back" name. Otherwise the tracking name
                // is the matched one, which is "spin" on spinner days.
                notifName = matchedName;
            }
            if (!isProceed) {
                in.mellavo.common.Track.trackCounterNative("local", "not_sent", trackDay,
                        "no_match", "" + alarmNo, "", "", "0", "");
                Analytics.notifNotSentEventFor(trackDay, "" + alarmNo, "no_match");
                return;
            }
        }
        // Marks this as a lapser send, so both channel pickers route it to channel 2.
        isLapserNotif = true;
        try {
            if (Build.VERSION.SDK_INT < 26 && !isSpinOrDailyBonusNotif) {
                Intent floatingNotifService = new Intent(context, FloatingNotifService.class);
                context.stopService(floatingNotifService);

                Intent persistentNotifService = new Intent(context, PersistentNotifService.class);
                context.stopService(persistentNotifService);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        // title, which holds the game name or the gift title, fills the notification title slot,
        // and bigtitle fills the collapsed text. The calendar day text is 0, and lapsedDays fills
        // the tag slot.
        sendNotif(trackDay,notifName, alarmNo, title, bigtitle, bigtext, notifType, false, getNextDay, 0,lapsedDays);

    }

    /**
     * Sends the teams action-item notification when game reports one available, and returns
     * whether it called sendNotif. Returning true ends handleLateEveningNotification's chain even
     * if sendNotif later drops the notification.
     */
    public boolean handleTeamsNotif(int alarmNo, String trackDay) {

        String bigtitle = context.getResources().getString(AppResources.string.game_name);
        String title = context.getResources().getString(AppResources.string.daily_bonus);
        String bigtext = context.getResources().getString(AppResources.string.daily_bonus_full);
        notifType = NOTIF_DAILY_BONUS;

        String trackName = "other";
        boolean canSendNotif = false;

        if (game.isActionIteamAvailable()) {
            canSendNotif = true;
            trackName = "clubs_2";
            title = context.getResources().getString(AppResources.string.team_action_item_notif_text);
            bigtext = title;
            notifType = NOTIF_TEAMS_ACTIONITEM;
        }

        if (canSendNotif) {
            sendNotif(trackDay, trackName, alarmNo, bigtitle, title, bigtext, notifType, true, 0, 0, 0);
        }
        return canSendNotif;
    }

    /**
     * Sends the VIP notification only to eligible continuous players and returns true once
     * sendNotif has been called. The tracking name is "vip_s_" for status 2 or "vip_ns_"
     * otherwise, followed by 2 when this week's content was viewed or else by the message index,
     * flipped when the last login was yesterday. Example: status 1, not viewed, index 1 and a
     * login yesterday gives "vip_ns_0".
     */
    private boolean handleEarlyEveningVIPNotif(int alarmNo, String trackDay, boolean isContinousUser, int currentDay){
        boolean isVIPNotifEligible = game.isEligibleForVipNotification();
        int userStatus = game.getIsSubscriptionActive();
        boolean currentWeeksContentViewed = game.getIsWeeksContentViewed();
        if(isVIPNotifEligible && isContinousUser) {
            String bigtitle = context.getResources().getString(AppResources.string.game_name);
            String title = context.getResources().getString(AppResources.string.vip_notification_generic);
            String firstPart = userStatus == 2 ? "vip_s_" : "vip_ns_";
            int notifIndexToSend = game.getVipNotifIndexToSend();
            if(lastLogin == currentDay-1) {
                notifIndexToSend = (notifIndexToSend + 1) % 2;
            }
            String notifName = firstPart + String.valueOf(currentWeeksContentViewed == true ? 2 : notifIndexToSend);
            notifType = NOTIF_VIP;
            isLapserNotif = false;
            sendNotif(trackDay,notifName, alarmNo, bigtitle, title, title, notifType, true, 0, 0, 0);
            Log.i("WordBliss", "Vip Notification: sent successfully");
            return  true;
        }
        return false;
    }

    /**
     * Continuous early-evening chain: the spinner when spins are left, else VIP, else the
     * brain-workout backup.
     */
    public void handleEarlyEveningContinousNotifs(int alarmNo, String trackDay, boolean isContinousUser, int currentDay){
        int noOfSpinsLeft = game.getNumSpinsAvailable();
        if(noOfSpinsLeft > 0){
            String title = context.getResources().getString(AppResources.string.game_name);
            String body = context.getResources().getString(AppResources.string.spins_ready_full);
            notifType = NOTIF_SPINNER;
            sendNotif(trackDay, "spin_db", alarmNo, title, body, body, NOTIF_SPINNER, false, 0, 0, 0);
        }else if(handleEarlyEveningVIPNotif(alarmNo, trackDay, isContinousUser, currentDay)){
            ;
        }
        else {
            sendBrainBackupNotif(alarmNo, trackDay);
        }
    }

    /**
     * Lapsed early-evening chain. VIP is tried first and declines for non-continuous players. Then
     * the answer-word notification goes out while the number after the first character of trackDay
     * is 30 or less: "L12" sends and "L31" sends nothing.
     */
    public void handleEarlyEveningLapersNotifs(int alarmNo, String trackDay, boolean isContinousUser, int currentDay){
        if(handleEarlyEveningVIPNotif(alarmNo, trackDay, isContinousUser, currentDay)){
            ;
        }else if(Integer.parseInt(trackDay.substring(1)) <= 30){
            sendAnswerWordNotif(alarmNo, trackDay);
        }
    }

    /**
     * Reveals the current answer word through the compass_full string, and is skipped once
     * completed puzzles reach the total. NOTIF_ANS_WORD is not an image type, so commonNotif
     * builds it.
     */
    public void sendAnswerWordNotif(int alarmNo, String trackDay) {
        if (game.getPuzCompleted() >= game.getTotalPuzzles()) {
            return;
        }
        String bigtitle = context.getResources().getString(AppResources.string.game_name);
        String bigtext = context.getResources().getString(AppResources.string.compass_full);
        bigtext = bigtext.replace("%TEXT%", game.getAnsWord());
        String title = bigtext;
        notifType = NOTIF_ANS_WORD;
        sendNotif(trackDay, "answer", alarmNo, bigtitle, title, bigtext, NOTIF_ANS_WORD, false, 0, 0, 0);
    }

    /**
     * Fallback brain-workout notification, skipped once completed puzzles reach the total;
     * getBrainNotif renders it as an image type.
     */
    public void sendBrainBackupNotif(int alarmNo, String trackDay) {
        if (game.getPuzCompleted() >= game.getTotalPuzzles()) {
            return;
        }
        String bigtitle = context.getResources().getString(AppResources.string.game_name);
        String bigtext = context.getResources().getString(AppResources.string.brain_workout_full);
        notifType = NOTIF_BRAIN_WORKOUT;
        sendNotif(trackDay, "brain", alarmNo, bigtitle, bigtext, bigtext, NOTIF_BRAIN_WORKOUT, false, 0, 0, 0);
    }

    /**
     * Alternates between two quote texts using rotatingQuotesCounter: a stored 1 picks quo_2 and
     * anything else picks quo_1. The counter advances modulo 2 before sendNotif, so it moves even
     * when the send is dropped.
     */
    public void sendQuotesNotif(int alarmNo, String trackDay) {
        String bigtitle;
        String bigtext;

        SharedPreferences sp = this.context.getSharedPreferences("QuotesCounter", Context.MODE_PRIVATE);
        int quoteNo = sp.getInt("rotatingQuotesCounter",0);
        if (quoteNo == 1) {
            bigtitle = this.context.getResources().getString(AppResources.string.quo_2);
            bigtext = this.context.getResources().getString(AppResources.string.quo_2_message);
        } else {
            bigtitle = this.context.getResources().getString(AppResources.string.quo_1);
            bigtext = this.context.getResources().getString(AppResources.string.quo_1_message);
        }
        quoteNo = (quoteNo + 1) % 2;
        sp.edit().putInt("rotatingQuotesCounter",quoteNo).apply();
        sendNotif(trackDay,"quotes_event_preview_notif", alarmNo, bigtitle, bigtext,bigtext, NOTIF_EOD_QUOTES, true, 0, 0, 0);
    }

    /**
     * Cycles three jigsaw texts with rotatingJigsawCounter: 0 picks jig_1, 1 picks jig_2 and 2
     * picks jig_3. The stored value advances modulo 3 before sendNotif, so it moves even when the
     * send is dropped.
     */
    public void sendJigsawNotif(int alarmNo, String trackDay) {
        String bigtitle;
        String bigtext;

       SharedPreferences sp = this.context.getSharedPreferences("JigsawCounter",Context.MODE_PRIVATE);
       int jigsawNo = sp.getInt("rotatingJigsawCounter",0);
       if (jigsawNo == 1) {
           bigtitle = this.context.getResources().getString(AppResources.string.jig_2);
           bigtext = this.context.getResources().getString(AppResources.string.jig_2_message);
       }
       else if(jigsawNo == 2){
           bigtitle = this.context.getResources().getString(AppResources.string.jig_3);
           bigtext = this.context.getResources().getString(AppResources.string.jig_3_message);
       }
       else {
           bigtitle = this.context.getResources().getString(AppResources.string.jig_1);
           bigtext = this.context.getResources().getString(AppResources.string.jig_1_message);
       }

         jigsawNo = (jigsawNo + 1) % 3;
         sp.edit().putInt("rotatingJigsawCounter",jigsawNo).apply();
         sendNotif(trackDay,"jigsaw_event_preview_notif", alarmNo, bigtitle, bigtext,bigtext, NOTIF_EOD_JIGSAW, true, 0, 0, 0);
    }

    /**
     * End-of-day alarm. When a single event is loaded and its experiment is valid, event type 3
     * sends the jigsaw preview and type 4 the quotes preview, then the method stops; other types
     * continue. With the notif experiment on, continuous players get the daily quest or else the
     * answer word. Lapsed players get the quest before day 15, the answer word on days 15 to 30
     * and nothing after that. With the experiment off, everyone goes to handleDailyQuestNotif.
     */
    public void handleEODNotifs(int alarmNo, String trackDay, boolean isContinousUser) {
        int pu_completed = game.getPuzCompleted();
        boolean isSingleEventLoaded = SingleEvent.load(false);
        boolean isValidEODEventExperiment = SingleEvent.shouldShowEventNotifsCondition(pu_completed);

        if(isSingleEventLoaded && isValidEODEventExperiment){
            int eventType= SingleEvent.getEventType();
            if(eventType == 3){
                sendJigsawNotif(alarmNo,trackDay);
                return;
            }else if(eventType == 4){
                sendQuotesNotif(alarmNo,trackDay);
                return;
            }
        }else {
            in.mellavo.common.Track.trackCounterNative("local", "not_prioritised", "" + isSingleEventLoaded,
                    "" + isValidEODEventExperiment, "Event_Preview", "", "", "1", "");
        }

        if(game.isValidNotifExperiment()){
            if(isContinousUser){
                if(!handleDailyQuestNotif(alarmNo, trackDay, isContinousUser)){
                    sendAnswerWordNotif(alarmNo, trackDay);
                }
            }else {
                int daysFromInstall = Integer.parseInt(trackDay.substring(1));
                if(daysFromInstall < 15) {
                    handleDailyQuestNotif(alarmNo, trackDay, isContinousUser);
                }else if(daysFromInstall >= 15 && daysFromInstall <= 30){
                    sendAnswerWordNotif(alarmNo, trackDay);
                }
            }
        }else {
            handleDailyQuestNotif(alarmNo, trackDay, isContinousUser);

        }
    }

    /**
     * Early-evening alarm (11). It tries TvT, leaderboard event, cosmetics and letter-hunt
     * notifications in that order, and any one returning true ends the chain. With the notif
     * experiment on, piggy comes next, then the continuous or lapsed chain. With it off, VIP comes
     * next, then piggy, and otherwise nothing is sent.
     */
    public void handleEarlyEveningNotification(int alarmNo, String trackDay, boolean isContinousUser, int currentDay){
        Log.d(TAG,"Handling Early Evening Notification:"+alarmNo);
        if (handleTvtNotifs(alarmNo, trackDay))
            return;
        if (handleEarlyEveningEventNotif(alarmNo, trackDay)) {
            return;
        }
        if (handleEarlyEveningCosmeticsEventNotif(alarmNo, trackDay)) {
            return;
        }
        if (handleEarlyEveningLetterHuntEventNotif(alarmNo, trackDay)) {
            return;
        }
        if(game.isValidNotifExperiment()) {
            if (sendPiggyNotif(isContinousUser, trackDay)) { return; }
            if (isContinousUser) {
                handleEarlyEveningContinousNotifs(alarmNo, trackDay, isContinousUser, currentDay);
            }
            else {
                handleEarlyEveningLapersNotifs(alarmNo, trackDay, isContinousUser, currentDay);
            }
        }
        else {
            if (handleEarlyEveningVIPNotif(alarmNo, trackDay, isContinousUser, currentDay)) {
                return;
            }
            if (sendPiggyNotif(isContinousUser, trackDay)) { return; }
        }
    }

    /**
     * Posts the D0 options notification without checks of its own. Alarm 18 also bypasses the hour
     * window and the daily cap, and sendNotif gives this type its own id, 13009, and counts it in
     * d0NotifOpts.
     */
    public void handleD0OptsNotification (int alarmNo, String trackDay) {
        String title = context.getResources().getString(AppResources.string.d0_opts_notif_header);
        String body = context.getResources().getString(AppResources.string.d0_opts_notif_body);
        notifType = NOTIF_D0_NOTIF_OPTS;
        isLapserNotif = false;

        sendNotif(trackDay, "d0_notif", alarmNo, title, body, body, NOTIF_D0_NOTIF_OPTS, true, 0, 0, 0);
    }
    /**
     * Jigsaw event progress, counted against a fixed total of 30 pieces. More than 10 remaining
     * sends the generic progress2 text. From 1 to 10 remaining, %NUM% is filled and %X%
     * pluralised. Example: 27 collected leaves 3, giving the progress1 text with 3 and "s"; 29
     * collected leaves 1 with no "s"; 30 or more collected sends nothing.
     */
    public void handleSingleEventJigsawNotification(int alarmNo, String trackDay) {
        if(!SingleEvent.load(false)) return;
        if(!SingleEvent.shouldSetJigsawNotification()) return;

        String bigtitle = context.getResources().getString(AppResources.string.game_name);
        String title, bigText;
        String notifName;
        int numJigsawPieceCollected = 0;

        SingleEvent.load(false);
        numJigsawPieceCollected = SingleEvent.getNumJigsawPiecesCollected();
        int numJigsawPiecesRemaining = 30 - numJigsawPieceCollected;
        if(numJigsawPiecesRemaining <= 0)
            return;

        if(numJigsawPiecesRemaining >10)
        {
            title = context.getResources().getString(AppResources.string.jigsaw_event_progress2);
            bigText = title;
            notifType = NOTIF_JIGSAW_PROGRESS2;
            Log.i("WordBliss", "Jigsaw Notification: Start/About Start notification sent successfully");
            notifName = "jigsaw_notif2";
        }else{
            title = context.getResources().getString(AppResources.string.jigsaw_event_progress1);
            title = title.replace("%NUM%", numJigsawPiecesRemaining + "");
            if(numJigsawPiecesRemaining > 1)
                title = title.replace("%X%", "s");
            else
                title = title.replace("%X%", "");
            bigText = title;
            notifType = NOTIF_JIGSAW_PROGRESS1;
            Log.i("WordBliss", "Jigsaw Notification: Start/About Start notification sent successfully");
            notifName = "jigsaw_notif1";
        }

        isLapserNotif = false;
        sendNotif(trackDay, notifName, alarmNo, bigtitle, title, bigText, notifType, true, 0, 0, 0);
    }

    /**
     * Letter hunt notification by stage: 1 start, 2 continuation reminder, 3 end. At stage 3 the
     * remaining-object count picks the text. A count of 1 uses the completionist string with
     * "objects are" rewritten to "object is"; 2 to 8 fills in the count; more than 8 sends the
     * time-running text. A count of 0 or less sends nothing.
     */
    public void handleLetterHuntNotif(int alarmNo, String trackDay, int type) {
        Log.i("WordBliss","notif: letter hunt in function");
        String bigtitle = context.getResources().getString(AppResources.string.game_name);
        String bigtext = "", notifName = "";
        switch(type) {
            case 1:
                bigtext = context.getResources().getString(AppResources.string.letter_hunt_start);
                notifType = NOTIF_LETTER_HUNT_START;
                Log.i("WordBliss", "notif: letter hunt event notif log: letter hunt start");
                notifName = "letter_hunt_start";
                break;

            case 2:
                bigtext = context.getResources().getString(AppResources.string.letter_hunt_reminder);
                notifType = NOTIF_LETTER_HUNT_CONTINUE;
                Log.i("WordBliss", "notif: letter hunt event notif log: letter hunt  continuation");
                notifName = "letter_hunt_continue_4";
                break;

            case 3:
                int numberOfObjectsRemaining = game.getLetterHuntObjectsRemainingToUnlock();
                if (numberOfObjectsRemaining <= 0) {
                    return;
                }
                if(numberOfObjectsRemaining == 1) {
                    bigtext = context.getResources().getString(AppResources.string.letter_hunt_Completionist).replace("%NUM%","1");
                    bigtext = bigtext.replace("objects are","object is");
                    notifType = NOTIF_LETTER_HUNT_END;
                    Log.i("WordBliss", "notif: letter hunt event notif log: letter hunt completion: " + numberOfObjectsRemaining);
                    notifName = "letter_hunt_complete";
                }
                else if(numberOfObjectsRemaining > 1 && numberOfObjectsRemaining <=8) {
                    bigtext = context.getResources().getString(AppResources.string.letter_hunt_Completionist).replace("%NUM%","" +numberOfObjectsRemaining);
                    notifType = NOTIF_LETTER_HUNT_END;
                    Log.i("WordBliss", "notif: letter hunt event notif log: letter hunt completion: " + numberOfObjectsRemaining);
                    notifName = "letter_hunt_complete";
                }
                else if (numberOfObjectsRemaining > 8) {
                    bigtext = context.getResources().getString(AppResources.string.letter_hunt_time_running);
                    notifType = NOTIF_LETTER_HUNT_END;
                    Log.i("WordBliss", "notif: letter hunt event notif log: letter hunt loss aversion: " + numberOfObjectsRemaining);
                    notifName = "letter_hunt_loss_aversion";
                }

                break;
        }
        sendNotif(trackDay, notifName, alarmNo, bigtitle, bigtext, bigtext, notifType, true, 0, 0, 0);
        Log.i("WordBliss", "notif: letter hunt Notification: sent successfully");
    }

    /**
     * Quotes event progress. The threshold is 70% of the total cookies, using integer division.
     * Reaching it sends the completion text with the remaining count; otherwise the loss-aversion
     * text is sent. Example: 20 cookies gives a threshold of 14, so 15 collected sends completion
     * with 5 and "s", and 10 collected sends loss aversion. A total of 0 gives a threshold of 0,
     * so completion is always chosen.
     */
    public void handleSingleEventQuotesNotification(int alarmNo, String trackDay) {
        if(!SingleEvent.load(false)) return;
        if(!SingleEvent.shouldSetQuotesNotification()) return;

        String bigtitle = context.getResources().getString(AppResources.string.game_name);
        String title, bigText;
        int numQuotesCookiesCollected = 0;
        numQuotesCookiesCollected = SingleEvent.getNumQuotesCookiesCollected();

        int totalQuoteCookies = SingleEvent.getTotalCookiesToCollect();
        int numQuotesCookiesRemaining = totalQuoteCookies - numQuotesCookiesCollected;
        int notifProgressThresholdUpperBound = (70 * totalQuoteCookies) / 100;
        String notifName;
        if (numQuotesCookiesCollected >= notifProgressThresholdUpperBound) {
            title = context.getResources().getString(AppResources.string.quotes_event_completion);
            title = title.replace("%NUM%", numQuotesCookiesRemaining + "");
            if(numQuotesCookiesRemaining > 1)
                title = title.replace("%X%", "s");
            else
                title = title.replace("%X%", "");
            bigText = title;
            notifType = NOTIF_QUOTES_COMPLETION;
            notifName = "quotes_notif1";
        } else {
            title = context.getResources().getString(AppResources.string.quotes_event_loss_aversion);
            bigText = title;
            notifType = NOTIF_QUOTES_LOSS_AVERSION;
            notifName = "quotes_notif2";
        }

        isLapserNotif = false;
        Log.i("WordBliss", "Quotes Notification: sent successfully");
        sendNotif(trackDay, notifName, alarmNo, bigtitle, title, bigText, notifType, true, 0, 0, 0);
    }

    /**
     * Handles the four piggy alarms: 14 full, 15 on store, 16 reset, 17 second reset. Full and
     * store each keep their own counter in piggyPrefs and stop after 2 sends. Both resets share
     * reset_piggy_times_sent, which has no cap. A counter grows only when sendNotif reports a
     * post, but the method returns true whenever the level and cap checks pass.
     */
    public boolean handlePiggyNotif(int alarmNo, String trackDay){
        boolean wasNotifSent = false;
        SharedPreferences spellingBeeStat = context.getSharedPreferences("piggyPrefs", Context.MODE_PRIVATE);
        int notifCaps = -1;
        int piggyNotifNo = 0;
        String piggyTimesSent = "reset_piggy_times_sent";
        // Example: with full_piggy_times_sent already at 2, alarm 14 fails the cap and returns
        // false; at 1 it may send and then store 2.
        if(alarmNo == 14) {
            piggyNotifNo = NOTIF_PIGGY_FULL;
            piggyTimesSent = "full_piggy_times_sent";
            notifCaps = 2;//User should get only 2 piggy notifs in total / lifetime.
        }
        else if(alarmNo == 15){
            piggyNotifNo = NOTIF_PIGGY_ON_STORE;
            piggyTimesSent = "store_piggy_times_sent";
            notifCaps = 2; //User should get only 2 piggy notifs in total / lifetime.
        }
        else if(alarmNo == 16) {
            piggyNotifNo = NOTIF_PIGGY_RESET;
        }
        else if(alarmNo == 17){
            piggyNotifNo = NOTIF_PIGGY_RESET_2;
        }

        int sentTimes = spellingBeeStat.getInt(piggyTimesSent , 0);
        // A piggy level below 1 sends nothing and returns false.
        if ((notifCaps == -1 || sentTimes < notifCaps) && game.getCurrentPiggyLevel() >= 1) {

            String bigTitle = context.getResources().getString(AppResources.string.game_name);
            String smallTitle;
            String bigMoreText;
            switch (piggyNotifNo) {
                case NOTIF_PIGGY_RESET:
                    notifType = NOTIF_PIGGY_RESET;
                    smallTitle = context.getResources().getString(AppResources.string.piggy_notif_piggy_reset_small);
                    bigMoreText = context.getResources().getString(AppResources.string.piggy_notif_piggy_reset_big);
                    wasNotifSent = sendNotif(trackDay, "piggy_notif3", alarmNo,
                            bigTitle, smallTitle, bigMoreText, piggyNotifNo, true, 0, 0, 0);
                    break;
                case NOTIF_PIGGY_RESET_2:
                    notifType = NOTIF_PIGGY_RESET_2;
                    smallTitle = context.getResources().getString(AppResources.string.piggy_notif_piggy_reset_small);
                    bigMoreText = context.getResources().getString(AppResources.string.piggy_notif_piggy_reset_big);
                    wasNotifSent = sendNotif(trackDay, "piggy_notif4", alarmNo,
                            bigTitle, smallTitle, bigMoreText, piggyNotifNo, true, 0, 0, 0);
                    break;
                case NOTIF_PIGGY_ON_STORE:
                    notifType = NOTIF_PIGGY_ON_STORE;
                    smallTitle = context.getResources().getString(AppResources.string.piggy_notif_piggy_store_small);
                    bigMoreText = context.getResources().getString(AppResources.string.piggy_notif_piggy_store_big);
                    wasNotifSent = sendNotif(trackDay, "piggy_notif2", alarmNo,
                            bigTitle, smallTitle, bigMoreText, piggyNotifNo, true, 0, 0, 0);
                    break;
                default:
                    smallTitle = context.getResources().getString(AppResources.string.piggy_notif_piggy_full_small);
                    bigMoreText = context.getResources().getString(AppResources.string.piggy_notif_piggy_full_big);
                    wasNotifSent = sendNotif(trackDay, "piggy_notif1", alarmNo,
                            bigTitle, smallTitle, bigMoreText, NOTIF_PIGGY_FULL, true, 0, 0, 0);
                    break;
            }

            if (wasNotifSent) {
                sentTimes++;
                spellingBeeStat.edit().putInt(piggyTimesSent, sentTimes).apply();
            }
            return true;
        }
        return false;
    }

    /**
     * No-ads expiry notification, sent only after the trial-end popup has surfaced and only within
     * the last 24 hours before expiry (an expiry equal to now is included). Example: expiry 10
     * hours ahead sends; 30 hours ahead returns false; an expiry of 0 or already past returns
     * false.
     */
    public boolean handleNoAdsExpiryNotif(int alarmNo, String trackDay, boolean isContinousUser, int currentDay) {
        if(game.hasNoAdsTrialEndPopupSurfaced() == false) {
            return false;
        }
        if(game.getTimerExpiryOfNoAds() != 0 && game.getTimerExpiryOfNoAds() >= Util.getCurrentTimestamp()) {
            if((game.getTimerExpiryOfNoAds() > Util.getCurrentTimestamp()) && (game.getTimerExpiryOfNoAds() - Util.getCurrentTimestamp()) > 24 * 3600) {
                return false;    
            }
            String bigTitle = context.getResources().getString(AppResources.string.game_name);
            String title = context.getResources().getString(AppResources.string.no_ads_expiry);
            String bigText = context.getResources().getString(AppResources.string.no_ads_expiry);

            notifType = NOTIF_NO_ADS_EXPIRY;
            sendNotif(trackDay, "noads_expiry", alarmNo, bigTitle, title, bigText, NOTIF_NO_ADS_EXPIRY, true, 0, 0, 0);

            return true;
        }
        return false;
    }

    /**
     * Only continuous players whose piggy reset time is unset (0) or still in the future qualify.
     * The full-piggy notification takes priority, and the store notification is tried only when
     * the player is not eligible for the full one. An eligibility value other than 1 counts as not
     * eligible.
     */
    public boolean sendPiggyNotif(boolean isContinousUser, String trackDay){
        long currentTimeStamp = Util.getCurrentTimestamp();
        long to24HrsMark = game.getPiggyResetTimestamp();
        int isEligible = game.getUserEligibilityForFullPiggyNotif();
        int isEligibleStore = game.getUserEligibilityForPiggyStoreNotif();
        if(isContinousUser && (to24HrsMark == 0 || to24HrsMark > currentTimeStamp)) {
            if(isEligible == 1) {
                // Full piggy notif
                if(handlePiggyNotif(14, trackDay)) {
                    return true;
                }
            }
            else if( isEligibleStore == 1) {
                // Piggy on store notif
                if(handlePiggyNotif(15, trackDay)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Chooses a TvT notification in the order start, reminder, end, using the helpers below
     * against the network time and the event timestamps. Returning false lets
     * handleEarlyEveningNotification fall through to other notifications.
     */
    private boolean handleTvtNotifs(int alarmNo, String trackDay) {
        long currentNetworkTime = Util.getCurrentTimestamp();
        boolean isValidTvtVariant = Game.isValidTvtExperiment();
        if (!isValidTvtVariant) {
            Log.d(TAG, "NOTIFOPTS:  TVTNOTIF:  isValidTvtVariant = " + isValidTvtVariant);
            return false;
        }
        if (!Event.load()) {
            Log.d(TAG, "NOTIFOPTS:  TVTNOTIF:  Error in loading event data");
            return false;
        }
        boolean isEventRunningOnClient = Event.getIsTvtEventRunningOnClient();
        boolean isUserPartOfCurrentTvtEvent = Event.getIsUserPartOfCurrentTvtEvent();
        boolean isUserPutInTvtLeaderBoard = Event.getIsUserPutInTvtLeaderBoard();
        long tvtEventStartTimeStamp = Event.getTvtEventStartTimeStamp();
        long tvtEventEndTimeStamp = Event.getTvtEventEndTimeStamp();
        boolean isEligibleForTvtReward = Event.getIsEligibleForTvtReward();

        Log.d(TAG, "NOTIFOPTS:  TVTNOTIF: currentTimeStamp = " + currentNetworkTime + ",isEventRunningOnClient = " + isEventRunningOnClient + ",isUserPutInTvtLeaderBoard = " + isUserPutInTvtLeaderBoard + ",tvtEventStartTimeStamp = " + tvtEventStartTimeStamp + ",tvtEventEndTimeStamp = " + tvtEventEndTimeStamp + ",isEligibleForTvtReward = " + isEligibleForTvtReward + ",isUserPartOfCurrentTvtEvent = " + isUserPartOfCurrentTvtEvent);

        String bigText , bigTitle , smallText ;
        // The reminder window opens 43200 seconds (12 hours) before the event ends.
        long eventEndSoonTimeStamp = tvtEventEndTimeStamp - 43200L;
        String notifName;

        // Start
        if (isEligibleForTvtEventStartNotif(isEventRunningOnClient, currentNetworkTime, tvtEventStartTimeStamp, isUserPartOfCurrentTvtEvent)) {
            bigTitle = context.getResources().getString(AppResources.string.tvt_event_start_header);
            smallText = context.getResources().getString(AppResources.string.tvt_event_start_body);
            bigText = smallText;
            notifType = NOTIF_TVT_START;
            notifName = "tvt_event_start";
        }
        // Reminder
        else if(isEligibleForTvtReminderNotif(isEventRunningOnClient, isUserPutInTvtLeaderBoard, currentNetworkTime, eventEndSoonTimeStamp, tvtEventEndTimeStamp, isUserPartOfCurrentTvtEvent)){
            bigTitle = context.getResources().getString(AppResources.string.tvt_event_reminder_header);
            smallText = context.getResources().getString(AppResources.string.tvt_event_reminder_body);
            bigText = smallText;
            notifType = NOTIF_TVT_REMINDER;
            notifName = "tvt_event_reminder";
        }
        // End
        else if(isEligibleForTvtEventEndNotif(isUserPutInTvtLeaderBoard, isEligibleForTvtReward, currentNetworkTime, tvtEventEndTimeStamp, isUserPartOfCurrentTvtEvent)){
            bigTitle = context.getResources().getString(AppResources.string.tvt_event_end_header);
            smallText = context.getResources().getString(AppResources.string.tvt_event_end_body);
            bigText = smallText;
            notifType = NOTIF_TVT_END;
            notifName = "tvt_event_end";

        } else {
            Log.d(TAG, "NOTIFOPTS:  TVTNOTIF:  Not setting notif, isEventRunningOnClient = " + isEventRunningOnClient + ", isUserPutInTvtLeaderBoard = " + isUserPutInTvtLeaderBoard + ", isEligibleForTvtReward = " + isEligibleForTvtReward + ", currentTimeStamp = " + currentNetworkTime + ", tvtEventStartTimeStamp = " + tvtEventStartTimeStamp + ", eventEndSoonTimeStamp = " + eventEndSoonTimeStamp + ", tvtEventEndTimeStamp = " + tvtEventEndTimeStamp + ",isUserPartOfCurrentTvtEvent = " + isUserPartOfCurrentTvtEvent);
            return false;
        }

            isLapserNotif = false;
            sendNotif(trackDay, notifName, alarmNo, bigTitle, smallText, bigText, notifType, true, 0, 0, 0);
            return true;
    }

    /**
     * Start window: any time before 12 hours after the event start, while the event runs on the
     * client. Example: start at T, so T + 6 h qualifies and T + 13 h does not. A zero timestamp
     * disqualifies.
     */
    private boolean isEligibleForTvtEventStartNotif (boolean isEventRunningOnClient, long currentTimeStamp, long tvtEventStartTimeStamp, boolean isUserPartOfCurrentTvtEvent) {
        return isUserPartOfCurrentTvtEvent
                && isEventRunningOnClient
                && (currentTimeStamp != 0 && tvtEventStartTimeStamp != 0)
                && (currentTimeStamp < tvtEventStartTimeStamp + 43200L);
    }

    /**
     * Reminder window: strictly between 12 hours before the end and the end, for a user on the TvT
     * leaderboard. Example: end at E, so E − 3 h qualifies while E − 13 h and E itself do not.
     */
    private boolean isEligibleForTvtReminderNotif (boolean isEventRunningOnClient, boolean isUserPutInTvtLeaderBoard, long currentTimeStamp, long eventEndSoonTimeStamp, long tvtEventEndTimeStamp, boolean isUserPartOfCurrentTvtEvent) {
        return isUserPartOfCurrentTvtEvent
                && isEventRunningOnClient
                && isUserPutInTvtLeaderBoard
                && (currentTimeStamp != 0 && eventEndSoonTimeStamp != 0 && tvtEventEndTimeStamp != 0)
                && (currentTimeStamp > eventEndSoonTimeStamp && currentTimeStamp < tvtEventEndTimeStamp);
    }

    /**
     * End window: strictly within 86400 seconds (24 hours) after the event end, for a leaderboard
     * user eligible for a reward. Unlike start and reminder, the event need not still be running
     * on the client.
     */
    private boolean isEligibleForTvtEventEndNotif (boolean isUserPutInTvtLeaderBoard, boolean isEligibleForTvtReward, long currentTimeStamp, long tvtEventEndTimeStamp, boolean isUserPartOfCurrentTvtEvent) {
        return isUserPartOfCurrentTvtEvent
                && isUserPutInTvtLeaderBoard
                && isEligibleForTvtReward
                && (currentTimeStamp != 0 && tvtEventEndTimeStamp != 0)
                && (currentTimeStamp > tvtEventEndTimeStamp && currentTimeStamp < tvtEventEndTimeStamp + 86400L);
    }

    // The losing-podium notif may go out from 12 hours after the TvT event starts until it ends.
    private boolean isEligibleForLosingPodiumNotif(long currentTimeStamp, long tvtEventStartTimeStamp, long tvtEventEndTimeStamp) {
        return (currentTimeStamp != 0 && tvtEventStartTimeStamp != 0 && tvtEventEndTimeStamp != 0)
                && (currentTimeStamp > tvtEventStartTimeStamp + 43200L && currentTimeStamp < tvtEventEndTimeStamp);
    }

    /**
     * Leaderboard event notification for early evening. It needs channel 4 enabled and the user
     * placed on the event leaderboard. It then checks, in order, the window between end and expiry
     * (expire), the last 12 hours before the end (ending soon) and the running event. For a
     * running event it refreshes the leaderboard and decides 50 seconds later on a timer thread,
     * returning true at once, so the chain stops even if nothing is finally sent.
     */
    private boolean handleEarlyEveningEventNotif (int alarmNo, String trackDay) {

        long currentTimestamp = Util.getCurrentTimestamp();

        boolean status= checkIfNotificationChannelIsEnabled(Constants.NOTIFICATION_CHANNEL_4,trackDay,"event_notification");
        if(!status){
            in.mellavo.common.Track.trackCounterNative("local", "not_prioritised", "", "", "Notification_Channel_Disabled", "", "", "1", "");
            return false;
        }

        if(!Event.load() || !Event.isUserPutInLeaderboard()) {
            // Event.load() and isUserPutInLeaderboard() are called again here only to record their
            // values in the counter.
            in.mellavo.common.Track.trackCounterNative("local", "not_prioritised", ""+Event.load(), ""+Event.isUserPutInLeaderboard(), "", "", "", "1", "");
            return false;
        }

        long eventEndTimeStamp = Event.getEventEndTimestamp();
        long eventEndSoonTimeStamp = Event.getEventEndTimestamp() - 43200;
        long eventExpireTimeStamp = Event.getEventExpireTimestamp();

        // Event ended but its reward is not claimed yet.
        if (eventEndTimeStamp != 0 && eventExpireTimeStamp != 0 && currentTimestamp > eventEndTimeStamp && currentTimestamp < eventExpireTimeStamp && !Event.isEventRewardClaimed()) {

            String bigText , smallText , bigTitle;
            bigTitle = context.getResources().getString(AppResources.string.game_name);
            smallText = context.getResources().getString(AppResources.string.event_notif_expire_1);
            String notifName="event_expire";

            // Treasure-hunt (co-op) events replace the text and the tracking name.
            if(Event.getTreasureHuntEvent()) {
                smallText = context.getResources().getString(AppResources.string.treasure_hunt_event_notif_end);
                notifName = "co_op_end";
            }

            bigText = smallText;
            notifType = NOTIF_EVENT_EXPIRE;
            isLapserNotif = false;
            sendNotif(trackDay, notifName, alarmNo, bigTitle, smallText, bigText, notifType, true, 0, 0, 0);
            Log.i(TAG,"Event Notification: event expire notification sent successfully");
            return true;
        }

        // Event Ending Soon
        if (eventEndSoonTimeStamp > 0 && eventEndTimeStamp > 0 && currentTimestamp > eventEndSoonTimeStamp && currentTimestamp < eventEndTimeStamp) {

            String bigText , smallText , bigTitle;
            bigTitle = context.getResources().getString(AppResources.string.game_name);
            smallText = context.getResources().getString(AppResources.string.event_ending_soon_1);
            String notifName="event_ending_soon";
            if(Event.getTreasureHuntEvent()) {
                notifName="co_op_ending_soon";
            }
            bigText = smallText;
            notifType = NOTIF_EVENT_ENDING;
            isLapserNotif = false;
            sendNotif(trackDay, notifName, alarmNo, bigTitle, smallText, bigText, notifType, true, 0, 0, 0);
            Log.i(TAG,"Event Notification: event ending soon notification sent successfully");
            return true;
        }

        // Event In Progress.
        if (eventEndTimeStamp != 0 && currentTimestamp < eventEndTimeStamp && !Event.isEventRewardClaimed() && !Event.isAllChestClaimed()) {

            // Ranks are read 50 seconds after the refresh call rather than straight away. That
            // delay is shorter than the 60 second APP_STOP_INTERVAL in exitApp, so the task can
            // run before the process is ended.
            Event.refreshLeaderboard();
            final Timer beh = new Timer();
            beh.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling the Timer inside its own task ends its thread after this single
                    // run.
                    beh.cancel();

                    int newRank = Event.getUserNewRank();
                    int rank = Event.getUserRank();
                    int currentGroupScore = Event.getUserGroupScore();
                    int nextMilestone = Event.getCurrentGroupTarget();

                    // A new rank or group score of 0 is treated as missing leaderboard data; only
                    // a not_sent counter is recorded.
                    if (newRank == 0 || currentGroupScore == 0) {

                        in.mellavo.common.Track.trackCounterNative("local", "not_sent", "", "", "event_others", textOrImage, "", "1", "");
                        return;
                    }

                    String bigTitle , smallText , bigText;
                    bigTitle = context.getResources().getString(AppResources.string.game_name);
                    String notifName="notification";


                    if (Event.getTreasureHuntEvent()) {

                        // First priority is chest unlock
                        if (currentGroupScore >= nextMilestone) {

                            notifType= NOTIF_EVENT_CHEST_UNLOCKED;
                            smallText = context.getResources().getString(AppResources.string.treasure_hunt_event_notif_chest_claim);
                            notifName = "co_op_unlock";

                        } else {

                            // Second priority is a new rank on the podium.
                            if (newRank <= 5) {

                                notifType = NOTIF_EVENT_PODIUM;
                                smallText = context.getResources().getString(AppResources.string.treasure_hunt_event_notif_podium);
                                notifName = "co_op_podium";

                            } else {

                                // Third priority: users who were on the podium and have dropped below it.

                                if (rank <= 5) {

                                    notifType = NOTIF_EVENT_CLOSE_PODIUM;
                                    smallText = context.getResources().getString(AppResources.string.treasure_hunt_event_notif_near_podium);
                                    notifName = "co_op_fall";

                                }else {

                                    // Group score is at least 70% of the chest target.
                                    if (currentGroupScore >= nextMilestone * 0.7) {

                                        notifType = NOTIF_EVENT_CHEST_CLOSE;
                                        smallText = context.getResources().getString(AppResources.string.treasure_hunt_event_notif_chest_close);
                                        notifName = "co_op_nearchest";

                                    // Group score is below 70% of the chest target.
                                    } else {

                                        notifType = NOTIF_EVENT_CHEST_HUNT;
                                        smallText = context.getResources().getString(AppResources.string.treasure_hunt_event_notif_chest_hunt);
                                        notifName = "co_op_help";
                                    }
                                }
                            }
                        }
                    } else {

                        // Standard events. A new rank in the top 5 is the podium, and an old rank
                        // in the top 5 means the player fell off it. A larger rank number than
                        // before means the player was overtaken. Otherwise ranks beyond 10 get
                        // continue and ranks 6 to 10 get can-overtake. Example: 8 to 12 sends
                        // overtake, 12 to 11 sends continue, and 9 to 7 sends can-overtake.
                        if (newRank <= 5) {
                            notifType= NOTIF_EVENT_PODIUM;
                            smallText = context.getResources().getString(AppResources.string.event_notif_podium);
                            notifName="event_podium";
                        }
                        else if (rank <= 5) {
                            notifType = NOTIF_EVENT_CLOSE_PODIUM;
                            smallText = context.getResources().getString(AppResources.string.event_notif_near_podium);
                            notifName = "event_near_podium";
                        }
                        else if (newRank > rank) {
                            notifType= NOTIF_EVENT_OVERTAKE;
                            smallText = context.getResources().getString(AppResources.string.event_notif_overtake);
                            notifName="event_overtake";

                        } else if (newRank > 10) {
                            notifType= NOTIF_EVENT_CONTINUE;
                            smallText = context.getResources().getString(AppResources.string.event_notif_continue);
                            notifName="event_default_2";
                        } else {
                            notifType= NOTIF_EVENT_CAN_OVERTAKE;
                            smallText = context.getResources().getString(AppResources.string.event_notif_can_overtake);
                            notifName="event_default_1";
                        }
                    }

                    bigText = smallText;
                    isLapserNotif = false;
                    sendNotif(trackDay, notifName, alarmNo, bigTitle, smallText, bigText, notifType, true, 0, 0, 0);
                    Log.i(TAG, "Event Notification: event notification sent successfully");

                }
            }, 50 * 1000);
            return true;
        }

        in.mellavo.common.Track.trackCounterNative("local", "not_prioritised", ""+(eventEndTimeStamp != 0), ""+(currentTimestamp < eventEndTimeStamp),
                ""+!Event.isEventRewardClaimed(), ""+!Event.isAllChestClaimed(), "", "1", "");
        return false;
    }

    /**
     * Uses the first of the two cosmetics timings that is nonzero and falls on today: index 0
     * sends the start notification and index 1 the reminder. Entries missing from a shorter array
     * are skipped.
     */
    private boolean handleEarlyEveningCosmeticsEventNotif(int alarmNo, String trackDay) {
        int[] arrayIndices = {1, 2};
        long[] notifTimings = game.getCosmeticsNotifTimings();
        boolean status = false;

        for (int i = 0; i < arrayIndices.length; i++) {

            if (notifTimings.length > i && notifTimings[i] != 0 && Util.isTodaysTimestamp(notifTimings[i])) {

                handleCosmeticsNotif(alarmNo, trackDay, arrayIndices[i]);
                status = true;
                break;
            }
        }

        return status;
    }

    /**
     * Both texts fill %TEXT% with the cosmetics theme name from SingleEvent.
     */
    public void handleCosmeticsNotif (int alarmNo, String trackDay, int cosmeticsNotifType) {
        String smallTitle = "", bigText = "";
        String bigTitle = context.getResources().getString(AppResources.string.game_name);
        String notifName = "";
        switch(cosmeticsNotifType) {

            case 1:
                notifType = NOTIF_COSMETICS_START;
                smallTitle = context.getResources().getString(AppResources.string.cosmetics_start);
                smallTitle = smallTitle.replace("%TEXT%", SingleEvent.getCosmeticsThemeName());
                bigText = smallTitle;
                notifName = "cosmetics_start";
                Log.i(TAG, "NOTIFOPTS: cosmetics event notif log: cosmetics event start");
                break;

            case 2:
                notifType = NOTIF_COSMETICS_REMINDER;
                smallTitle = context.getResources().getString(AppResources.string.cosmetics_reminder);
                smallTitle = smallTitle.replace("%TEXT%", SingleEvent.getCosmeticsThemeName());
                bigText = smallTitle;
                notifName = "cosmetics_reminder";
                Log.i(TAG, "NOTIFOPTS:  cosmetics event notif log: cosmetics event reminder");
                break;

            default:
        }

            sendNotif(trackDay, notifName, alarmNo, bigTitle, smallTitle, bigText, notifType, true, 0, 0, 0);
            Log.i(TAG, "notif: Cosmetics Notification: sent successfully");
    }

    /**
     * Same scan as the cosmetics check, over three letter-hunt timings; indexes 0, 1 and 2 map to
     * stages 1, 2 and 3. It returns true once a stage is handled, even when that stage sends
     * nothing.
     */
    private boolean handleEarlyEveningLetterHuntEventNotif (int alarmNo, String trackDay) {

        int[] arrayIndices = {1, 2, 3};
        long[] notifTimings = game.getLetterHuntNotifTimings();
        boolean status = false;
        for (int i = 0; i < arrayIndices.length; i++) {
            if (notifTimings.length > i && notifTimings[i] != 0 && Util.isTodaysTimestamp(notifTimings[i])) {
                handleLetterHuntNotif(alarmNo, trackDay, arrayIndices[i]);
                status = true;
                break;
            }
        }
        return status;
    }

    /**
     * Daily quest notification, with the spelling bee preferred for continuous players. Without
     * the experiment, lapsed players more than 8 days past install are dropped. The bee needs its
     * puzzle timestamp within the last 24 hours, no bee sent today and channel 3 enabled.
     * Otherwise the quest is sent once the quest unlock time has passed, except for lapsed players
     * on day 15 or later while the experiment is on. Returns whether sendNotif was called.
     */
    public boolean handleDailyQuestNotif(int alarmNo , String trackDay, boolean isContinousUser){

        Log.i(TAG,"Handling Daily Quest Notification:"+alarmNo);
        long currentTimeStamp = Util.getCurrentTimestamp();
        long installTimeStamp = game.getGameInstallTimeStamp();
        //greater than 8 days and lapsers
        if(!game.isValidNotifExperiment() && (currentTimeStamp - installTimeStamp > (8*60*60*24)) && !isContinousUser) {
            in.mellavo.common.Track.trackCounterNative("local", "not_sent", trackDay, "dq_alarm_lapser", ""+alarmNo, "1","","0","");
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        String nowStr =  new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
        SharedPreferences spellingBeeStat = context.getSharedPreferences("spellingBeePrefs",Context.MODE_PRIVATE);
        String lastSend = spellingBeeStat.getString("date_sent","0");

        String bigText , smallText , bigTitle;
        bigTitle = context.getResources().getString(AppResources.string.game_name);
        String notifName;

        smallText = context.getResources().getString(AppResources.string.daily_quest_expire);

        bigText = smallText;
        notifType = NOTIF_DAILY_QUEST;
        quests.getIsDailyQuestCompleted();
        long timeElapsed = 0;
        long now = Util.getCurrentTimestamp();
        timeElapsed = now - game.getSpellingBeePuzzleToPlay();
        boolean passed = !(timeElapsed >= (24 * 3600) || timeElapsed < 0);
        boolean eligibleForSpellingBee = game.getShouldShowDailyBSpellingBeeNotif() && passed && (lastSend != null && !lastSend.equals(nowStr));
        String channelType = Constants.NOTIFICATION_CHANNEL_3;
        if(eligibleForSpellingBee && checkIfNotificationChannelIsEnabled(channelType,trackDay,"daily_puzzle") && isContinousUser){
            smallText= context.getResources().getString(AppResources.string.spelling_bee_generic);
            bigText= smallText;
            notifType = NOTIF_SPELLING_BEE;
            isLapserNotif = false;
            notifName = "daily_puzzle";
            sendNotif(trackDay, notifName, alarmNo, bigTitle, smallText, bigText, notifType, true, 0, 0, 0);

            return true;
        }
            // Example: an unlock time one hour ahead leaves showNotification false, and the method
            // returns false.
            boolean showNotification = currentTimeStamp >= quests.getDailyQuestUnlockTime();

            // With the experiment on, lapsers from day 15 get no daily quest notification.
            if(game.isValidNotifExperiment() && !isContinousUser && Integer.parseInt(trackDay.substring(1)) >= 15){
                showNotification = false;
            }

        if(showNotification) {
            notifName = "daily_quest_notif";
            isLapserNotif = false;
            sendNotif(trackDay, notifName, alarmNo, bigTitle, smallText, bigText, notifType, true, 0, 0, 0);
            return  true;
        }
        return false;
    }

    /**
     * The afternoon alarm (1) goes straight to the daily notification logic.
     */
    public void handleAfternoonNotification(int alarmNo){
        handleDailyNotif(alarmNo);
    }

    /**
     * Late-evening alarm (2): TvT losing-podium first, then teams (only when that experiment is
     * valid), then no-ads expiry, and finally the daily notification for continuous players.
     * Lapsed players get nothing beyond the first three.
     */
    public void handleLateEveningNotification(int alarmNo, String trackDay, boolean isContinousUser, int currentDay){

        Log.d(TAG, "Handling Late Evening Notification:" + alarmNo);
        if (handleLateEveningTvtNotifs(alarmNo, trackDay)) {
            return;
        }
        if (game.isValidTeamsExp()) {
            if (handleTeamsNotif(alarmNo, trackDay)) {
                return;
            }
        }
        if (handleNoAdsExpiryNotif(alarmNo, trackDay, isContinousUser, currentDay)) {
            return;
        }
        if(isContinousUser)
            handleDailyNotif(alarmNo);
    }

    /**
     * Sends the TvT losing-podium notification when the team has just dropped out of the top
     * three: the last saved rank must be 3 or better and the current rank worse. Example: last 2
     * and current 5 proceeds, while last 2 and current 3, or last 4, does not. Sends are capped
     * per event by Event.getTvtRankNotifCap(), counted in losingPodiumNotif prefs and reset when
     * the event id changes.
     */
    private boolean handleLateEveningTvtNotifs(int alarmNo, String trackDay) {
        boolean isValidTvtVariant = Game.isValidTvtExperiment();
        if (!isValidTvtVariant || !Event.load()) {
            Log.d(TAG, "NOTIFOPTS:  TVTNOTIF:  Not triggering TVT Notif because of invalid variant or Event data not loaded, Validvariant = " + isValidTvtVariant);
            return false;
        }

        int currentTvTEventId = Event.getTvtEventIDRunningOnClient();
        boolean isUserPartOfLeaderboard = Event.getIsUserPutInTvtLeaderBoard();
        int lastRankOfTeam = Event.getLastSavedTeamRank();
        int currentRankOfTeam = Event.getCurrentTeamRank();
        long tvtEventStartTimeStamp = Event.getTvtEventStartTimeStamp();
        long tvtEventEndTimeStamp = Event.getTvtEventEndTimeStamp();
        boolean isEventRunningOnClient = Event.getIsTvtEventRunningOnClient();
        int notifReplyLimit = Event.getTvtRankNotifCap();
        int eventId;
        int noOfNotifsSent;

        long currentNetworkTime = Util.getCurrentTimestamp();
        boolean isUserPartOfCurrentTvtEvent = Event.getIsUserPartOfCurrentTvtEvent();

        if (!isUserPartOfLeaderboard || !isEventRunningOnClient || !isUserPartOfCurrentTvtEvent || currentTvTEventId == -1) {
            Log.d(TAG, "NOTIFOPTS:  TVTNOTIF:  Not triggering TVT Notif, isUserPutInTvtLeaderBoard, isEventRunningOnClient, currentEventId, isUserPartOfCurrentTvtEvent = " + isUserPartOfLeaderboard + ", " + isEventRunningOnClient + ", " + currentTvTEventId + ", " + isUserPartOfCurrentTvtEvent);
            return false;
        }

        SharedPreferences losingPodiumNotifSharedPreferences = context.getSharedPreferences("losingPodiumNotif", Context.MODE_PRIVATE);

        if (lastRankOfTeam > 3 || currentRankOfTeam <= 3 || lastRankOfTeam == currentRankOfTeam) {
            Log.d(TAG, "NOTIFOPTS:  TVTNOTIF:  Not triggering TVT Notif, lastSavedRankOfTeam, currentRankOfTeam = " + lastRankOfTeam + ", " + currentRankOfTeam);
            return false;
        }

        eventId = losingPodiumNotifSharedPreferences.getInt("eventId", 0);
        noOfNotifsSent = losingPodiumNotifSharedPreferences.getInt("counter", 0);

        // Update shared preferences on starting of new TVT Event
        if (eventId == 0 || currentTvTEventId != eventId) {
            eventId = currentTvTEventId;
            noOfNotifsSent = 0;
            losingPodiumNotifSharedPreferences.edit().putInt("eventId", eventId).apply();
            losingPodiumNotifSharedPreferences.edit().putInt("counter", noOfNotifsSent).apply();
        }

        // Stop once the per-event cap is reached.
        if (noOfNotifsSent >= notifReplyLimit) {
            Log.d(TAG, "NOTIFOPTS:  TVTNOTIF:  Not triggering TVT Notif, noOfNotifsSent, NotifsCap = " + noOfNotifsSent + ", " + notifReplyLimit);
            return false;
        }

        if (!isEligibleForLosingPodiumNotif(currentNetworkTime, tvtEventStartTimeStamp, tvtEventEndTimeStamp)) {
            Log.d(TAG, "NOTIFOPTS:  TVTNOTIF:  Not triggering TVT Notif, currentTimeStamp, tvtEventStartTimeStamp, tvtEventEndTimeStamp = " + currentNetworkTime + ", " + tvtEventStartTimeStamp + ", " + tvtEventEndTimeStamp);
            return false;
        }

        String bigText, smallText , bigTitle;
        bigTitle = context.getResources().getString(AppResources.string.tvt_podium_rank_header);
        smallText = context.getResources().getString(AppResources.string.tvt_podium_rank_body);
        bigText = smallText;
        notifType = NOTIF_TVT_LOSING_PODIUM;
        isLapserNotif = false;

        sendNotif(trackDay, "tvt_event_podium", alarmNo, bigTitle, smallText, bigText, notifType, true, 0, 0, 0);

        // The counter advances after sendNotif whether or not the notification was posted.
        losingPodiumNotifSharedPreferences.edit().putInt("counter", noOfNotifsSent + 1).apply();

        Log.d(TAG, "NOTIFOPTS:  TVTNOTIF:  Losing Podium Notif Triggered");

        return true;
    }

    /**
     * Shared send path for every handler. It applies the once-per-date spelling-bee rule, the
     * app-open check and the daily cap, then picks and checks the channel. It then builds the
     * click intent and the notification, posts it and records the send. Returns false when a check
     * drops the send and true once posted. isEventTypeNotif decides whether the last daily
     * notification time advances.
     */
    private boolean sendNotif(String trackDay, String notifName, int alarmNo,
                             String bigTitle, String smallTitle, String bigText,
                             int notifType, boolean isEventTypeNotif, int noOfDaysLeft, int noOfDaysReward, int tag) {
        Calendar calendar = Calendar.getInstance();
        String nowStr =  new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
        SharedPreferences spellingBeeStat = context.getSharedPreferences("spellingBeePrefs",Context.MODE_PRIVATE);
        int spellingBeeNotifType = spellingBeeStat.getInt("notif_sent",0);
        String lastSend = spellingBeeStat.getString("date_sent","01/01/2000");
        // A second spelling bee on the same dd/MM/yyyy date is dropped without tracking. Otherwise
        // the art counter advances modulo 4, so 3 becomes 0, and it is saved only after posting.
        if (notifType == AlarmReceiver.NOTIF_SPELLING_BEE) {
            if (lastSend == null || !lastSend.equals(nowStr)) {
                spellingBeeNotifType ++;
                spellingBeeNotifType = spellingBeeNotifType % 4;
            }
            else {
                return false;
            }
        }

        // isEventNotifType marks the leaderboard and TvT types. Those route to channel 4 and
        // advance the last event notification time after posting.
        boolean isEventNotifType = false;

        switch (notifType) {
            case NOTIF_EVENT_CHEST_UNLOCKED:
            case NOTIF_EVENT_CHEST_HUNT:
            case NOTIF_EVENT_CHEST_CLOSE:
            case NOTIF_EVENT_CLOSE_PODIUM:
            case NOTIF_EVENT_CAN_OVERTAKE:
            case NOTIF_EVENT_CONTINUE:
            case NOTIF_EVENT_ENDING:
            case NOTIF_EVENT_EXPIRE:
            case NOTIF_EVENT_OVERTAKE:
            case NOTIF_EVENT_PODIUM:
            case NOTIF_TVT_START:
            case NOTIF_TVT_REMINDER:
            case NOTIF_TVT_END:
                isEventNotifType = true;
                break;
        }

        // isSingleEvent groups the jigsaw, quotes, cosmetics and letter-hunt progress types. They
        // also use channel 4 but do not touch the last event notification time.
        boolean isSingleEvent = false;

        switch (notifType) {
            case NOTIF_JIGSAW_PROGRESS1:
            case NOTIF_JIGSAW_PROGRESS2:
            case NOTIF_QUOTES_COMPLETION:
            case NOTIF_QUOTES_LOSS_AVERSION:
            case NOTIF_COSMETICS_START:
            case NOTIF_COSMETICS_REMINDER:
            case NOTIF_LETTER_HUNT_START:
            case NOTIF_LETTER_HUNT_CONTINUE:
            case NOTIF_LETTER_HUNT_END:
                isSingleEvent = true;
                break;
        }

        // While the app is live and not paused the send is dropped with an app_open counter,
        // except in test mode.
        if(!inTestMode && appLive && !appPaused) {
            in.mellavo.common.Track.trackCounterNative("local", "not_sent", trackDay, notifName, "app_open", textOrImage, "", "1", "");
            return false;
        }

        // The two piggy reset types and alarm 18 ignore the daily cap; every other send stops once
        // isDailyNotifLimitReached reports today's limit.
        boolean isPiggyNotif = notifType == NOTIF_PIGGY_RESET_2 || notifType == NOTIF_PIGGY_RESET;
        if (isDailyNotifLimitReached() && !isPiggyNotif && shouldApplyRestrictiveConditionsOnNotif(alarmNo)) {
            in.mellavo.common.Track.trackCounterNative("local", "not_sent", trackDay, notifName, "limit_reached", textOrImage, "", "1", "");
            return false;
        }
        try {
            // Pick the notification channel for this type.
            String channelType = Constants.NOTIFICATION_CHANNEL_1;
            // Picks the channel the blocked checks look at, in this order: the lapser flag, then
            // the purchase-related types on channel 5, then event and single-event types on
            // channel 4, then a per-type switch that defaults to channel 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (isLapserNotif) {
                    channelType = Constants.NOTIFICATION_CHANNEL_2;
                }
                else if (notifType == NOTIF_STARTER || notifType == NOTIF_BOOSTER || notifType == NOTIF_NO_ADS_EXPIRY || notifType == NOTIF_NO_ADS_TRIAL) {
                    channelType = Constants.NOTIFICATION_CHANNEL_5;
                }
                else if (isEventNotifType || isSingleEvent) {
                    channelType = Constants.NOTIFICATION_CHANNEL_4;
                } else {
                    switch (notifType) {

                        case NOTIF_DAILY_BONUS:
                        case NOTIF_DAILY_BONUS_CALENDAR:
                        case NOTIF_GENERAL_DAILY_BONUS_CALENDAR:
                        case NOTIF_SPINNER:
                            channelType = Constants.NOTIFICATION_CHANNEL_1;
                            break;

                        case NOTIF_DAILY_QUEST:
                        case NOTIF_D0_NOTIF_OPTS:
                            channelType = Constants.NOTIFICATION_CHANNEL_2;
                            break;

                        case NOTIF_SPELLING_BEE:
                            channelType = Constants.NOTIFICATION_CHANNEL_3;
                            break;

                        case NOTIF_VIP:
                            channelType = Constants.NOTIFICATION_CHANNEL_6;
                            break;

                        case NOTIF_TEAMS_CLAIM:
                        case NOTIF_TEAMS_ACTIONITEM:
                            channelType = Constants.NOTIFICATION_CHANNEL_7;
                            break;

                        default:
                            channelType = Constants.NOTIFICATION_CHANNEL_1;

                    }
                }
                //Reporting in case notifications are disabled
                NotificationManager notificationManagerCompat = AlarmReceiver.notificationManager;
                // A null manager skips the checks. If notifications are off for the app, or the
                // chosen channel's importance is none, the send is dropped with GAME_BLOCKED or
                // CHANNEL_BLOCKED; otherwise CHANNEL_ACTIVE is recorded. Any exception in this
                // block is logged, and sending continues.
                if (notificationManagerCompat != null) {
                    boolean areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
                    if (!areNotificationsEnabled) {
                        in.mellavo.common.Track.trackCounterNative("local", Constants.GAME_BLOCKED, trackDay, notifName, ""
                                + notificationManager.getNotificationChannel(channelType).getName(), "", "", "1", "");
                        return false;
                    }
                    if(notificationManager.getNotificationChannel(channelType).getImportance()==NotificationManager.IMPORTANCE_NONE){
                        in.mellavo.common.Track.trackCounterNative("local", Constants.CHANNEL_BLOCKED, trackDay, notifName, ""
                                + notificationManager.getNotificationChannel(channelType).getName(), "", "", "1", "");
                        return false;
                    }
                    in.mellavo.common.Track.trackCounterNative("local", Constants.CHANNEL_ACTIVE, trackDay, notifName, ""
                            + notificationManager.getNotificationChannel(channelType).getName(), "", "", "1", "");
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }

            String type = "";
            // dayType carries the calendar reward day when positive and is empty otherwise.
            if(noOfDaysReward > 0){
                type = "" + noOfDaysReward;
            }

            Intent intent = new Intent(context, AppActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("from", "local");
            bundle.putString("day", trackDay);
            bundle.putString("notifName", notifName);
            bundle.putString("alarmNo", "" + alarmNo);
            // textOrImage is set here from the type, matching what getNotif below sets for this
            // notification. The "sent" counter at the end sees the same value.
            textOrImage = getTextOrImage(notifType);
            bundle.putString("textOrImage", textOrImage);
            bundle.putString("dayType",type);
            intent.putExtras(bundle);
            lastNotifBundle = bundle;

            Log.i("WordBliss", "Click tracking - on send:" + trackDay + ":" + notifName + ":" + alarmNo + ":" + textOrImage + ":" + notifType + ":" + type);
            // The request code is the current timestamp cast to int, so a send in a different
            // second gets its own PendingIntent instead of reusing the previous one with its old
            // extras.
            PendingIntent pending = PendingIntent.getActivity(context,
                    (int) Util.getCurrentTimestamp(),
                    intent,
                    PendingIntent.FLAG_IMMUTABLE);
            setNotifTriggered(notifType, context); // mark this notif triggered for event notif.
            Notification notif = getNotif(pending, bigTitle, smallTitle, bigText, notifType, noOfDaysLeft, tag);
            // Every notification shares id 10009, so each new one replaces the previous one on
            // screen. The D0 options notification uses 13009 and stays alongside.
            int id = 10009;
            if (notifType == NOTIF_D0_NOTIF_OPTS)
                id = 13009;
            notificationManager.notify(id, notif);
            // Counts towards today's cap only once notify() has been called.
            incDailyNotifSent();
            if (notifType == NOTIF_SPELLING_BEE) {
                // A spelling-bee send stores today's date and the advanced art counter; a D0 send
                // increments notifsSent in d0NotifOpts.
                spellingBeeStat.edit().putString("date_sent",nowStr).putInt("notif_sent", spellingBeeNotifType).apply();
            } else if (notifType == NOTIF_D0_NOTIF_OPTS) {
                SharedPreferences sp = context.getSharedPreferences("d0NotifOpts", Context.MODE_PRIVATE);
                int notifsSent = sp.getInt("notifsSent", 0);
                sp.edit().putInt("notifsSent", notifsSent + 1).apply();
            }
            long timeNow = Util.getCurrentTimestamp();
            // Non-event sends advance the last daily notification time, which handleDailyNotif's
            // 12-hour sent-recently check reads. Event-type sends advance the last event time.
            // flags.save persists both.
            try {
                if (!isEventTypeNotif) {
                    flags.setLastDailyNotif(timeNow);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (isEventNotifType) {
                    flags.setLastEventNotif(timeNow);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            flags.save("alarm");

            // The sent counter carries the alarm number, the text-or-image kind and the calendar
            // day type.
            in.mellavo.common.Track.trackCounterNative("local", "sent", trackDay, notifName, "" + alarmNo, textOrImage, type, "1", "");
            Analytics.notifSentEventFor(trackDay, "" + alarmNo, notifName,textOrImage);
            return true;
    }


    /**
     * Computes the player's tracking day and sends the daily notification. A player counts as
     * continuous when the last login was today or yesterday, was never recorded (0), or the gap is
     * zero; the label is "C" plus consecutive logins, incremented when the last login was
     * yesterday. Anyone else is lapsed, labelled "L" plus the days since the day after the last
     * login. Example: last login on day 100 and today day 110 gives 9 and "L9".
     */
    public void handleDailyNotif(int alarmNo) {

        Log.i("WordBliss", "Handling Daily Notification: " + alarmNo);

        int consecutiveLogins = game.getConsecutiveLogins();
        Calendar calendar = Calendar.getInstance();
        String nowStr =  new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
        int currentDay = Util.getDayOfYear();
        long latestNotif = flags.getLastDailyNotif();
        long timeNow = Util.getCurrentTimestamp();
        long installTime = game.getGameInstallTimeStamp();
        int daysSinceLogin = currentDay - lastLogin;
        int daysSinceLastLogin = daysSinceLogin - 1;

        // A negative gap means the day of the year wrapped past the year end, so 364 is added to
        // daysSinceLogin. Example: last login on day 360 and today day 5 gives −355 + 364 = 9.
        if(daysSinceLastLogin < 0) {
            daysSinceLastLogin = daysSinceLogin + 364;
        }
        boolean isCurPlayer = lastLogin == 0 ||
                lastLogin == currentDay ||
                lastLogin == currentDay - 1 ||
                daysSinceLastLogin == 0
                ? true : false;

        // Last login was yesterday.
        if (lastLogin == currentDay - 1) {
            consecutiveLogins++;
        }

        if(inTestMode) {
            daysSinceLastLogin = testDays;
            isCurPlayer = testCurPlayer;
            consecutiveLogins = daysSinceLastLogin;
        }

        String trackDay = "";
        if (isCurPlayer) {
            trackDay = "C" + consecutiveLogins;
            // For continuous players, the lapse count passed on is the consecutive login count.
            daysSinceLastLogin = consecutiveLogins;
        } else {
            trackDay = "L" + daysSinceLastLogin;
        }
		trackDayValue = trackDay;
        Analytics.alarmEventFor(trackDay, "" + alarmNo);
        boolean sentRecently = true;
        // Without the experiment, and once 48 hours have passed since install, a daily
        // notification within 12 hours of the previous one is dropped. Only alarm 2 on a first
        // consecutive login day gets through, with sentRecently still true for the handlers.
        if (!inTestMode && !game.isValidNotifExperiment() && timeNow - installTime > 48 * 3600 && timeNow - latestNotif < 12 * 3600) {
            if (consecutiveLogins != 1 || alarmNo != 2) {
                in.mellavo.common.Track.trackCounterNative("local", "not_sent", trackDay, "sent_recently", "" + alarmNo, "" + latestNotif, "", "0", "");
                Analytics.notifNotSentEventFor(trackDay, "" + alarmNo, "sent_recently");
                return;
            }
        } else {
            sentRecently = false;
        }

        if (isCurPlayer) {
            handleDailyNotifContinuousUser(alarmNo,trackDay, consecutiveLogins,daysSinceLastLogin,
                    sentRecently, latestNotif, timeNow, installTime, nowStr);
            }
        else {
            handleDailyNotifLapsersUser(alarmNo,trackDay,consecutiveLogins,daysSinceLastLogin,
                    sentRecently, latestNotif);
        }
        }


    /**
     * Maps a type to its builder. Image types use custom layouts, and any other type uses
     * commonNotif with smallText as title and bigText as body. Parameter roles follow sendNotif's
     * call: smallText is sendNotif's bigTitle, shortText its smallTitle (the image title),
     * noOfDayText the calendar day and noOfDayReward sendNotif's tag.
     */
    private Notification getNotif(PendingIntent rating,
                                 String smallText, String shortText, String bigText,
                                 int notifType, int noOfDayText, int noOfDayReward) {
        textOrImage = "image";
        Notification notf;
        switch (notifType) {
            case NOTIF_GENERAL_DAILY_BONUS_CALENDAR:
                notf = getGeneralDailyWorkoutNotif(rating, shortText, notifType);
            break;
            case NOTIF_BRAIN_WORKOUT:
                notf = getBrainNotif(rating, shortText, notifType);
                break;

            case NOTIF_DAILY_BONUS:
                notf = getDailyBonusNotif(rating, shortText, notifType);
                break;

            case NOTIF_SPINNER:
                notf =  getSpinnerNotif(rating, shortText, notifType);
                break;

            case NOTIF_COUNTRY:
                notf =  getCountryNotif(rating, shortText, notifType); // for country unlock
                break;

            case NOTIF_DAILY_QUEST:
                notf =  getDailyQuestNotif(rating, shortText, notifType);// for quest
                break;

            case NOTIF_DAILY_BONUS_CALENDAR:
                notf =  getDailyBonusCalendarNotif(rating, noOfDayText, notifType);
                break;

            case NOTIF_LETTER_HINT:
                notf =  getHintRevealNotif(rating, shortText, notifType, noOfDayReward);
                break;

            case NOTIF_WORD_HINT:
                notf =  getWordRevealNotif(rating, shortText, notifType);
                break;

            case NOTIF_PIGGY_FULL:
            case NOTIF_PIGGY_ON_STORE:
            case NOTIF_PIGGY_RESET:
            case NOTIF_PIGGY_RESET_2:
                notf =  getPiggyNotif(rating, notifType);
                break;

            case NOTIF_SPELLING_BEE:
                notf = getSpellingBeeNotif(rating, notifType);
                break;

            case NOTIF_VIP:
                notf = getVipPuzzleNotif(rating, notifType);
                break;

            default:
                textOrImage = "text";
                notf =  commonNotif(rating, smallText, bigText, notifType);
        }
        return notf;
    }

    /**
     * Lists the same types that getNotif builds with image layouts, so the value written into the
     * click bundle before building matches what getNotif then sets. A type added to one switch
     * must be added to the other.
     */
    private static String getTextOrImage(int notifType) {
        switch (notifType) {
            case NOTIF_GENERAL_DAILY_BONUS_CALENDAR:
            case NOTIF_BRAIN_WORKOUT:
            case NOTIF_DAILY_BONUS:
            case NOTIF_SPINNER:
            case NOTIF_COUNTRY:
            case NOTIF_DAILY_QUEST:
            case NOTIF_DAILY_BONUS_CALENDAR:
            case NOTIF_LETTER_HINT:
            case NOTIF_WORD_HINT:
            case NOTIF_PIGGY_FULL:
            case NOTIF_PIGGY_ON_STORE:
            case NOTIF_PIGGY_RESET:
            case NOTIF_PIGGY_RESET_2:
            case NOTIF_SPELLING_BEE:
            case NOTIF_VIP:
                return "image";
            default:
                return "text";
        }
    }

    /**
     * When the app is not live, ends the process 60 seconds later with System.exit(0). appLive is
     * checked again at that moment, so an app opened in the meantime keeps running. Nothing is
     * scheduled when the app is already live.
     */
    private void exitApp() {
        // Stop app
        Log.i(TAG, "exit application :: appLive: " + appLive);
        if (!appLive) {
            final Timer beh = new Timer();
            beh.schedule(new TimerTask() {
                @Override
                public void run() {
                    beh.cancel();
                    try {
                        if (!appLive) {
                            System.exit(0);
                        }
                    } catch (Exception e) {
                        logCrashlyticsException(e);
                    }
                }
            }, APP_STOP_INTERVAL);
        }
    }

    /**
     * Entry point for every alarm broadcast. If Cocos local storage cannot be set up it returns
     * without tracking or exitApp; failures in the singleton setup are only logged. After creating
     * the channels it reads the integer "type" from the "info" JSON string in the extras and
     * computes the tracking day. Sends outside 7:00 to 23:00, or once all puzzles are complete,
     * are dropped. It then dispatches on the alarm type, saves tracking and schedules exitApp.
     */
    @Override
    public void onReceive(Context cocos2dx, Intent intent) {
        Log.d(TAG, "NOTIFOPTS:  Alarm receiver triggered");
        try {
            // logCrashlyticsException forwards exceptions only while this flag is true, and it is
            // set at the start of each broadcast.
            isCrashlyticsInitSuccessful = true;
        } catch (Exception e) {
            Log.i(TAG, "Alarm log: Exception while trying to init Crashlytics Fabric: " + e.getMessage());
        }
        //initializing Cocos Local Storage in order to be able to use Cocos local storage.
        try {
            Cocos2dxLocalStorage.setContext(cocos2dx);
            boolean cocosLocalStorageInitedOrNot = Cocos2dxLocalStorage.init("jsb.sqlite", "data");
            Log.i(TAG, "Cocos local storage init:" + cocosLocalStorageInitedOrNot);
        } catch (Exception e) {
            logCrashlyticsException(e);
            Log.i(TAG, "Alarm log: Cocos local storage init failed due to exception: " + e.getMessage());
            return;
        }

        // Stored before the init block because the builders and handlers read resources and
        // preferences through this field.
        context = cocos2dx;

        //init required classes
        try {
            in.mellavo.common.User.setContext(cocos2dx);
            Game.setContext(cocos2dx);
            Controller.setContext(cocos2dx);
            Quests.setContext(cocos2dx);
            Flags.setContext(cocos2dx);
            in.mellavo.common.Track.setContext(cocos2dx);
            Util.setContext(cocos2dx);
            PSUtil.setContext(cocos2dx);
            Friends.setContext(cocos2dx);
            game = Game.get();
            flags = Flags.get();
            track = in.mellavo.common.Track.get();
            quests = Quests.get();
            Friends.get();
            Analytics.init(cocos2dx);
            SingleEvent.load(true); // Load the single event data
        } catch (Exception e) {
            logCrashlyticsException(e);
            Log.i(TAG, "Exception when attempting to init in alarm");
            in.mellavo.common.Track.trackCounterNative("local", "error", "", "alarm_init", "", "", "", "1", "");
        }

        createNotificationChannel();

        in.mellavo.common.Track.trackCounterNative("local", "alarm_received", "", "", "", "", "", "1", "");

        // A missing extras bundle, or a missing or non-integer "type", is tracked and reported and
        // ends with exitApp; the type path also saves and syncs tracking first.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Log.i(TAG, "Alarm triggered without bundle.");
            in.mellavo.common.Track.trackCounterNative("local", "not_sent", "", "bundle_missing", "", "", "", "1", "");
            Analytics.alarmErrorEvent("");
            exitApp();
            return;
        }

        String info = bundle.getString("info");

        int type;
        try {
            JSONObject jsonInfo = new JSONObject(info);
            type = jsonInfo.getInt("type");


        } catch (Exception e) {
            logCrashlyticsException(e);
            Log.i(TAG, "Type param missing from bundled info in AlarmReceiver");
            in.mellavo.common.Track.trackCounterNative("local", "not_sent", "", "missing_type", "", "", "", "1", "");

            if (track != null) {
                track.save();
                track.syncTracking();
            }

            Analytics.alarmErrorEvent("");
            exitApp();
            return;
        }
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String trackDay = "";

        // Stored in the field so that handleDailyNotif and the VIP methods see the same last-login
        // value.
        lastLogin = game.getLastLogin();
        int consecutiveLogins = game.getConsecutiveLogins();

        int currentDay = Util.getDayOfYear();
        int puzzlesCompleted = game.getPuzCompleted();
        int totalPuzzles = game.getTotalPuzzles();
        long latestNotif = flags.getLastDailyNotif();

        boolean isContinousUser = lastLogin == 0 ||
                lastLogin == currentDay ||
                lastLogin == currentDay - 1
                ? true : false;

        // Counts the whole days between the last login and today; for example, last login on day
        // 100 and today day 103 gives 2.
        int daysSinceLastLogin = currentDay - lastLogin - 1;

        // Last login was yesterday.
        if (lastLogin == currentDay - 1) {
            consecutiveLogins++;
        }

        // Test mode is worked out again on each broadcast from testDays, so setting testDays back
        // to -1 turns it off for the next alarm.
        inTestMode = false;

        if(testDays != -1 ) {
            inTestMode = true;
            consecutiveLogins = testDays;
            daysSinceLastLogin = testDays;
            isContinousUser = testCurPlayer;
        }

        if (isContinousUser) {
            trackDay = "C" + consecutiveLogins;
        } else {
            trackDay = "L" + daysSinceLastLogin;
        }

        // Notifications are only sent between 7:00 and 23:00 unless restrictions are lifted.
        boolean isTimeInRestrictedRange = (currentHour < 23 && currentHour >= 7);
        // Example: an alarm at 22:59 passes, while one at 23:00 or 6:59 is dropped unless in test
        // mode or for alarm 18.
        if(!isTimeInRestrictedRange && !inTestMode && shouldApplyRestrictiveConditionsOnNotif(type)) {
            in.mellavo.common.Track.trackCounterNative("local", "not_sent", trackDay,
                    "early_or_late", ""+type, ""+latestNotif, "", "0", "");
            Analytics.notifNotSentEventFor(trackDay, ""+type, "early_or_late");
            return;
        }

        if (puzzlesCompleted >= totalPuzzles && !inTestMode) {
            in.mellavo.common.Track.trackCounterNative("local", "not_sent", trackDay, "all_puzzles_completed", "" + type, "", "", "0", "");
            return;
        }

        in.mellavo.common.Track.trackCounterNative("local", "trigger_notif", "", "", "", "", "", "1", "");
        Analytics.alarmEvent("" + type);

		Log.d(TAG, "NOTIFOPTS:  Alarm triggered - "+type);
		
        // Alarm numbers map to handlers: 1 afternoon, 2 late evening, 11 early evening, 12 jigsaw
        // progress, 13 quotes progress, 16 and 17 piggy resets, 18 D0 options, 24 end of day. Any
        // other number, including 14 and 15, goes to handleDailyNotif.
        switch (type) {
            case 1:
                handleAfternoonNotification(type);
                break;
            case 2:
                handleLateEveningNotification(type,trackDay,isContinousUser,currentDay);
                break;
            case 24:
                handleEODNotifs(type, trackDay, isContinousUser);
                break;
            case 11:
                handleEarlyEveningNotification(type, trackDay, isContinousUser, currentDay);
                break;
            case 12:
                handleSingleEventJigsawNotification(type,trackDay);
                break;
            case 13:
                handleSingleEventQuotesNotification(type,trackDay);
                break;
            case 16:
            case 17:
                handlePiggyNotif(type, trackDay);
                break;
            case 18:
                handleD0OptsNotification(18, trackDay);
                break;
            default:
            	handleDailyNotif(type);
        }
        // Tracking is saved and synced after the handler returns; the delayed event timer task
        // records its counters after this point.
        if (track != null) {
            track.save();
            track.syncTracking();
        }
        exitApp();
    }

    private void incDailyNotifSent() {
        SharedPreferences _track = context.getSharedPreferences("notifsLimitPrefs", Context.MODE_PRIVATE);
    	int timesSent = _track.getInt("times_sent", -1);
    	String dateSend = _track.getString("date_sent", "01/01/2000");
		
    	Calendar calendar = Calendar.getInstance();
    	String nowStr =  new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
    	// The count restarts on a new date, so the cap in isDailyNotifLimitReached is per day.
    	if (dateSend == null || !dateSend.equals(nowStr) || timesSent < 0) {
    		timesSent = 0;
    	}
    	_track.edit().putInt("times_sent", timesSent + 1).putString("date_sent", nowStr).apply();
    }

    /**
     * The cap is 3 sends per date, raised to 4 on days SingleEvent marks for jigsaw or quotes
     * notifications. Counts stored under another date never reach the cap. Example: 3 sent today
     * on a jigsaw day still allows one more.
     */
    private boolean isDailyNotifLimitReached() {
        SharedPreferences _track = context.getSharedPreferences("notifsLimitPrefs", Context.MODE_PRIVATE);
        int timesSend = _track.getInt("times_sent", -1);
        String dateSend = _track.getString("date_sent", "01/01/2000");
        
        Calendar calendar = Calendar.getInstance();
        String nowStr =  new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());

        if(SingleEvent.load(false) && (SingleEvent.isDayForJigsawNotification() || SingleEvent.isDayForQuotesNotification())){
            if(timesSend >= 4 && dateSend != null && dateSend.equals(nowStr))
                return true;
        }else {
            if(timesSend >= 3 && dateSend != null && dateSend.equals(nowStr))
                return true;
        }
        return false;
    }
    /**
     * Forwards the exception to Analytics only after onReceive has set the success flag.
     */
    private void logCrashlyticsException(Exception e){
        if (isCrashlyticsInitSuccessful) {
            Analytics.logException(e);
        }
    }
}
