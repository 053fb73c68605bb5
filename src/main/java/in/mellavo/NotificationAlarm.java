/*
 * Schedules the game's local notification alarms with AlarmManager, each as a broadcast to
 * AlarmReceiver whose PendingIntent request code equals the notification type.
 * setUpNotificationsAlarm drives the flow: it resolves the context, caches the Game data, loads
 * SingleEvent, cancels types 1 to 24, then sets daily repeating slot alarms and one-shot timestamp
 * alarms gated by the eligibility checks. All state is static and shared: the context, one reused
 * Bundle, the cached Game object, and two strings that collect the set types until a call with
 * addSpecialTracking true sends them as one counter. setupManualAlarm schedules a single alarm two
 * seconds ahead and hands test values to AlarmReceiver.
 */
package in.mellavo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import in.WordSearch.WordBliss.SingleEvent;
import in.mellavo.common.Analytics;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class NotificationAlarm {
    /**
     * Joins notification types in the aggregated tracking strings, so types 1, 11, 2 and 24 are
     * reported as "1_11_2_24".
     */
    private static String seperatingDelimeter = "_";
    /**
     * Collects slot alarm types across calls to setSlotNotifAlarm; it is sent and reset only by a
     * call with addSpecialTracking true.
     */
    private static String aggregatedSlotTracking = "";
    /**
     * Same accumulation for setTimestampNotifAlarm, but only alarms that were actually set,
     * meaning their time was in the future, are appended.
     */
    private static String aggregatedTimeStampTracking = "";
    /**
     * Filled lazily from Cocos2dxActivity.getContext(); the eligibility checks and
     * cancelOlderPendingIntents use it without checking for null, so a setter or
     * setUpNotificationsAlarm must run first.
     */
    private static Context context = null;
    /**
     * One Bundle shared by every intent built here; each use overwrites its "info" entry before
     * the values are copied into the intent's extras.
     */
    private static Bundle bundleObj = null;
    /**
     * Cached Game data read by the eligibility checks; it stays null until checkAndSetGameObj
     * succeeds.
     */
    public static Game notifDataObj = null;

    private static void cancelOlderPendingIntents(int oldestAlarm, int newestAlarm) {
        // Each type is cancelled by rebuilding a PendingIntent with the same action, class and
        // request code as the setters use, because PendingIntent matching ignores extras.
        Log.d("WordBliss", "NOTIFOPTS: cancelling older pending alarms in range " + oldestAlarm + ":" + newestAlarm);
        try {
            for (int i = oldestAlarm; i <= newestAlarm; i++) {
                Intent intent = new Intent(Constants.ALARM_RECEIVER);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClass(context, AlarmReceiver.class);
                // setFlags replaces rather than adds, so the intent carries only this value; it
                // matches the setters, which do the same.
                intent.setFlags(0x00000020);
                JSONObject infoObj = new JSONObject();
                try {
                    infoObj.put("type", i);
                } catch (Exception e) {
                    Analytics.logException(e);
                }
                Bundle bundle = getBundle();
                bundle.putString("info", infoObj.toString());
                intent.putExtras(bundle);
                // Request code i is the notification type, so each type gets its own PendingIntent
                // slot and a cancel touches only that type.
                PendingIntent sender = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(sender);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Gives Game a context only if it has none, then caches Game.get(); on an exception the
     * previous notifDataObj is kept and the error is only logged.
     */
    public static void checkAndSetGameObj() {
        try {
            if (!Game.isContextSet()) {
                Game.setContext(context);
            }
            notifDataObj = Game.get();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return;
    }   

    /**
     * Failures are logged and swallowed, so setUpNotificationsAlarm goes on scheduling even when
     * SingleEvent data did not load.
     */
    public static void checkAndSetSingleEventLoad() {
        try {
            SingleEvent.load(true);
        } catch (Exception e) {
            Analytics.logException(e);
        }
            
        return;
    } 

    public static Bundle getBundle() {
        if (null == bundleObj) {
            bundleObj = new Bundle();
        }
        return bundleObj;
    }

    public static Game getNotifDataObj() {
        return notifDataObj;
    }

    /**
     * Like every eligibility check here, a missing Game object counts as ineligible and records an
     * "alarm_set_failed" counter tagged "notif_data_not_loaded" with the type.
     */
    public static boolean isEligibleForD0NotifOptsNotifAlarm(int notificationType) {
        boolean isEligible = false;
        Game game = getNotifDataObj();
        if(null == game) {
            in.mellavo.common.Track.trackCounter("local", "alarm_set_failed", "", "", "" + notificationType, "notif_data_not_loaded", "", "", "");
            return false;
        }

        SharedPreferences sp = context.getSharedPreferences("d0NotifOpts", Context.MODE_PRIVATE);
        // A missing preference reads as 0, so a user with no stored count is eligible while the
        // experiment is valid.
        int notifsSentToToday = sp.getInt("notifsSent", 0);

        if (Game.isValidD0NotifOptsExperiment() && (notifsSentToToday == 0)) {
            isEligible = true;
        }

        return isEligible;        
    }

    public static boolean isEligibleForJigsawNotifAlarm(int notificationType) {
        boolean isEligible = false;
        Game game = getNotifDataObj();

        if(null == game) {
            in.mellavo.common.Track.trackCounter("local", "alarm_set_failed", "", "", "" + notificationType, "notif_data_not_loaded", "", "", "");
            return false;
        }

        // load(false) must succeed before the jigsaw condition is consulted; the && keeps
        // shouldSetJigsawNotification from running after a failed load.
        if (SingleEvent.load(false) && SingleEvent.shouldSetJigsawNotification()) {
            isEligible = true;
        }

        return isEligible;
    }

    public static boolean isEligibleForQuotesNotifAlarm(int notificationType) {
        boolean isEligible = false;
        Game game = getNotifDataObj();

        if(null == game) {
            in.mellavo.common.Track.trackCounter("local", "alarm_set_failed", "", "", "" + notificationType, "notif_data_not_loaded", "", "", "");
            return false;
        }

        if (SingleEvent.load(false) && SingleEvent.shouldSetQuotesNotification()) {
            isEligible = true;
        }

        return isEligible;
    }

    public static boolean isEligibleForSettingEarlyEveningAlarm(int notificationType) {
        boolean isEligible = false;
        Game game = getNotifDataObj();

        if(null == game){
            in.mellavo.common.Track.trackCounter("local", "alarm_set_failed", "", "", "" + notificationType, "notif_data_not_loaded", "", "", "");
            return false;
        }
        boolean isEligibleForVIPNotif = game.isEligibleForVipNotification();
        int piggyFullNotification = game.getUserEligibilityForFullPiggyNotif();
        int piggyStoreNotification = game.getUserEligibilityForPiggyStoreNotif();
        boolean showLetterHuntNotif = game.shouldShowLetterHuntNotif();
        boolean showCosmeticsNotif = game.shouldShowCosmeticsNotif();

        // Any one condition is enough; Event.isUserPutInLeaderboard runs only when Event.load()
        // returns true.
        if ((Event.load() && Event.isUserPutInLeaderboard()) || isEligibleForVIPNotif || piggyStoreNotification == 1 || piggyFullNotification == 1 || showLetterHuntNotif || showCosmeticsNotif) {
            isEligible = true;
        }

        return isEligible;
    }

    public static boolean isEligibleForSettingPiggyResetNotifAlarm(int notificationType) {
        boolean isEligible = false;
        Game game = getNotifDataObj();
        
        if(null == game){
            in.mellavo.common.Track.trackCounter("local", "alarm_set_failed", "", "", "" + notificationType, "notif_data_not_loaded", "", "", "");
            return false;
        }

        // Only the value 1 counts as eligible; any other return value leaves the alarm unset.
        if (game.getUserEligibilityForPiggyResetNotif() == 1) {
            isEligible = true;
        }

        return isEligible;
    }

    public static boolean setSlotNotifAlarm(int type, int hour, int minute, boolean addSpecialTracking) {
        // The context is resolved here as well, so this method can be called directly, for example
        // from setupManualAlarm, without setUpNotificationsAlarm.
        if (null == context) context = Cocos2dxActivity.getContext();
        PendingIntent sender;
        {
            Intent intent = new Intent(Constants.ALARM_RECEIVER);
            intent.setClass(context, AlarmReceiver.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setFlags(0x00000020);
            JSONObject infoObj = new JSONObject();
            try {
                infoObj.put("type", type);
            } catch (Exception e) {
                Analytics.logException(e);
            }
            Bundle bundle = getBundle();
            bundle.putString("info", infoObj.toString());
            intent.putExtras(bundle);
            sender = PendingIntent.getBroadcast(context, type, intent, PendingIntent.FLAG_IMMUTABLE);
        }

        Calendar calendar = Calendar.getInstance();
        String todayOrTomorrow = "current_day";

        int currHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currMin = calendar.get(Calendar.MINUTE);
        // The slot moves to tomorrow once the current time reaches hour:minute; with hour 13 and
        // minute 30, 13:30 and 14:05 both go to tomorrow, while 13:20 stays today.
        boolean firesTomorrow = (((currHour == hour) && (currMin >= minute)) || (currHour > hour));
        Log.i("WordBliss","next alarm minutes:: " + minute);
        if (firesTomorrow) {
            calendar.add(Calendar.DATE, 1);
            todayOrTomorrow = "next_day";
        }

        // For the afternoon hours passed in (13 to 19), HOUR of hour-12 together with PM agrees
        // with HOUR_OF_DAY, so the calendar resolves to the same time.
        calendar.set(Calendar.HOUR, hour - 12);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.PM);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The previous alarm for this type is cancelled before a new daily repeating one is set,
        // so repeated setup leaves one alarm per type.
        alarmManager.cancel(sender);
        // A wakeup alarm is used only while the asleep-options experiment is valid; otherwise the
        // alarm waits until the device is awake.
        alarmManager.setInexactRepeating((Game.isValidNotifAsleepOptsExperiment()) ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC,
                calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);

        //Final tracking code and add-on
        aggregatedSlotTracking += Integer.toString(type);
        if (!addSpecialTracking) {
            aggregatedSlotTracking += seperatingDelimeter;
        } else {
            // The reported day label comes only from this last call; in setUpNotificationsAlarm
            // that is type 24 at 19:00.
            in.mellavo.common.Track.trackCounter("local", "alarm_set", "", "", aggregatedSlotTracking, todayOrTomorrow, "", "", "");
            aggregatedSlotTracking = "";
        }

        Log.i("WordBliss", "NOTIFOPTS: Setting up Slot alarm in Android: " + type + "-" + calendar.getTime());

        // Always returns true; scheduling errors are not caught here.
        return true;
    }

    public static boolean setTimestampNotifAlarm(int type, long timeStampMs, int minuteBeforeNotif, boolean addSpecialTracking) {
        if (null == context) context = Cocos2dxActivity.getContext();
        PendingIntent sender;
        {
            Intent intent = new Intent(Constants.ALARM_RECEIVER);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setClass(context, AlarmReceiver.class);
            intent.setFlags(0x00000020);
            JSONObject infoObj = new JSONObject();
            try {
                infoObj.put("type", type);
            } catch (Exception e) {
                Analytics.logException(e);
            }
            Bundle bundle = getBundle();
            bundle.putString("info", infoObj.toString());
            intent.putExtras(bundle);
            sender = PendingIntent.getBroadcast(context, type, intent, PendingIntent.FLAG_IMMUTABLE);
        }

        Calendar calendarNow = Calendar.getInstance();
        Calendar notifCal = Calendar.getInstance();
        // The minute offset is converted to milliseconds with int arithmetic before it is
        // subtracted; every caller here passes 0.
        notifCal.setTimeInMillis(timeStampMs - minuteBeforeNotif*60*1000);

        //Allowed only if future calendar
        if(notifCal.compareTo(calendarNow) > 0) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            alarmManager.cancel(sender);
            // Unlike slot alarms this fires once, at notifCal.
            alarmManager.set((Game.isValidNotifAsleepOptsExperiment()) ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, notifCal.getTimeInMillis(), sender);

            //Final tracking code and add-on
            aggregatedTimeStampTracking += Integer.toString(type);
            if(!addSpecialTracking) {
                aggregatedTimeStampTracking += seperatingDelimeter;
            } else {
                in.mellavo.common.Track.trackCounter("local", "alarm_set", "", "", aggregatedTimeStampTracking, "current_day", "", "", "");
                aggregatedTimeStampTracking = "";
            }

            Log.i("WordBliss", "NOTIFOPTS: Setting up Contextual alarm in Android: " + type + notifCal.getTime());
            return true;
        } else {
            return false;
        }        
    }

    public static void setUpNotificationsAlarm() {
        try {
            // getContext() is used only when no context is cached; if it throws, one
            // "alarm_set_failed" counter is recorded and setup stops.
            if(null == context) {
                context = Cocos2dxActivity.getContext();
            }
        } catch (Exception e1) {
            try {
                in.mellavo.common.Track.trackCounter("local", "alarm_set_failed", "", "", "", "no_context", "", "", "");
                Analytics.logException(e1);
                return ;
            } catch (Exception e2) {
                in.mellavo.common.Track.trackCounter("local", "alarm_set_failed", "", "", "", "exception2", "", "", "");
                Analytics.logException(e2);
                return ;
            }
        }            
        try {

            if (null == context) {
                return;
            }

            // Order matters: the eligibility checks below read notifDataObj and SingleEvent data,
            // so both are loaded before any alarm is set.
            checkAndSetGameObj();
            checkAndSetSingleEventLoad();
            // Clears every type from 1 to 24 first, so alarms that are no longer eligible do not
            // keep firing.
            cancelOlderPendingIntents(1, 24);

            // If the Game object could not be loaded this call throws, and the outer catch records
            // "exception2" and stops all scheduling.
            int notificationMin = notifDataObj.getNotificationMinute();

            setSlotNotifAlarm(1, 13, notificationMin, false);
            if(isEligibleForSettingEarlyEveningAlarm(11) || notifDataObj.isValidNotifExperiment()) {
                setSlotNotifAlarm(11, 16, notificationMin, false);
            }

            setSlotNotifAlarm(2, 18, notificationMin, false);
            // Type 24 is the last slot, so it passes true to send the collected slot types as one
            // counter.
            setSlotNotifAlarm(24, 19, notificationMin, true);


            
            if (isEligibleForSettingPiggyResetNotifAlarm(16)) {
                // The reset timestamp is in seconds; type 16 fires 24 hours before it and type 17
                // 30 minutes before it, each only if that time is still in the future.
                long piggyReset = getNotifDataObj().getPiggyResetTimestamp() * 1000L;
                setTimestampNotifAlarm(16, piggyReset - 24 * 60 * 60 * 1000L, 0, false);
                setTimestampNotifAlarm(17, piggyReset - 30 * 60 * 1000L, 0, false);
            }

            if (isEligibleForJigsawNotifAlarm(12)) {
                // Add the notification minute to the event end, then subtract the end diff
                long jigsawTimestamp = SingleEvent.getJigsawEventEndTime() + notificationMin*60 - SingleEvent.getJigsawNotifEndDiffHoursVal() * 3600L;
                jigsawTimestamp = jigsawTimestamp * 1000L;
                setTimestampNotifAlarm(12, jigsawTimestamp, 0, false);
            }

            if (isEligibleForQuotesNotifAlarm(13)) {
                long quotesTimestamp = SingleEvent.getQuotesEventEndTime() + notificationMin*60 - SingleEvent.getQuotesNotificationEndDiffHoursVal() * 3600L;
                quotesTimestamp = quotesTimestamp * 1000L;
                setTimestampNotifAlarm(13, quotesTimestamp, 0, false);
            }

            if(isEligibleForD0NotifOptsNotifAlarm(18)) {
                // Type 18 is set to fire one hour from now.
                long next60Min = Util.getCurrentTimestampMs() + 60 * 60 * 1000L;
                setTimestampNotifAlarm(18, next60Min, 0, false);
            }
        
        } catch (Exception e) {
            in.mellavo.common.Track.trackCounter("local", "alarm_set_failed", "", "", "", "exception2", "", "", "");
            Analytics.logException(e);
            return;
        }    
    }

    // Notification type is derived from the fourth character of the product code
    public static void setupManualAlarm(int testDays, boolean testCurPlayer, String productCode) {
        Log.i("WordBliss", "Setting up manual alarm: Days = " + testDays + " CurPlayer = " + testCurPlayer);
        int pushType = 1;
        // A non-null code needs at least four characters or charAt throws; null, 'A' or any
        // unmatched character gives type 1, 'E' gives 11 and 'l' gives 2.
        if(productCode == null || productCode.charAt(3) == 'A') {
            pushType = 1;
        } else if(productCode.charAt(3) == 'E') {
            pushType = 11;
        } else if(productCode.charAt(3) == 'l') {
            pushType = 2;
        }
        Calendar calendarNow = Calendar.getInstance();
        // The alarm fires two seconds from now and passes true, so any timestamp types still
        // collected are sent together with this one.
        setTimestampNotifAlarm(pushType, calendarNow.getTimeInMillis()+2000, 0, true);
        // The test values are stored after the alarm is scheduled, before it fires about two
        // seconds later.
        AlarmReceiver.testCurPlayer = testCurPlayer;
        AlarmReceiver.testDays = testDays;
    }
}
