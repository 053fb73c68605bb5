package in.WordSearch.WordBliss;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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

import in.mellavo.Constants;
import in.mellavo.Event;
import in.mellavo.Flags;
import in.mellavo.Game;
import in.mellavo.Track;
import in.mellavo.User;
import in.mellavo.Util;
import in.mellavo.common.Analytics;
import in.mellavo.common.Controller;
import in.mellavo.common.Friends;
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

public class AlarmReceiver extends BroadcastReceiver
{
    /**
     * These codes choose the layout, channel and tracking for a send. 26 and 27 are not assigned
     * here.
     */
    private static final int NOTIF_ORDINARY             = 0;
    private static final int NOTIF_PUZZLE_PREVIEW       = 1;
    private static final int NOTIF_DAILY_BONUS          = 2;
    private static final int NOTIF_INVITE_FRIENDS       = 3;
    private static final int NOTIF_SPINNER              = 4;
    private static final int NOTIF_WORD_HINT            = 5;
    private static final int NOTIF_LETTER_HINT          = 6;
    private static final int NOTIF_COUNTRY              = 7;
    private static final int NOTIF_BOOSTER              = 8;
    private static final int NOTIF_DAILY_QUEST          = 9;
    private static final int NOTIF_STARTER              = 10;
    private static final int NOTIF_DAILY_BONUS_CALENDAR = 11;
    private static final int NOTIF_GENERAL_DAILY_BONUS_CALENDAR = 12;
    private static final int NOTIF_EVENT_PODIUM         = 13;
    private static final int NOTIF_EVENT_CLOSE_PODIUM   = 14;
    private static final int NOTIF_EVENT_OVERTAKE       = 15;
    private static final int NOTIF_EVENT_CONTINUE       = 16;
    private static final int NOTIF_EVENT_CAN_OVERTAKE   = 17;
    private static final int NOTIF_EVENT_ENDING         = 18;
    private static final int NOTIF_EVENT_OVER           = 19;
    private static final int NOTIF_EVENT_EXPIRE         = 20;
    private static final int NOTIF_SPELLING_BEE         = 21;
    private static final int NOTIF_VIP         			= 22;
    private static final int NOTIF_EVENT_CHEST_UNLOCKED = 23;
    private static final int NOTIF_EVENT_CHEST_CLOSE 	= 24;
    private static final int NOTIF_EVENT_CHEST_HUNT 	= 25;
    private static final int NOTIF_JIGSAW_PROGRESS1     = 28;
    private static final int NOTIF_JIGSAW_PROGRESS2     = 29;

    /**
     * This is in milliseconds (60 000 ms = 60 s). The 50-second leaderboard wait in
     * handleEarlyEveningNotification finishes inside it.
     */
    private static final int APP_STOP_INTERVAL = 60 * 1000;

    /**
     * Holds the extras of the last notification sent in this process.
     */
    public static Bundle lastNotifBundle = null;
    public static NotificationManager notificationManager =  null;
    
    public static String trackDayValue = "";
    public static int notifType = NOTIF_ORDINARY;
    private Game game = null;
    private Quests quests = null;
    private Flags flags = null;
    private NotifsLog notifsLog = null;
    private Track track = null;
    private int type = 0;

    private Context context = null;

    private static boolean appLive = false;
    private static boolean appPaused = false;
    public static boolean inTestMode = false;
    public static boolean testCurPlayer = false;
    public static int testDays = -1;
    public static int testNotifType = NOTIF_PUZZLE_PREVIEW;
    public static String textOrImage = "image";
    public static boolean isLapserNotif = false;
    private boolean isCrashlyticsInitSuccessful = false;
    
    private int lastLogin = 0;
    
    public enum ERRORS
    {
        SENT_RECENTLY,
        C_0,
        C_NO_MATCH,
        C_SENT_RECENTLY,
        L_0,
        L_NO_MATCH,
        L_SENT_RECENTLY,
        NO_LIVES,
        DB_GRANTED,
        PU_DIFFERENT,
        EARLY_OR_LATE
    }

    /**
     * Settings.canDrawOverlays exists from API 23. Older platforms throw NoSuchMethodError and
     * fall back to the app-ops check.
     */
    public static boolean canDrawOverlayViews(Context context)
    {
        try {
            return Settings.canDrawOverlays(context);
        }
        catch(NoSuchMethodError e){
            return canDrawOverlaysUsingReflection(context);
        }
    }

    /**
     * Any reflection failure returns false, which reads as no overlay permission.
     */
    public static boolean canDrawOverlaysUsingReflection(Context context) {
        try
        {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class clazz = AppOpsManager.class;
            Method dispatchMethod = clazz.getMethod("checkOp", new Class[]{int.class, int.class, String.class});
            //AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
            int mode = (Integer) dispatchMethod.invoke(manager, new Object[]{24, Binder.getCallingUid(), context.getApplicationContext().getPackageName()});

            return (AppOpsManager.MODE_ALLOWED == mode);

        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Before API 26 there are no channels, so this always returns true. A channel with importance
     * NONE is tracked as blocked under the given day and name.
     */
    private boolean checkIfNotificationChannelIsEnabled(String channelType, String day, String notifName)
    {
        if (Build.VERSION.SDK_INT >= 26)
        {
            if( notificationManager.getNotificationChannel(channelType).getImportance() != NotificationManager.IMPORTANCE_NONE)
            {
                return true;
            }
            else
            {
                Track.trackCounterNative("local", Constants.CHANNEL_BLOCKED, day, notifName, notificationManager.getNotificationChannel(channelType).getName()+"", "", "", "1", "");
                return false;
            }
        }
        return true;
    }

    /**
     * Text-only notification. Booster and starter go to channel 5, event types to channel 4, and
     * everything else to channel 1. The channel is set only on API 26+.
     */
    private Notification commonNotif(PendingIntent contentIntent, String status, String subtext, int notifType)
    {
        Resources res = this.context.getResources();
        Bitmap flip = BitmapFactory.decodeResource(res, AppResources.drawable.compass_word);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, Constants.NOTIFICATION_CHANNEL_1)
                        .setContentTitle(status)
                        .setContentText(subtext)
                        .setContentIntent(contentIntent)
                        .setLargeIcon(flip)
                        .setSmallIcon(AppResources.mipmap.icon_notif)
                        .setOnlyAlertOnce(true)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= 26) {
            if (notifType == NOTIF_BOOSTER || notifType == NOTIF_STARTER ) {
                builder.setChannelId(Constants.NOTIFICATION_CHANNEL_5);

            }
            else if(notifType == NOTIF_EVENT_PODIUM || notifType == NOTIF_EVENT_CLOSE_PODIUM || notifType == NOTIF_EVENT_OVERTAKE || notifType == NOTIF_EVENT_CONTINUE || notifType == NOTIF_EVENT_CAN_OVERTAKE || notifType == NOTIF_EVENT_ENDING || notifType == NOTIF_EVENT_OVER || notifType == NOTIF_EVENT_EXPIRE || notifType == NOTIF_EVENT_CHEST_UNLOCKED || notifType == NOTIF_EVENT_CHEST_CLOSE || notifType == NOTIF_EVENT_CHEST_HUNT){
                builder.setChannelId(Constants.NOTIFICATION_CHANNEL_4);
            }
            else
            {
                builder.setChannelId(Constants.NOTIFICATION_CHANNEL_1);

            }
        }
        Notification n = builder.build();
        // Builders set the static textOrImage as a side effect. The value tracked in the bundle is
        // the one sendNotif computed before building.
        textOrImage = "text";
        return n;
    }
    private void createNotificationChannel()
    {
        // The static manager is assigned here on every API level. sendNotif relies on it for
        // notify().
        notificationManager =  (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= 26) {
            List<NotificationChannel> channels = new ArrayList<>();
            channels.add(new NotificationChannel(Constants.NOTIFICATION_CHANNEL_1, Constants.NOTIFICATION_CHANNEL_1_NAME, NotificationManager.IMPORTANCE_HIGH));
            channels.add(new NotificationChannel(Constants.NOTIFICATION_CHANNEL_2, Constants.NOTIFICATION_CHANNEL_2_NAME, NotificationManager.IMPORTANCE_HIGH));
            channels.add(new NotificationChannel(Constants.NOTIFICATION_CHANNEL_3, Constants.NOTIFICATION_CHANNEL_3_NAME, NotificationManager.IMPORTANCE_HIGH));
            channels.add(new NotificationChannel(Constants.NOTIFICATION_CHANNEL_4, Constants.NOTIFICATION_CHANNEL_4_NAME, NotificationManager.IMPORTANCE_HIGH));
            channels.add(new NotificationChannel(Constants.NOTIFICATION_CHANNEL_5, Constants.NOTIFICATION_CHANNEL_5_NAME, NotificationManager.IMPORTANCE_HIGH));
            channels.add(new NotificationChannel(Constants.NOTIFICATION_CHANNEL_6, Constants.NOTIFICATION_CHANNEL_6_NAME, NotificationManager.IMPORTANCE_HIGH));
            notificationManager.createNotificationChannels(channels);
        }
    }

    /**
     * Stops the process 60 seconds after an alarm when the game is not live, so an alarm-only
     * start does not keep the process running.
     */
    private void exitApp()
    {
        Log.i("WordBliss", "exit application :: appLive: " + appLive);
        if(!AlarmReceiver.appLive) {
            Timer myTimerTask = new Timer();
            myTimerTask.schedule(new TimerTask() {
                @Override
                public void run() {
                    myTimerTask.cancel();
                    try {
                        // appLive is checked again when the timer fires, so a game opened during
                        // the wait is not stopped.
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

    @SuppressWarnings("deprecation")
    private Notification getBrainNotif(PendingIntent intent, String subtext, int notifType) {
        RemoteViews largeR = new RemoteViews(this.context.getPackageName(), AppResources.layout.notif_brain_large_new);
        RemoteViews smallR = new RemoteViews(this.context.getPackageName(), AppResources.layout.notif_generic);

        smallR.setOnClickPendingIntent(AppResources.id.lets_play, intent);
        smallR.setTextViewText(AppResources.id.lets_play, "PLAY NOW");
        smallR.setTextViewTextSize(AppResources.id.lets_play, TypedValue.COMPLEX_UNIT_SP, 17);
        return imageNotif(intent, subtext, largeR, smallR, notifType);
    }

    @SuppressWarnings("deprecation")
    private Notification getCountryNotif(PendingIntent intent, String subtext, int notifType) {
        RemoteViews largeR = new RemoteViews(this.context.getPackageName(), AppResources.layout.country_unlock);
        largeR.setTextViewText(AppResources.id.country_unlock_4, this.game.getNextCountry());
        largeR.setTextColor(AppResources.id.country_unlock_4, Color.rgb(165,4,135));
        largeR.setOnClickPendingIntent(AppResources.id.lets_play, intent);

        RemoteViews smallR = new RemoteViews(this.context.getPackageName(), AppResources.layout.country_unlock_small);
        smallR.setTextViewText(AppResources.id.country_unlock_small_4, this.game.getNextCountry());
        smallR.setTextColor(AppResources.id.country_unlock_small_4, Color.rgb(165,4,135));
        smallR.setOnClickPendingIntent(AppResources.id.lets_play, intent);

        return imageNotif(intent, subtext, largeR, smallR, notifType);
    }

    // Notification of a daily bonus calendar reward. It is different for last day.
    @SuppressWarnings("deprecation")
    private Notification getDailyBonusCalendarNotif(PendingIntent intent, int dailyActualDay ,int notifType) {

        RemoteViews largeR;
        RemoteViews smallR;
        String subtext;

        // Days 1 to 7 have their own art, and any other day uses generic art. Days 3 to 6 share
        // one big layout with swapped images, and day 7 also changes the background.
        switch (dailyActualDay) {
            case 1:
                largeR = new RemoteViews(this.context.getPackageName(), AppResources.layout.dailybonus_day1_big);
                smallR = new RemoteViews(this.context.getPackageName(), AppResources.layout.dailybonus_day1_small);
                subtext = this.context.getResources().getString(AppResources.string.daily_bonus_day1);
                break;
            case 2:
                largeR = new RemoteViews(this.context.getPackageName(), AppResources.layout.dailybonus_day2_big);
                smallR = new RemoteViews(this.context.getPackageName(), AppResources.layout.dailybonus_day1_small);
                smallR.setImageViewResource(AppResources.id.small_day_2, AppResources.drawable.box_day2);
                smallR.setImageViewResource(AppResources.id.small_day_3, AppResources.drawable.small_day2);

                subtext = this.context.getResources().getString(AppResources.string.daily_bonus_day2);
                break;
            case 3:
                largeR = new RemoteViews(this.context.getPackageName(), AppResources.layout.dailybonus_generic_big);
                smallR = new RemoteViews(this.context.getPackageName(), AppResources.layout.dailybonus_day1_small);
                largeR.setImageViewResource(AppResources.id.big_day1_2, AppResources.drawable.box_day3);
                largeR.setImageViewResource(AppResources.id.big_day1_3, AppResources.drawable.big_day3);

                smallR.setImageViewResource(AppResources.id.small_day_2, AppResources.drawable.box_day3);
                smallR.setImageViewResource(AppResources.id.small_day_3, AppResources.drawable.small_day3);

                subtext = this.context.getResources().getString(AppResources.string.daily_bonus_day3);
                break;
            case 4:
                largeR = new RemoteViews(this.context.getPackageName(), AppResources.layout.dailybonus_generic_big);
                smallR = new RemoteViews(this.context.getPackageName(), AppResources.layout.dailybonus_day1_small);
                largeR.setImageViewResource(AppResources.id.big_day1_2, AppResources.drawable.box_day4);
                largeR.setImageViewResource(AppResources.id.big_day1_3, AppResources.drawable.big_day4);

                smallR.setImageViewResource(AppResources.id.small_day_2, AppResources.drawable.box_day4);
                smallR.setImageViewResource(AppResources.id.small_day_3, AppResources.drawable.small_day4);

                subtext = this.context.getResources().getString(AppResources.string.daily_bonus_day4);
                break;
            case 5:
                largeR = new RemoteViews(this.context.getPackageName(), AppResources.layout.dailybonus_generic_big);
                smallR = new RemoteViews(this.context.getPackageName(), AppResources.layout.dailybonus_day1_small);
                largeR.setImageViewResource(AppResources.id.big_day1_2, AppResources.drawable.box_day5);
                largeR.setImageViewResource(AppResources.id.big_day1_3, AppResources.drawable.big_day5);

                smallR.setImageViewResource(AppResources.id.small_day_2, AppResources.drawable.box_day5);
                smallR.setImageViewResource(AppResources.id.small_day_3, AppResources.drawable.small_day5);

                subtext = this.context.getResources().getString(AppResources.string.daily_bonus_day5);
                break;
            case 6:
                largeR = new RemoteViews(this.context.getPackageName(), AppResources.layout.dailybonus_generic_big);
                smallR = new RemoteViews(this.context.getPackageName(), AppResources.layout.dailybonus_day1_small);
                largeR.setImageViewResource(AppResources.id.big_day1_2, AppResources.drawable.box_day6);
                largeR.setImageViewResource(AppResources.id.big_day1_3, AppResources.drawable.big_day6);

                smallR.setImageViewResource(AppResources.id.small_day_2, AppResources.drawable.box_day6);
                smallR.setImageViewResource(AppResources.id.small_day_3, AppResources.drawable.small_day6);

                subtext = this.context.getResources().getString(AppResources.string.daily_bonus_day6);
                break;
            case 7:
                largeR = new RemoteViews(this.context.getPackageName(), AppResources.layout.dailybonus_generic_big);
                smallR = new RemoteViews(this.context.getPackageName(), AppResources.layout.dailybonus_day1_small);
                largeR.setImageViewResource(AppResources.id.big_day1_1, AppResources.drawable.big_db_bg);
                largeR.setImageViewResource(AppResources.id.big_day1_2, AppResources.drawable.box_day7);
                largeR.setImageViewResource(AppResources.id.big_day1_3, AppResources.drawable.big_day7);

                smallR.setImageViewResource(AppResources.id.small_day_1, AppResources.drawable.small_db_bg);
                smallR.setImageViewResource(AppResources.id.small_day_2, AppResources.drawable.box_day7);
                smallR.setImageViewResource(AppResources.id.small_day_3, AppResources.drawable.small_day7);

                subtext = this.context.getResources().getString(AppResources.string.daily_bonus_day7);
                break;
            default:
                largeR = new RemoteViews(this.context.getPackageName(), AppResources.layout.dailybonus_day2_big);
                smallR = new RemoteViews(this.context.getPackageName(), AppResources.layout.dailybonus_day1_small);
                largeR.setImageViewResource(AppResources.id.big_day1_2, AppResources.drawable.box_day_generic);
                largeR.setImageViewResource(AppResources.id.big_day1_3, AppResources.drawable.big_day6);

                smallR.setImageViewResource(AppResources.id.small_day_2, AppResources.drawable.box_day_generic);
                smallR.setImageViewResource(AppResources.id.small_day_3, AppResources.drawable.small_day6);

                subtext = this.context.getResources().getString(AppResources.string.daily_bonus_generic);
                break;

        }

        return imageNotif(intent, subtext, largeR, smallR, notifType);
    }

    // Regular daily bonus notif.
    @SuppressWarnings("deprecation")
    private Notification getDailyBonusNotif(PendingIntent intent, String subtext, int notifType) {
        RemoteViews largeR = new RemoteViews(this.context.getPackageName(), AppResources.layout.notif_daily_bonus_new);
        RemoteViews smallR = new RemoteViews(this.context.getPackageName(), AppResources.layout.notif_generic);

        smallR.setOnClickPendingIntent(AppResources.id.lets_play, intent);
        smallR.setImageViewResource(AppResources.id.image_1, AppResources.drawable.gift);
        smallR.setImageViewResource(AppResources.id.image_2, AppResources.drawable.daily_bonus);

        return imageNotif(intent, subtext, largeR, smallR, notifType);
    }


    // Notification of the daily quest.
    @SuppressWarnings("deprecation")
    private Notification getDailyQuestNotif(PendingIntent intent, String subtext, int notifType)
    {
        RemoteViews largeR = new RemoteViews(this.context.getPackageName(), AppResources.layout.notif_dailyquest);
        largeR.setOnClickPendingIntent(AppResources.id.lets_play, intent);

        RemoteViews smallR = new RemoteViews(this.context.getPackageName(), AppResources.layout.notif_dailyquest_small);
        smallR.setOnClickPendingIntent(AppResources.id.lets_play, intent);

        return imageNotif(intent, subtext, largeR, smallR, notifType);
    }


    @SuppressWarnings("deprecation")
    private Notification getGeneralDailyWorkoutNotif(PendingIntent intent, String subtext,int notifType)
    {
        RemoteViews largeR = new RemoteViews(this.context.getPackageName(), AppResources.layout.dailybonus_generic_big);
        RemoteViews smallR = new RemoteViews(this.context.getPackageName(), AppResources.layout.dailybonus_day1_small);

        largeR.setImageViewResource(AppResources.id.big_day1_2, AppResources.drawable.general_icon);
        largeR.setImageViewResource(AppResources.id.big_day1_3, AppResources.drawable.big_general);
        largeR.setImageViewResource(AppResources.id.big_day1_4, AppResources.drawable.play_now_btn);

        smallR.setImageViewResource(AppResources.id.small_day_2, AppResources.drawable.general_icon);
        smallR.setImageViewResource(AppResources.id.small_day_3, AppResources.drawable.small_general);
        smallR.setImageViewResource(AppResources.id.small_day_4, AppResources.drawable.play_now_btn);

        return imageNotif(intent, subtext, largeR, smallR, notifType);
    }

    @SuppressWarnings("deprecation")
    private Notification getHintRevealNotif(PendingIntent intent, String subtext, int notifType) {
        RemoteViews smalls = new RemoteViews(this.context.getPackageName(), AppResources.layout.letter_hint_small);
        smalls.setOnClickPendingIntent(AppResources.id.lets_play, intent);

        RemoteViews larges = new RemoteViews(this.context.getPackageName(), AppResources.layout.letter_hint_large);
        larges.setOnClickPendingIntent(AppResources.id.lets_play, intent);

        return imageNotif(intent, subtext, larges, smalls, notifType);
    }

    /**
     * Each type with custom layouts has its own builder. Any type not listed, including event and
     * jigsaw types, falls back to the text notification.
     */
    private Notification getNotif(PendingIntent contentIntent, String gamename, String status, String subtext, int notifType, int dailyActualDay, int trackDay)
    {
        textOrImage = "image";

        if (notifType == NOTIF_SPINNER){ return getSpinnerNotif(contentIntent, status, notifType); }

        if (notifType == NOTIF_LETTER_HINT){  return getHintRevealNotif(contentIntent, status, notifType); }

        if (notifType == NOTIF_DAILY_BONUS){ return getDailyBonusNotif(contentIntent, status, notifType); }

        if (notifType == NOTIF_WORD_HINT) { return getWordRevealNotif(contentIntent, status, notifType); }
        if (notifType == NOTIF_PUZZLE_PREVIEW){ return getBrainNotif(contentIntent, status, notifType); }
        if (notifType == NOTIF_COUNTRY){ return getCountryNotif(contentIntent, status, notifType); }
        if (notifType == NOTIF_GENERAL_DAILY_BONUS_CALENDAR){ return getGeneralDailyWorkoutNotif(contentIntent, status, notifType); }
        if (notifType == NOTIF_DAILY_QUEST) { return getDailyQuestNotif(contentIntent, status, notifType); }
        if (notifType == NOTIF_DAILY_BONUS_CALENDAR) { return getDailyBonusCalendarNotif(contentIntent, dailyActualDay, notifType); }

        if(notifType == NOTIF_SPELLING_BEE){ return getSpellingBeeNotif(contentIntent, notifType); }
        if(notifType == NOTIF_VIP){ return getVipPuzzleNotif(contentIntent, notifType); }

        textOrImage = "text";
        return  commonNotif(contentIntent, gamename, subtext, notifType);

    }

    /**
     * Counter values 1 to 3 swap the images. 0 keeps the layout's default art.
     */
    @SuppressWarnings("deprecation")
    private Notification getSpellingBeeNotif(PendingIntent intent,int notifType) {

        SharedPreferences prefs =context.getSharedPreferences("spellingBeePrefs", Context.MODE_PRIVATE);
        int notifSent = prefs.getInt("notif_sent",0);

        RemoteViews largeR = new RemoteViews(this.context.getPackageName(), AppResources.layout.generic_big);
        RemoteViews smallR = new RemoteViews(this.context.getPackageName(), AppResources.layout.generic_small);

        String subtext = this.context.getResources().getString(AppResources.string.spelling_bee_generic);

        if(notifSent == 1)
        {
            largeR.setImageViewResource(AppResources.id.Big_01, AppResources.drawable.big_02);
            largeR.setImageViewResource(AppResources.id.Text01, AppResources.drawable.text02);

            smallR.setImageViewResource(AppResources.id.Small_01, AppResources.drawable.small_02);
            smallR.setImageViewResource(AppResources.id.Text01_small, AppResources.drawable.text02_small);
        }
        else if(notifSent == 2)
        {
            largeR.setImageViewResource(AppResources.id.Big_01, AppResources.drawable.big_03);
            largeR.setImageViewResource(AppResources.id.Text01, AppResources.drawable.text03);

            smallR.setImageViewResource(AppResources.id.Small_01, AppResources.drawable.small_03);
            smallR.setImageViewResource(AppResources.id.Text01_small, AppResources.drawable.text03_small);
        }
        else if(notifSent == 3)
        {
            largeR.setImageViewResource(AppResources.id.Big_01, AppResources.drawable.big_04);
            largeR.setImageViewResource(AppResources.id.Text01, AppResources.drawable.text04);

            smallR.setImageViewResource(AppResources.id.Small_01, AppResources.drawable.small_04);
            smallR.setImageViewResource(AppResources.id.Text01_small, AppResources.drawable.text04_small);
        }
        return imageNotif(intent, subtext, largeR, smallR, notifType);
    }


    @SuppressWarnings("deprecation")
    private Notification getSpinnerNotif(PendingIntent intent, String subtext,int notifType) {
        RemoteViews largeR = new RemoteViews(this.context.getPackageName(), AppResources.layout.notif_spinner_large_new);
        RemoteViews smallR = new RemoteViews(this.context.getPackageName(), AppResources.layout.notif_generic);

        smallR.setOnClickPendingIntent(AppResources.id.lets_play, intent);
        smallR.setImageViewResource(AppResources.id.image_1, AppResources.drawable.small_spinner);
        smallR.setImageViewResource(AppResources.id.image_2, AppResources.drawable.spins_ready);
        return imageNotif(intent, subtext, largeR, smallR, notifType);
    }

    @SuppressWarnings("deprecation")
    private Notification getWordRevealNotif(PendingIntent intent, String subtext, int notifType) {
        RemoteViews larges = new RemoteViews(this.context.getPackageName(), AppResources.layout.word_or_letter_hint_large);
        larges.setOnClickPendingIntent(AppResources.id.lets_play, intent);

        RemoteViews smalls = new RemoteViews(this.context.getPackageName(), AppResources.layout.word_or_letter_hint_small);
        smalls.setOnClickPendingIntent(AppResources.id.lets_play, intent);

        return imageNotif(intent, subtext, larges, smalls, notifType);
    }


    public static String getTrackDayValue()
    {
        return trackDayValue;
    }

    // VIP notification
    @SuppressWarnings("deprecation")
    private Notification getVipPuzzleNotif(PendingIntent intent, int notifType)
    {

        int curSubscriptionState = this.game.getIsSubscriptionActive();
        boolean isContentViewed = this.game.getIsWeeksContentViewed();
        int vipCurrentWeekProgress = this.game.getCurWeekPuzzleProgress();
        int notifCurrent = this.game.getVipNotifIndexToSend();
        boolean eligibleForVipNotif = this.game.isEligibleForVipNotification();
        int currentDay = Util.getDayOfYear();

        // A login yesterday flips the index between 0 and 1 for this notification only. The stored
        // index is not changed here.
        if(lastLogin == currentDay-1)
        {
            notifCurrent = (notifCurrent + 1) % 2;
        }
        RemoteViews largeR = new RemoteViews(this.context.getPackageName(), AppResources.layout.generic_big);
        RemoteViews smallR = new RemoteViews(this.context.getPackageName(), AppResources.layout.generic_small);

        String subtext = this.context.getResources().getString(AppResources.string.vip_notification_generic);

        largeR.setImageViewResource(AppResources.id.bg_big, AppResources.drawable.vip_big_bg);
        smallR.setImageViewResource(AppResources.id.bg_small, AppResources.drawable.vip_small_bg);

        // Users who are not eligible still get a notification, with only the VIP background set.
        if(eligibleForVipNotif) //good to go case
        {
            // Before the week's content is viewed, index 0 always shows the first crown art. Index
            // 1 depends on subscription state 1 or 2, and any other state keeps only the
            // background.
            if(!isContentViewed)
            {
                if(notifCurrent == 0)
                {
                    largeR.setImageViewResource(AppResources.id.Big_01, AppResources.drawable.vip_big_crown1);
                    largeR.setImageViewResource(AppResources.id.Text01, AppResources.drawable.vip_nsub_big1);

                    smallR.setImageViewResource(AppResources.id.Small_01, AppResources.drawable.vip_small_crown1);
                    smallR.setImageViewResource(AppResources.id.Text01_small, AppResources.drawable.vip_nsub_small1);
                }
                else
                {
                    if(curSubscriptionState == 1)
                    {
                        largeR.setImageViewResource(AppResources.id.Big_01, AppResources.drawable.vip_big_crown1);
                        largeR.setImageViewResource(AppResources.id.Text01, AppResources.drawable.vip_nsub_big2);

                        smallR.setImageViewResource(AppResources.id.Small_01, AppResources.drawable.vip_small_crown1);
                        smallR.setImageViewResource(AppResources.id.Text01_small, AppResources.drawable.vip_nsub_small2);
                    }
                    else if(curSubscriptionState == 2)
                    {
                        largeR.setImageViewResource(AppResources.id.Big_01, AppResources.drawable.vip_big_crown2);
                        largeR.setImageViewResource(AppResources.id.Text01, AppResources.drawable.vip_sub_big2);

                        smallR.setImageViewResource(AppResources.id.Small_01, AppResources.drawable.vip_small_crown2);
                        smallR.setImageViewResource(AppResources.id.Text01_small, AppResources.drawable.vip_sub_small2);
                    }
                }

            }
            else
            {
                // After viewing, state 1 needs progress 1 to 3 and state 2 needs progress 1 to 50.
                // Outside those ranges only the background is shown.
                if(curSubscriptionState == 1 && vipCurrentWeekProgress>=1 && vipCurrentWeekProgress<=3)
                {
                    largeR.setImageViewResource(AppResources.id.Big_01, AppResources.drawable.vip_big_crown2);
                    largeR.setImageViewResource(AppResources.id.Text01, AppResources.drawable.vip_nsub_big3);

                    smallR.setImageViewResource(AppResources.id.Small_01, AppResources.drawable.vip_small_crown2);
                    smallR.setImageViewResource(AppResources.id.Text01_small, AppResources.drawable.vip_nsub_small3);

                }
                else if(curSubscriptionState == 2 && vipCurrentWeekProgress>=1 && vipCurrentWeekProgress<=50)
                {
                    if(this.game.getIsFlcEnabledOnClient())
                    {
                        largeR.setImageViewResource(AppResources.id.Big_01, AppResources.drawable.vip_big_crown2);
                        largeR.setImageViewResource(AppResources.id.Text01, AppResources.drawable.vip_sub_big2);

                        smallR.setImageViewResource(AppResources.id.Small_01, AppResources.drawable.vip_small_crown2);
                        smallR.setImageViewResource(AppResources.id.Text01_small, AppResources.drawable.vip_sub_small2);

                    }
                    else
                    {
                        largeR.setImageViewResource(AppResources.id.Big_01, AppResources.drawable.vip_big_crown3);
                        largeR.setImageViewResource(AppResources.id.Text01, AppResources.drawable.vip_sub_big3);

                        smallR.setImageViewResource(AppResources.id.Small_01, AppResources.drawable.vip_small_crown3);
                        smallR.setImageViewResource(AppResources.id.Text01_small, AppResources.drawable.vip_sub_small3);
                    }

                }
            }
        }
        return imageNotif( intent, subtext, largeR, smallR, notifType);
    }

    private void handleAlarmAfter(int type)
    {
        Log.i("WordBliss", "Handling alarm after");
    }

    // Builds a notification with custom small and large views.
    @SuppressWarnings("deprecation")
    private Notification imageNotif(PendingIntent contentIntent, String status, RemoteViews largeRemoteView, RemoteViews smallRemoteView, int notifType)
    {
        textOrImage = "image";

        Resources res = this.context.getResources();
        Bitmap flip = BitmapFactory.decodeResource(res, AppResources.drawable.compass_word);

        Notification.Builder builder = new Notification.Builder(this.context)
                .setContentTitle(status)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setLargeIcon(flip)
                .setSmallIcon(AppResources.mipmap.icon_notif);

        if (Build.VERSION.SDK_INT >= 26)
        {
            // The lapser flag overrides the type, so a lapsed player's image notification always
            // uses channel 2.
            if(isLapserNotif)
            {
                builder.setChannelId(Constants.NOTIFICATION_CHANNEL_2);
            }
            else
            {
                if (notifType == NOTIF_DAILY_BONUS || notifType == NOTIF_DAILY_BONUS_CALENDAR || notifType == NOTIF_GENERAL_DAILY_BONUS_CALENDAR || notifType == NOTIF_SPINNER) {
                    builder.setChannelId(Constants.NOTIFICATION_CHANNEL_1);
                }
                else if(notifType == NOTIF_DAILY_QUEST)
                {
                    builder.setChannelId(Constants.NOTIFICATION_CHANNEL_2);
                }
                else if(notifType == NOTIF_SPELLING_BEE)
                {
                    builder.setChannelId(Constants.NOTIFICATION_CHANNEL_3);
                }
                else if(notifType == NOTIF_VIP)
                {
                    builder.setChannelId(Constants.NOTIFICATION_CHANNEL_6);
                }
                else
                {
                    builder.setChannelId(Constants.NOTIFICATION_CHANNEL_4);
                }
            }
        }

        // The small view becomes the collapsed content. The large view is attached after build()
        // as the expanded content.
        if (smallRemoteView != null)
        {
            builder.setContent(smallRemoteView);
        }

        Notification n = builder.build();

        if (largeRemoteView != null)
        {
            n.bigContentView = largeRemoteView;
        }
        return n;
    }

    private void incDailyNotifSent()
    {
        int timesSent;
        String date;

        SharedPreferences prefs =  this.context.getSharedPreferences("notifsLimitPrefs", Context.MODE_PRIVATE);

        timesSent = prefs.getInt("times_sent", -1);
        date =prefs.getString("date_sent","01/01/2000");

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String currentDate= sdf.format(cal.getTime());

        // the stored count is read but not updated here
        if (date != null)
        {
            date.equals(currentDate);
        }
    }

    private boolean isDailyNotifLimitReached()
    {
        int timesSent;
        String date;

        SharedPreferences prefs =  this.context.getSharedPreferences("notifsLimitPrefs", Context.MODE_PRIVATE);

        timesSent = prefs.getInt("times_sent", -1);
        date =prefs.getString("date_sent","01/01/2000");

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String currentDate= sdf.format(cal.getTime());
        
        //if single event notification for jigsaw is set -- extend the daily limit notification +1
        if(SingleEvent.load(false) && SingleEvent.isDayForJigsawNotification())
        {
            // The limit counts only when the stored date is today. The jigsaw single-event day
            // allows 4 sends instead of 3. A missing count defaults to -1 and never reaches the
            // limit.
            return timesSent >= 4 && date != null && date.equals(currentDate);
        }
        else
        {
            return timesSent >= 3 && date != null && date.equals(currentDate);
        }
    }

    private void logCrashlyticsException(Exception exception) {
        if(this.isCrashlyticsInitSuccessful) {
            Analytics.logException(exception);
        }
    }

    /**
     * Sends one notification unless one of these applies: the app is in the foreground, today's
     * limit is reached, notifications or the target channel are blocked, or a spelling bee was
     * already sent today. Returns true only when notify() was called.
     */
    private boolean sendNotif(String dayType, String putname, int puttype, String gamename, String status, String subtext, int notifType, boolean isDailyReward, int dailyCurDay, int dailyActualDay, int trackDay) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String currentDate = sdf.format(cal.getTime());
        SharedPreferences prefs =context.getSharedPreferences("spellingBeePrefs", Context.MODE_PRIVATE);
        int notifSent = prefs.getInt("notif_sent",0);
        String date =prefs.getString("date_sent","01/01/2000");
        int nextNotifSent = notifSent;
        // The spelling bee is capped at once per calendar day through its own "date_sent" key in
        // spellingBeePrefs. That key is separate from the one with the same name in
        // notifsLimitPrefs.
        if(notifType == NOTIF_SPELLING_BEE)
        {
            if(date != null && date.equals(currentDate))
            {
                return false;
            }
            // The spelling-bee counter cycles 0..3. Example: a stored 3 gives the tracking name
            // suffix 4, and 0 is stored for next time.
            nextNotifSent = (notifSent + 1) % 4;
        }
        boolean sent = false;
        textOrImage = "image";
        if(notifType == NOTIF_ORDINARY)
        {
            textOrImage = "text";
        }
        else if(notifType == NOTIF_BOOSTER || notifType == NOTIF_STARTER )
        {
            textOrImage = "text";
        }
        else if(notifType == NOTIF_DAILY_BONUS_CALENDAR)
        {
            dailyActualDay = dailyCurDay;
        }
        else if(notifType == NOTIF_EVENT_PODIUM || notifType == NOTIF_EVENT_CLOSE_PODIUM || notifType == NOTIF_EVENT_OVERTAKE || notifType == NOTIF_EVENT_CONTINUE || notifType == NOTIF_EVENT_CAN_OVERTAKE || notifType == NOTIF_EVENT_ENDING || notifType == NOTIF_EVENT_EXPIRE|| notifType == NOTIF_EVENT_CHEST_UNLOCKED || notifType == NOTIF_EVENT_CHEST_CLOSE || notifType == NOTIF_EVENT_CHEST_HUNT)
        {
            textOrImage = "text";
        }
        else if(notifType == NOTIF_SPELLING_BEE)
        {
            // The name gets notifSent + 1, so the four spelling-bee variants are tracked as 1 to
            // 4. getSpellingBeeNotif reads the same stored value, so the image matches the suffix.
            putname = putname + (notifSent + 1);
        }
        else if(notifType == NOTIF_JIGSAW_PROGRESS1 || notifType == NOTIF_JIGSAW_PROGRESS2)
        {
            textOrImage = "text";
        }

        boolean eventFlag = false;
        if(notifType == NOTIF_EVENT_PODIUM || notifType == NOTIF_EVENT_CLOSE_PODIUM || notifType == NOTIF_EVENT_OVERTAKE || notifType == NOTIF_EVENT_CONTINUE || notifType == NOTIF_EVENT_CAN_OVERTAKE || notifType == NOTIF_EVENT_ENDING || notifType == NOTIF_EVENT_EXPIRE || notifType == NOTIF_EVENT_CHEST_UNLOCKED || notifType == NOTIF_EVENT_CHEST_CLOSE || notifType == NOTIF_EVENT_CHEST_HUNT)
        {
            eventFlag = true;

        }

        // While the game is live and not paused, nothing is shown and the send is tracked as
        // "app_open". Test mode skips this check.
        if(AlarmReceiver.inTestMode==false && AlarmReceiver.appLive && !(AlarmReceiver.appPaused))
        {
            Track.trackCounterNative("local","not_sent",dayType,putname,"app_open",textOrImage,"","1","");
        }
        else if(!isDailyNotifLimitReached()) {
            // The channel chosen here is the one whose block state is checked. The lapser flag
            // takes precedence over the notification type.
            try
            {
                if (Build.VERSION.SDK_INT >= 26)
                {
                    String notifChannelID = "";
                    if(isLapserNotif)
                    {
                        notifChannelID = Constants.NOTIFICATION_CHANNEL_2;
                    }
                    else if(notifType == NOTIF_BOOSTER || notifType == NOTIF_STARTER )
                    {
                        notifChannelID = Constants.NOTIFICATION_CHANNEL_5;
                    }
                    else if(notifType == NOTIF_EVENT_PODIUM || notifType == NOTIF_EVENT_CLOSE_PODIUM || notifType == NOTIF_EVENT_OVERTAKE || notifType == NOTIF_EVENT_CONTINUE || notifType == NOTIF_EVENT_CAN_OVERTAKE || notifType == NOTIF_EVENT_ENDING || notifType == NOTIF_EVENT_EXPIRE || notifType == NOTIF_EVENT_CHEST_UNLOCKED || notifType == NOTIF_EVENT_CHEST_CLOSE || notifType == NOTIF_EVENT_CHEST_HUNT)
                    {
                        notifChannelID = Constants.NOTIFICATION_CHANNEL_4;
                    }
                    else
                    {
                        if (notifType == NOTIF_DAILY_BONUS || notifType == NOTIF_DAILY_BONUS_CALENDAR || notifType == NOTIF_GENERAL_DAILY_BONUS_CALENDAR || notifType == NOTIF_SPINNER) {
                            notifChannelID = Constants.NOTIFICATION_CHANNEL_1;
                        }
                        else if(notifType == NOTIF_DAILY_QUEST)
                        {
                            notifChannelID = Constants.NOTIFICATION_CHANNEL_2;
                        }
                        else if(notifType == NOTIF_SPELLING_BEE){
                            notifChannelID = Constants.NOTIFICATION_CHANNEL_3;
                        }
                        else if(notifType == NOTIF_VIP){
                            notifChannelID = Constants.NOTIFICATION_CHANNEL_6;
                        }
                        else
                        {
                            notifChannelID = Constants.NOTIFICATION_CHANNEL_1;
                        }
                    }
                    if(notificationManager!= null) {
                        // With all notifications disabled for the app, the send stops and is
                        // tracked as blocked for the game as a whole. An individual channel set to
                        // IMPORTANCE_NONE is tracked and stopped below.
                        if(!notificationManager.areNotificationsEnabled()){
                            Track.trackCounterNative("local", Constants.GAME_BLOCKED, dayType, putname, notificationManager.getNotificationChannel(notifChannelID).getName() + "", "", "", "1", "");
                            return false;
                        }
                        else if (notificationManager.getNotificationChannel(notifChannelID).getImportance() != NotificationManager.IMPORTANCE_NONE) {
                            Track.trackCounterNative("local", Constants.CHANNEL_ACTIVE, dayType, putname, notificationManager.getNotificationChannel(notifChannelID).getName() + "", "", "", "1", "");
                        }
                        else
                        {
                            Track.trackCounterNative("local", Constants.CHANNEL_BLOCKED, dayType, putname, notificationManager.getNotificationChannel(notifChannelID).getName() + "", "", "", "1", "");
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while checking channels is only logged, and sending continues.
                Analytics.logException(e);
            }
            String curDayStr = "";
            // A calendar day of 0 or below is sent as an empty string in the bundle and in
            // tracking.
            if (dailyActualDay > 0) {
                curDayStr = "" + dailyActualDay;
            }

            Intent notificationIntent = new Intent(this.context, AppActivity.class);
            // SINGLE_TOP delivers the tap to a running AppActivity at the top of the stack instead
            // of stacking a second copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            Bundle bundle = new Bundle();
            bundle.putString("from", "local");
            bundle.putString("day", dayType);
            bundle.putString("notifName", putname);
            bundle.putString("alarmNo", puttype + "");
            bundle.putString("textOrImage", textOrImage);
            bundle.putString("dayType", curDayStr);
            notificationIntent.putExtras(bundle);
            // The most recent bundle is kept in a static field, so it holds the extras of the last
            // notification sent in this process.
            AlarmReceiver.lastNotifBundle = bundle;

            Log.i("WordBliss", "Click tracking - on send:" + dayType + ":" + putname + ":" + puttype + ":" + textOrImage + ":" + notifType + ":" + curDayStr);

            // The request code comes from the current timestamp, so each send gets its own
            // PendingIntent and not one reused with older extras. Two sends within the same second
            // share a code. FLAG_IMMUTABLE is needed because Android 12 and later require a
            // mutability flag.
            int ts = (int) Util.getCurrentTimestamp();
            PendingIntent contentIntent = PendingIntent.getActivity(this.context, ts, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            // The event-notification trigger state is written before the notification is built,
            // and is cleared for every non-event type.
            setNotifTriggered(notifType, this.context);
            Notification notification = getNotif(contentIntent, gamename, status, subtext, notifType, dailyCurDay, trackDay);
            // Every notification uses the fixed ID 10009, so a new one replaces any of this
            // receiver's notifications still in the shade.
            notificationManager.notify(10009, notification);
            incDailyNotifSent();

            if (notifType == NOTIF_SPELLING_BEE) {
                // The spelling-bee date and counter are saved only after notify() succeeds, so a
                // blocked or limited send does not use up the day's turn.
                prefs.edit().putString("date_sent", currentDate).putInt("notif_sent", nextNotifSent).apply();
            }

            long now = Util.getCurrentTimestamp();

            try {
                // Event, VIP, quest and jigsaw sends pass isDailyReward = true and leave the
                // last-daily timestamp alone. Only daily notifications restart the 12-hour
                // spacing.
                if (!isDailyReward) {
                    this.flags.setLastDailyNotif(now);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // NOTIF_EVENT_OVER is not in the event list above, so it never updates the last-event
            // timestamp.
            if (eventFlag) {
                try {
                    this.flags.setLastEventNotif(now);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The flag changes above are only persisted by this save.
            this.flags.save("alarm");
            Track.trackCounterNative("local", "sent", dayType, putname, "" + puttype, textOrImage, curDayStr, "1", "");
            Analytics.notifSentEventFor(dayType, puttype + "", putname, textOrImage);
            Log.i("WordBliss", "Notification sent successfully " + putname);

            sent = true;

        }
        else
        {
            Track.trackCounterNative("local","not_sent",dayType,putname,"limit_reached",textOrImage,"","1","");

        }
        return sent;
    }

    public static void setAppLive(boolean isAppLive) {
        appLive = isAppLive;
    }
    public static void setAppPaused(boolean isAppPaused)
    {
        appPaused = isAppPaused;
    }

    /**
     * Marks the event trigger true for the event types listed and false for every other type, so a
     * later non-event send clears it.
     */
    public static void setNotifTriggered(int notifType, Context context){
        int[] allowedNotifs = {NOTIF_EVENT_CAN_OVERTAKE, NOTIF_EVENT_CLOSE_PODIUM, NOTIF_EVENT_OVERTAKE,NOTIF_EVENT_PODIUM, NOTIF_EVENT_CONTINUE, NOTIF_EVENT_ENDING, NOTIF_EVENT_EXPIRE, NOTIF_EVENT_OVER, NOTIF_EVENT_CHEST_UNLOCKED, NOTIF_EVENT_CHEST_CLOSE, NOTIF_EVENT_CHEST_HUNT};
        for(int i=0; i< allowedNotifs.length; i++){
            if(notifType == allowedNotifs[i]){
                Util.setNotifTriggeredOrClicked("notification", true, "event_notification",context);
                return;
            }
        }
        Util.setNotifTriggeredOrClicked("notification", false, "event_notification",context);
    }

    public static void setTrackDayValue(String value)
    {
        trackDayValue = value;
    }

    /**
     * Returns true when the last daily notification was less than 12 hours (43200 s) ago, and
     * tracks the skip.
     */
    private boolean wasSentRecently(int type){
        int days = this.game.getConsecutiveLogins();
        long last = this.flags.getLastDailyNotif();

        long timeSince = Util.getCurrentTimestamp() - last;
        if(timeSince < 12 * 3600){
            Track.trackCounterNative("local","not_sent",""+days,"sent_recently",""+type,""+last,"","0","");
            return true;
        }
        return false;
    }
    public void handleDailyNotif(int type)
    {
        Log.i("WordBliss", "Handling Daily Notification: " + type);

        int days = this.game.getConsecutiveLogins();

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        String currentDate= sdf.format(cal.getTime());

        boolean curPlayer = true;

        int lastLoginDay = Util.getDayOfYear();
        long last = this.flags.getLastDailyNotif();
        long currentTimeStamp = Util.getCurrentTimestamp();

        canDrawOverlayViews(this.context);
        // set for the letter hint reminders, which keep the notification services running
        boolean isBlockAccess = false;

        long gameInstallTime=this.game. getGameInstallTimeStamp();

        boolean sentRecently = false;
        // Day numbers are day-of-year values, so this difference goes negative across a year
        // boundary and 365 is added back. Example: last login on day 360, today day 5, gives 5 -
        // 360 - 1 = -356, then +365 = 9 missed days. Last login on day 365 and today day 1 gives
        // -365 + 365 = 0.
        int lapsedDays = lastLoginDay - this.lastLogin-1;
        if (lapsedDays < 0) {
          lapsedDays = lapsedDays + 365;
        }
        // The lapsedDays == 0 test keeps a player who logged in on the last day of the previous
        // year counted as current, because lastLogin == lastLoginDay - 1 cannot match then. A
        // lastLogin of 0 is also treated as current.
        curPlayer = (this.lastLogin == 0 || this.lastLogin == lastLoginDay || this.lastLogin == (lastLoginDay-1) || lapsedDays == 0) ? true: false ;

        // A login yesterday extends the streak, so today's label is one higher. Example: streak 4
        // with a login yesterday gives day label "C5".
        if (this.lastLogin == lastLoginDay-1)
        {
          days++;
        }

        String day = "";
        // Test mode takes the lapse, streak and player kind from the static test fields.
        if(inTestMode)
        {
          lapsedDays = testDays;
          curPlayer = testCurPlayer;
          days = lapsedDays;
        }

        int trackDay;
        if(curPlayer) {
          day = "C"+days;
          trackDay = days;
        }
        else {
          day = "L"+lapsedDays;
          trackDay = lapsedDays;
        }
        trackDayValue = day;

        Analytics.alarmEventFor(day,type+"");
        
        //Notifications check
        if(!inTestMode){
          // Duplicates the quiet-hours window from onReceive, so the same window also applies when
          // handleDailyNotif is reached through handleLateEveningNotification.
          int hour = cal.get(Calendar.HOUR_OF_DAY);
          if(hour >= 23 || hour < 7){
              Track.trackCounterNative("local","not_sent",day,"early_or_late",""+type,""+last,"","0","");
              Analytics.notifNotSentEventFor(day,type+"","early_or_late");
              return;
          }
          // After the first 48 hours from install, a daily alarm less than 12 hours (43200 s)
          // after the last daily notification is dropped. The only exception is a streak of
          // exactly 1 on the daily-bonus alarm, which is let through with sentRecently set.
          if((currentTimeStamp-gameInstallTime) > 48 * 3600 && (currentTimeStamp-last) < 12 * 3600)
          {
              if(!(days == 1 && type == NOTIF_DAILY_BONUS))
              {
                  Track.trackCounterNative("local","not_sent",day,"sent_recently",""+type,""+last,"","0","");
                  Analytics.notifNotSentEventFor(day,type+"","sent_recently");
                  return;
              }
              // A flagged current player on streak 1 fails the first part of the check below and
              // gets the plain spinner branch. A flagged lapsed player is stopped by the
              // sentRecently check in the lapsed branch.
              sentRecently = true;
          }
        }

        int resId = AppResources.string.game_name;
        String gamename = this.context.getResources().getString(resId);

        String curDayType = "spin";
        resId = AppResources.string.daily_bonus;
        String status = this.context.getResources().getString(resId);

        resId = AppResources.string.daily_bonus_full;
        String subtext =  this.context.getResources().getString(resId);

        notifType = NOTIF_DAILY_BONUS;
        int dailyBonusNextDay = this.game.getNextDailyRewardDay();
        int dailyActualDay = 0;


        // Current players in their first 48 hours on streak 1 with the daily-bonus alarm get only
        // the spinner message. Any other alarm type, or any streak other than 1 after 48 hours,
        // goes through the calendar, spinner, spelling bee and brain-workout choice.
        if(curPlayer){
          // Daily bonus 2.0 notifications
          if(((currentTimeStamp-gameInstallTime) > 48 * 3600 && days != 1) || type != NOTIF_DAILY_BONUS){
              if(sentRecently){
                  Track.trackCounterNative("local","not_sent",day,"sent_recently",""+type,""+last,"","0","");
                  Analytics.notifNotSentEventFor(day,type+"","sent_recently");
                  return;
              }

              int spinCount = this.game.getNumSpinsAvailable();
              boolean showCalendarNotif = this.game.shouldShowDailyBonusCalendarNotif();
              curDayType = "spin_db";
              // The calendar notification is picked only when the calendar flag is set and the
              // next claim time has passed. A claim time of 0 falls back to the spinner with no
              // calendar day attached.
              if (showCalendarNotif && (!this.game.shouldShowDailyBonusCalendarNotif() || (currentTimeStamp-this.game.getNextdailyClaimTime()) >= 0)){
                  if (this.game.getNextdailyClaimTime() == 0) {
                      dailyActualDay = 0;
                      subtext = this.context.getResources().getString(AppResources.string.spins_ready_full);
                      notifType = NOTIF_SPINNER;
                  } else {
                      curDayType = "bonus_db";
                      subtext = this.context.getResources().getString(AppResources.string.daily_bonus_generic);
                      notifType = NOTIF_DAILY_BONUS_CALENDAR;
                      dailyActualDay = dailyBonusNextDay;
                  }

              } else if(!this.game.shouldShowDailyBonusCalendarNotif() || (currentTimeStamp-this.game.getNextdailyClaimTime()) >= 0 || dailyBonusNextDay <= 1){
                  // This branch is reached when the calendar flag is off, the claim time has
                  // passed, or the next reward day is 1 or lower. It sends spins if any are
                  // available, otherwise the brain-workout calendar art, and never carries a
                  // calendar day.
                  if(spinCount > 0)
                  {
                      subtext = this.context.getResources().getString(AppResources.string.spins_ready_full);
                      notifType = NOTIF_SPINNER;
                  }
                  else
                  {
                      curDayType = "brain_db";
                      subtext = this.context.getResources().getString(AppResources.string.general_brain_workout);
                      notifType = NOTIF_GENERAL_DAILY_BONUS_CALENDAR;
                  }
                  dailyActualDay = 0;
              } else {
                  // Reached only while a calendar claim is still pending on a reward day above 1.
                  // The spelling bee takes priority if it is armed, has not been sent today, and
                  // its channel is enabled.
                  String previousDate = this.context.getSharedPreferences("spellingBeePrefs", Context.MODE_PRIVATE).getString("date_sent","0");
                  long spellingTimeDiff = Util.getCurrentTimestamp() - this.game.getSpellingBeePuzzleToPlay();
                  // The spelling bee counts as armed for 48 hours (172800 s) from its puzzle
                  // timestamp. A timestamp in the future gives a negative difference, which is not
                  // armed.
                  boolean spellingBeeArmed = (spellingTimeDiff<172800) && (spellingTimeDiff>=0);

                  if(this.game.getShouldShowDailyBSpellingBeeNotif()  && spellingBeeArmed && (previousDate != null && !previousDate.equals(currentDate)) && checkIfNotificationChannelIsEnabled(Constants.NOTIFICATION_CHANNEL_3, day, "daily_puzzle"))
                  {
                      subtext = this.context.getResources().getString(AppResources.string.spelling_bee_generic);
                      notifType = NOTIF_SPELLING_BEE;
                      curDayType = "daily_puzzle";
                  }
                  else if(spinCount > 0){
                      subtext = this.context.getResources().getString(AppResources.string.spins_ready_full);
                      notifType = NOTIF_SPINNER;
                  }
                  else {
                      curDayType = "brain_db";
                      subtext = this.context.getResources().getString(AppResources.string.general_brain_workout);
                      notifType = NOTIF_GENERAL_DAILY_BONUS_CALENDAR;
                  }
                  // This path keeps the next reward day in dailyActualDay for tracking, even when
                  // the spinner or workout notification is chosen.
                  dailyActualDay = dailyBonusNextDay;

              }
              isLapserNotif = false;
              status = subtext;
          }
          else
          {
            status = this.context.getResources().getString(AppResources.string.spins_ready_full);
            notifType = NOTIF_SPINNER;
            subtext = status;
            curDayType = "spin";
            dailyActualDay = 0;
          }


        } else {
          if(lapsedDays < 0) {
            lapsedDays = lapsedDays + 365;
            day="L"+lapsedDays;
            trackDayValue = day;
          }

          // For lapsed players a set sentRecently always ends the alarm.
          if(sentRecently){
              Track.trackCounterNative("local","not_sent",day,"sent_recently",""+type,""+last,"","0","");
              Analytics.notifNotSentEventFor(day,type+"","sent_recently");
              return;
          }
          Log.i("WordBliss","Lapsed Days:" + lapsedDays);
          // Days 1 to 26 follow a fixed schedule. Day 0, days 15 to 21 and day 26 have no case and
          // end in the default branch, which is tracked as "other".
          if(lapsedDays < 27) {
          switch(lapsedDays){
              case 1:
              case 6:
              case 23:
                  // Puzzle-based reminders are skipped silently, with no tracking, once every
                  // puzzle is completed.
                  if(this.game.getPuzCompleted() >= this.game.getTotalPuzzles()){
                      return;
                  }
                  resId = AppResources.string.letter_revealed_full;
                  subtext =  this.context.getResources().getString(resId);

                  resId = AppResources.string.notif_hint;
                  status =  this.context.getResources().getString(resId);
                  notifType =  NOTIF_LETTER_HINT;
                  curDayType = "hint";
                  // Only this letter-hint case sets the flag. It keeps the overlay services
                  // running on pre-26 devices for lapsed days 1, 6 and 23.
                  isBlockAccess = true;
                  break;
              case 2:
              case 24:
                  if(this.game.getPuzCompleted() >= this.game.getTotalPuzzles()){
                      return;
                  }
                  resId = AppResources.string.letter_revealed_1_full;
                  status =  this.context.getResources().getString(resId);
                  subtext = status;
                  notifType =  NOTIF_LETTER_HINT;
                  curDayType = "hint";
                  break;
              case 7:
              case 13:
                  if(this.game.getPuzCompleted() >= this.game.getTotalPuzzles()){
                      return;
                  }
                  resId = AppResources.string.compass_full;
                  status =  this.context.getResources().getString(resId).replace("%TEXT%", this.game.getAnsWord());
                  subtext = status;
                  notifType =  NOTIF_WORD_HINT;
                  curDayType = "answer";
                  break;
              case 3:
              case 8:
                  resId = AppResources.string.daily_bonus_full;
                  subtext =  this.context.getResources().getString(resId);

                  resId = AppResources.string.daily_bonus;
                  status =  this.context.getResources().getString(resId);
                  notifType =  NOTIF_DAILY_BONUS;
                  curDayType = "bonus";
                  break;
              case 11:
                  resId = AppResources.string.daily_bonus_full;
                  subtext =  this.context.getResources().getString(resId);

                  resId = AppResources.string.daily_bonus_reward;
                  status =  this.context.getResources().getString(resId);
                  notifType =  NOTIF_DAILY_BONUS;
                  curDayType = "bonus";
                  break;

              case 10:
              case 14:
                  if(this.game.getPuzCompleted() >= this.game.getTotalPuzzles()){
                      return;
                  }
                  resId = AppResources.string.brain_workout_full;
                  status =  this.context.getResources().getString(resId);
                  subtext = status;

                  notifType =  NOTIF_PUZZLE_PREVIEW;
                  curDayType = "brain";
                  break;

              case 4:
              case 9:
              case 22:
                 resId = AppResources.string.feeling_lucky_full;
                 status =  this.context.getResources().getString(resId);
                 subtext = status;
                 notifType =  NOTIF_SPINNER;
                 curDayType = "spin";
                 break;
              case 5:
                  if(this.game.getPuzCompleted() >= this.game.getTotalPuzzles()){
                      return;
                  }

                  resId = AppResources.string.finish_trip_full;
                  try{
                    subtext =  this.context.getResources().getString(resId);
                    subtext =  subtext.replace("%TEXT%",this.game.getCurCountry());
                    status = subtext;
                  } catch(Exception e){
                    Log.e("WordBliss","Exception",e);
                  }
                  notifType =  NOTIF_COUNTRY;
                  curDayType = "country";
                  break;

              case 12:
                  if(this.game.getPuzCompleted() >= this.game.getTotalPuzzles()){
                      return;
                  }

                  resId = AppResources.string.letter_revealed_2_full;
                  subtext =  this.context.getResources().getString(resId);

                  resId = AppResources.string.notif_hint;
                  status =  this.context.getResources().getString(resId);
                  notifType =  NOTIF_LETTER_HINT;
                  curDayType = "hint";
                  break;

              case 25:
                  if(this.game.getPuzCompleted() >= this.game.getTotalPuzzles()){
                      return;
                  }
                  status = this.context.getResources().getString(AppResources.string.new_puzzles);
                  subtext = this.context.getResources().getString(AppResources.string.new_puzzles_full);
                  notifType = NOTIF_PUZZLE_PREVIEW;
                  curDayType = "new_puzzles";
                  break;

              // Unlisted lapsed days are tracked with the streak in the extra field.
              default:
                  Track.trackCounterNative("local","not_sent",day,"other",""+type,""+last,""+days,"1","");
                  Analytics.notifNotSentEventFor(day,type+"","other");
                  return;
          }
          } else {
              // from day 27 on, spins and hint reminders alternate every 7 days
              int cycleDay = (lapsedDays - 27) % 14;
              // The cycle repeats every 14 days from day 27. Day 27 and day 41 give 0 (spinner),
              // day 34 and day 48 give 7 (hint), and every other day is tracked as "no_match".
              if(cycleDay == 0)
              {
                  resId = AppResources.string.spins_ready_full;
                  status =  this.context.getResources().getString(resId);
                  subtext = status;
                  notifType =  NOTIF_SPINNER;
                  curDayType = "spin";
              }
              else if(cycleDay == 7)
              {
                  if(game.getPuzCompleted() >= game.getTotalPuzzles()){
                      return;
                  }

                  resId = AppResources.string.letter_revealed_full;
                  subtext = this.context.getResources().getString(resId);

                  resId = AppResources.string.notif_hint;
                  status = this.context.getResources().getString(resId);
                  notifType = NOTIF_LETTER_HINT;
                  curDayType = "hint";
              }
              else
              {
                  Track.trackCounterNative("local","not_sent",day,"no_match",""+type,"","","0","");
                  Analytics.notifNotSentEventFor(day,type+"","no_match");
                  return;
              }
          }
          // Set only for lapsed players. While it is true, the builder and the block check in
          // sendNotif use channel 2, whatever the type.
          isLapserNotif = true;
        }

        // Below API 26, the floating and persistent services are stopped before a daily
        // notification is sent, except for the letter-hint days above.
        if (Build.VERSION.SDK_INT < 26 && !isBlockAccess)
        {
            Intent serviceIntent = new Intent(this.context, FloatingNotifService.class);
            this.context.stopService(serviceIntent);
            serviceIntent = new Intent(this.context, PersistentNotifService.class);
            this.context.stopService(serviceIntent);
        }

        // dailyBonusNextDay is passed as dailyCurDay. sendNotif copies it into dailyActualDay for
        // calendar notifications and hands it to getNotif, so it picks the calendar art.
        sendNotif(day, curDayType, type, gamename, status, subtext, notifType, false, dailyBonusNextDay, dailyActualDay, trackDay);
    }

    public void handleLateEveningNotification(int type, String day, boolean curPlayer, int lastLoginDay){
        Log.d("WordBliss", "Handling Late Evening Notification:" + type);
        this.handleDailyNotif(type);
    }

    /**
     * At most one event notification is sent per alarm, in this order: expired-but-unclaimed,
     * ending soon, then live rank. Each of them returns, so the VIP notification only goes out
     * when no event branch applies.
     */
    public void handleEarlyEveningNotification(int type, String day, boolean curPlayer, int lastLoginDay){
        Log.d("WordBliss", "Handling Early Evening Notification:" + type);

        long eventEndTimestamp = Event.getEventEndTimestamp();
        long endingSoon = Event.getEventEndTimestamp() - 12*3600;
        long expireTimestamp = Event.getEventExpireTimestamp();
        long currentTimestamp = Util.getCurrentTimestamp();
        boolean isVipEligible = this.game.isEligibleForVipNotification();
        // Without a loaded event that includes this user, only VIP-eligible users go on. Everyone
        // else is tracked and dropped here.
        if(!Event.load() || Event.isUserPutInLeaderboard() == false){
            
            if(!isVipEligible){
              Track.trackCounterNative("local","not_sent",""+Event.load(),""+ Event.isUserPutInLeaderboard() ,"","","","1","");
              return;
            }
            
        }

        if((Event.load() && Event.isUserPutInLeaderboard()) && checkIfNotificationChannelIsEnabled(Constants.NOTIFICATION_CHANNEL_4, day, "event_notification")){
            // The expire window lies between the event end and the expire time, and only while the
            // reward is unclaimed. Both timestamps must be non-zero.
            if (eventEndTimestamp != 0 && expireTimestamp != 0 && currentTimestamp > eventEndTimestamp && currentTimestamp < expireTimestamp && !Event.isEventRewardClaimed())
            {
                String gameName = context.getResources().getString(AppResources.string.game_name);
                String eventNotifendTxt = context.getResources().getString(AppResources.string.event_notif_expire_1);
                String curDayType;
                if(Event.getTreasureHuntEvent()){
                    eventNotifendTxt = context.getResources().getString(AppResources.string.treasure_hunt_event_notif_end);
                    curDayType = "co_op_end";
                } else {
                    curDayType = "event_expire";
                }
                notifType = NOTIF_EVENT_EXPIRE;
                isLapserNotif = false;
                sendNotif(day, curDayType, type, gameName, eventNotifendTxt, eventNotifendTxt, NOTIF_EVENT_EXPIRE, true,0,0,0);
                Log.i ("WordBliss", "Event Notification: event expire notification sent successfully");
                return;
            }
            // "Ending soon" covers the last 12 hours (43200 s) before the event end.
            if(endingSoon > 0 && eventEndTimestamp > 0 && currentTimestamp > endingSoon && currentTimestamp < eventEndTimestamp){
            // Sending ending soon notifications
                String gameName = context.getResources().getString(AppResources.string.game_name);
                String eventNotifendTxt = context.getResources().getString(AppResources.string.event_ending_soon_1);
                String curDayType="event_ending_soon";
                if(Event.getTreasureHuntEvent()){
                    curDayType="co_op_ending_soon";
                }
                notifType = NOTIF_EVENT_ENDING;
                isLapserNotif = false;
                sendNotif(day, curDayType, type, gameName, eventNotifendTxt, eventNotifendTxt, NOTIF_EVENT_ENDING, true,0,0,0);
                Log.i ("WordBliss", "Event Notification: event ending soon notification sent successfully");
                return;

            }
            if (eventEndTimestamp != 0 && currentTimestamp < eventEndTimestamp && !Event.isEventRewardClaimed())
            {
                // The leaderboard refresh is given 50 seconds before the ranks are read on a Timer
                // thread. Sending happens after onReceive has returned.
                Event.refreshLeaderboard();
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        // userScore holds getUserNewRank() and prevScore holds getUserRank(), so
                        // the comparisons below are on ranks: lower is better.
                        int userScore = Event.getUserNewRank();
                        int prevScore = Event.getUserRank();
                        int individualCurScore = Event.getUserGroupScore();
                        int individualTargetScore = Event.getCurrentGroupTarget();
                        String curDayType;
                        int resId;
                        String eventNotifendTxt;
                        // A rank of 0 or a group score of 0 suppresses the event notification.
                        if (userScore == 0 || individualCurScore == 0) // if rank or user score is 0, means no notif
                        {
                            Track.trackCounterNative("local", "not_sent", "", "", "event_others", textOrImage, "", "1", "");
                            return;
                        }

                        String gameName = context.getResources().getString(AppResources.string.game_name);

                        if(Event.getTreasureHuntEvent() == true)
                        {
                            // Reaching the group target takes priority over any rank message.
                            if(individualCurScore >= individualTargetScore)  // you have unlocked chest
                            {
                                curDayType = "co_op_unlock";
                                notifType = NOTIF_EVENT_CHEST_UNLOCKED;
                                resId = AppResources.string.treasure_hunt_event_notif_chest_claim;
                            }
                            else
                            {
                                if (userScore <= 5)
                                {
                                    curDayType = "co_op_podium";
                                    notifType = NOTIF_EVENT_PODIUM;
                                    resId = AppResources.string.treasure_hunt_event_notif_podium;
                                }
                                else if (prevScore <= 5)
                                {
                                    curDayType = "co_op_fall";
                                    notifType = NOTIF_EVENT_CLOSE_PODIUM;
                                    resId = AppResources.string.treasure_hunt_event_notif_near_podium;
                                }
                                else if(individualCurScore >= (0.7*individualTargetScore)) // near to unlock chest
                                {
                                    // The near-chest threshold is 70% of the target. Example: with
                                    // a target of 100, a score of 70 gives "near chest" and 69
                                    // gives "hunt".
                                    notifType = NOTIF_EVENT_CHEST_CLOSE;
                                    curDayType = "co_op_nearchest";
                                    resId = AppResources.string.treasure_hunt_event_notif_chest_close;
                                }
                                else
                                {
                                    notifType = NOTIF_EVENT_CHEST_HUNT;
                                    curDayType = "co_op_help";
                                    resId = AppResources.string.treasure_hunt_event_notif_chest_hunt;
                                }

                            }
                        }
                        else
                        {
                            // A new rank of 5 or better is podium. A previous rank of 5 or better
                            // means the user fell off the podium.
                            if (userScore <= 5){
                                notifType =  NOTIF_EVENT_PODIUM;

                                curDayType = "event_podium";
                                resId = AppResources.string.event_notif_podium;
                            }
                            else if (prevScore <= 5){
                                notifType =  NOTIF_EVENT_CLOSE_PODIUM;

                                curDayType = "event_near_podium";
                                resId = AppResources.string.event_notif_near_podium;
                            }
                            else if (userScore > prevScore)  {    // I have been superseded.
                                // A higher rank number than before means the user was overtaken.
                                notifType =  NOTIF_EVENT_OVERTAKE;

                                curDayType = "event_overtake";
                                resId = AppResources.string.event_notif_overtake;
                            }
                            else if (userScore > 10) // I am still out of reach
                            {
                                // A rank beyond 10 that was not overtaken gives "continue". Ranks
                                // 6 to 10 that held give "can overtake".
                                notifType = NOTIF_EVENT_CONTINUE;
                                curDayType = "event_default_2";
                                resId = AppResources.string.event_notif_continue;

                            }
                            else
                            {
                                notifType = NOTIF_EVENT_CAN_OVERTAKE;
                                resId = AppResources.string.event_notif_can_overtake;
                                curDayType = "event_default_1";
                            }
                        }
                        eventNotifendTxt = context.getResources().getString(resId);
                        isLapserNotif = false;
                        sendNotif(day, curDayType, type, gameName, eventNotifendTxt, eventNotifendTxt, notifType, true,0,0,0);
                        if(AlarmReceiver.this.track != null)
                        {
                            AlarmReceiver.this.track.save();
                            AlarmReceiver.this.track.syncTracking();
                        }
                        Log.i ("WordBliss", "Event Notification: event notification sent successfully");
                    }
                }, 50 * 1000); // wait for the leaderboard refresh
                return;

            }
        }

        // vip notifications
        int curState = this.game.getIsSubscriptionActive();
        // The VIP send needs both eligibility and a current player. The curDayType label becomes
        // "vip_s_" or "vip_ns_", followed by 2 once the content is viewed, otherwise the toggled
        // index.
        boolean isViewed = this.game.getIsWeeksContentViewed();
        if(isVipEligible && curPlayer){
                    String gameName = this.context.getResources().getString(AppResources.string.game_name);
                    String eventNotifendTxt = this.context.getResources().getString(AppResources.string.vip_notification_generic);
                    String curDayType = "vip_"+(curState==2?"s_":"ns_");
                    int notifIndex = this.game.getVipNotifIndexToSend();
            
                // This toggles the index the same way getVipPuzzleNotif does, so the tracked label
                // matches the image shown. Example: index 0 with a login yesterday becomes 1.
                if(this.lastLogin == lastLoginDay-1){
                  notifIndex = (notifIndex + 1) % 2;
                }
            
                    curDayType += isViewed?"2":notifIndex;
            
                    notifType =  NOTIF_VIP;
                    isLapserNotif = false;
                    sendNotif(day, curDayType, type, gameName, eventNotifendTxt, eventNotifendTxt, NOTIF_VIP, true,0,0,0);
                    Log.i ("WordBliss", "Vip Notification: sent successfully");
            
        }
    }

    /**
     * Uses a total of 30 pieces. Nothing is sent once all are collected or SingleEvent does not
     * allow the notification.
     */
    public void handleSingleEventJigsawNotification(int type, String day){
        if(SingleEvent.load(false) && SingleEvent.shouldSetJigsawNotification()){

            String gameName = context.getResources().getString(AppResources.string.game_name);
            SingleEvent.load(false);
            int piecesLeft = 30 - SingleEvent.getNumJigsawPiecesCollected();

            if(piecesLeft<=0)
                return;

            String curDayType;
            String eventNotifendTxt;
            // The countdown text is used at 10 or fewer pieces left, and a generic progress text
            // above that.
            if(piecesLeft<=10){
                eventNotifendTxt = context.getResources().getString(AppResources.string.jigsaw_event_progress1);
                eventNotifendTxt = eventNotifendTxt.replace("%NUM%",""+piecesLeft);
                // This sets the plural suffix. Example: 1 piece left gives no suffix, 4 left gives
                // "s".
                eventNotifendTxt = (piecesLeft>1)? eventNotifendTxt.replace("%X%","s"):eventNotifendTxt.replace("%X%","");
                notifType = NOTIF_JIGSAW_PROGRESS1;
                Log.i ("WordBliss", "Jigsaw Notification: Start/About Start notification sent successfully");
                curDayType = "jigsaw_notif1";
            } else {
                eventNotifendTxt = context.getResources().getString(AppResources.string.jigsaw_event_progress2);
                notifType = NOTIF_JIGSAW_PROGRESS2;
                Log.i ("WordBliss", "Jigsaw Notification: Start/About Start notification sent successfully");
                curDayType = "jigsaw_notif2";

            }
            isLapserNotif = false;
            sendNotif(day, curDayType, type, gameName, eventNotifendTxt, eventNotifendTxt, notifType, true,0,0,0);
        }

    }

    /**
     * Lapsed players more than 8 days after install get no quest alarm. Within the first 8 days
     * lapsed players still get the quest notification.
     */
    public void handleDailyQuestNotif(int type, String day, boolean curPlayer){
        Log.i("WordBliss", "Handling Daily Quest Notification:" + type);
        long currentTimestamp = Util.getCurrentTimestamp();
        if (((currentTimestamp - this.game.getGameInstallTimeStamp()) > 8 *	 24 * 3600)&& !curPlayer) {
            Track.trackCounterNative("local", "not_sent", day, "dq_alarm_lapser", "" + type, "", "", "0", "");
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        String currentDate= sdf.format(cal.getTime());
        String previousDate = this.context.getSharedPreferences("spellingBeePrefs", Context.MODE_PRIVATE).getString("date_sent","0");

        int resId = AppResources.string.game_name;
        String gamename = this.context.getResources().getString(resId);

        resId = AppResources.string.daily_quest_expire;
        String subtext = this.context.getResources().getString(resId);
        String status = subtext;
        String curDayType = "daily_quest_notif";
        notifType = NOTIF_DAILY_QUEST;
        long spellingTimeDiff = Util.getCurrentTimestamp() - this.game.getSpellingBeePuzzleToPlay();
        // Unlike the daily path, the spelling bee here is armed only for 24 hours (86400 s) and
        // only for current players.
        boolean spellingBeeArmed = (spellingTimeDiff<86400) && (spellingTimeDiff>=0);

        // The spelling bee skips the quest unlock check. Otherwise nothing is sent until the daily
        // quest has unlocked.
        if(this.game.getShouldShowDailyBSpellingBeeNotif() && spellingBeeArmed && (previousDate != null && !previousDate.equals(currentDate)) && checkIfNotificationChannelIsEnabled(Constants.NOTIFICATION_CHANNEL_3, day, "daily_puzzle") && curPlayer)
        {
            subtext = this.context.getResources().getString(AppResources.string.spelling_bee_generic);
            notifType = NOTIF_SPELLING_BEE;
            curDayType = "daily_puzzle";
            status = subtext;
        }
        else if(currentTimestamp<this.quests.getDailyQuestUnlockTime()){
            return;
        }

        // sending notification
        isLapserNotif = false;
        sendNotif(day, curDayType, type, gamename, status, subtext, notifType, true,0,0,0);
    }

    /**
     * Each alarm builds a fresh receiver, so every instance field is set again here. The static
     * fields carry over between alarms in the same process.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("WordBliss", "Alarm receiver triggered");
        try {
            this.isCrashlyticsInitSuccessful = true;
        } catch (Exception e) {
            Log.i("WordBliss", "Alarm log: Exception while trying to init Crashlytics Fabric: " + e.getMessage());
        }
        boolean init = false;
        try
        {
            // Local storage must be open before the game singletons are loaded. If it fails, the
            // method returns without scheduling the exit timer.
            Cocos2dxLocalStorage.setContext(context);
            init = Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        }
        catch(Exception e)
        {
            logCrashlyticsException(e);
            Log.i("WordBliss", "Alarm log: Cocos local storage init failed due to exception: " + e.getMessage());
            return;
        }

        Log.i("WordBliss", "Cocos local storage init:"+init);

        // The context is stored before the singletons are created, because the notification
        // builders and prefs read it.
        this.context = context;

        // A failure here is tracked but does not stop the alarm. Any singleton left null will fail
        // later in the handlers.
        try
        {
            User.setContext(context);
            Game.setContext(context);
            Controller.setContext(context);
            Quests.setContext(context);
            Flags.setContext(context);
            Track.setContext(context);
            Util.setContext(context);

            Friends.setContext(context);
            NotifsLog.setContext(context);

            this.game = Game.get();
            this.flags = Flags.get();
            this.track = Track.get();
            this.notifsLog = NotifsLog.get();
            this.quests = Quests.get();

            Friends.get();
            Analytics.init(this.context);
            
        }
        catch(Exception e)
        {
            logCrashlyticsException(e);
            Log.i("WordBliss", "Exception when attempting to init in alarm");
            Track.trackCounterNative("local","error","","alarm_init","","","","1","");
        }

        // Channels are created and the manager stored on every alarm, before any handler runs.
        // Re-creating an existing channel keeps the user's importance setting.
        createNotificationChannel();

        Track.trackCounterNative("local","alarm_received","","","","","","1","");

        // An alarm with no extras is tracked as "bundle_missing", and the process is still
        // scheduled to exit.
        Bundle b = intent.getExtras();
        if (b == null)
        {
            Log.i("WordBliss", "Alarm triggered without bundle.");
            Track.trackCounterNative("local","not_sent","","bundle_missing","","","","1","");

            Analytics.alarmErrorEvent("");
            exitApp();
            return;
        }

        try
        {
            // "info" must be JSON with an integer "type". Anything else is tracked as
            // "missing_type", and pending tracking is flushed before exit.
            String data = b.getString("info");
            JSONObject params = new JSONObject(data);
            this.type = params.getInt("type");
        }
        catch (Exception e)
        {
            logCrashlyticsException(e);
            Log.i("WordBliss", "Type param missing from bundled info in AlarmReceiver");
            Track.trackCounterNative("local","not_sent","","missing_type","","","","1","");
            if(this.track != null)
            {
                this.track.save();
                this.track.syncTracking();
            }
            Analytics.alarmErrorEvent("");
            exitApp();
            return;
        }

        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        this.lastLogin = this.game.getLastLogin();
        
        int days = this.game.getConsecutiveLogins();
        int lastLoginDay = Util.getDayOfYear();
        int pzcompleted = this.game.getPuzCompleted();
        int totalPuzzles = this.game.getTotalPuzzles();
        long last = this.flags.getLastDailyNotif();
        boolean curPlayer = (this.lastLogin == 0 || this.lastLogin == lastLoginDay || this.lastLogin == (lastLoginDay-1))? true: false ;
        int lapsedDays = lastLoginDay - this.lastLogin -1;
        
        if (this.lastLogin == lastLoginDay-1) {
          days++;
        }
        

        // Test mode is reset on every alarm and turned on only while testDays is not -1. It then
        // replaces the streak or lapse with testDays.
        inTestMode = false;
        if(AlarmReceiver.testDays != -1) {
            inTestMode = true;
            curPlayer = AlarmReceiver.testCurPlayer;
            days = AlarmReceiver.testDays;
            lapsedDays = days;
        }
        String day="";
        
        if(curPlayer)
          day = "C"+days;
        else
          day = "L"+lapsedDays;

        // Alarms run only from 07:00 to 22:59 local time, unless in test mode.
        boolean blockCondition = ((hour < 23 && hour >= 7) || inTestMode);

        if(blockCondition)
        {
            // Once every puzzle is completed, outside test mode no handler runs for any alarm
            // type.
            if(pzcompleted < totalPuzzles || inTestMode)
            {
                Track.trackCounterNative("local","trigger_notif","","","","","","1","");
                Analytics.alarmEvent(this.type+"");
                // These values are alarm types from "info", not NOTIF_* codes. Every unlisted type
                // goes to the daily handler.
                switch(this.type){
                    // Type 2 reaches handleDailyNotif with type 2, which equals NOTIF_DAILY_BONUS
                    // in its comparisons.
                    case 2:
                        this.handleLateEveningNotification(this.type,day, curPlayer, lastLoginDay);
                        break;
                    case 5:
                        this.handleDailyQuestNotif(this.type, day, curPlayer);
                        break;
                    case 11:
                        this.handleEarlyEveningNotification(this.type,day, curPlayer, lastLoginDay);
                        break;
                    case 12:
                        this.handleSingleEventJigsawNotification(this.type,day);
                        break;
                    default:
                        this.handleDailyNotif(this.type);
                        break;
                }

                if(this.track != null)
                {
                    this.track.save();
                    this.track.syncTracking();
                }

                exitApp();
                return;
            }
        }
        else{
          Track.trackCounterNative("local","not_sent",day,"early_or_late",""+this.type,""+last,"","0","");
          Analytics.notifNotSentEventFor(day,this.type+"","early_or_late");
        }
    }
}
