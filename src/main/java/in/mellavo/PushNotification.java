/*
 * Receives Firebase data messages for team features, routes them by their notif_type field, and
 * either hands them to the running game's JavaScript layer or stores them for later, in some cases
 * posting a system notification. handlePushNotifications is the single entry point. It needs
 * setContext to have been called first, builds a user-type tag from login history, dispatches to a
 * per-type handler that splits the message field on slashes, and then saves and syncs tracking.
 * Each handler checks isAppActive, which depends on setAppLive and setAppPaused: in the foreground
 * it fires a JS callback and returns, otherwise it writes flags into the
 * push_notification_data_pref store. Chat and gift-help messages are throttled in
 * updateInfoRelatedToNotifs before posting, gift-receive messages are posted directly, and the
 * public getters read the stored flags once and clear them.
 */
package in.mellavo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import in.WordSearch.WordBliss.AppResources;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSRuntime;
import in.mellavo.common.Track;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

public class PushNotification{

    /**
     * Values of the notif_type data field that handlePushNotifications switches on;
     * CHAT_AND_HELP_PUSH_NOTIF has no case in that switch and only tags notifications posted by
     * updateInfoRelatedToNotifs.
     */
    private static final String GIFT_HELP_PUSH_NOTIF = "gift_help_notif";
    private static final String GIFT_RECEIVE_PUSH_NOTIF = "gift_receive_notif";
    private static final String CHAT_PUSH_NOTIF = "chat_push_notif";
    private static final String CHAT_AND_HELP_PUSH_NOTIF = "chat_and_help_notif";

    private static final String TEAM_JOIN_REQUEST_PUSH_NOTIF = "team_join_request_notif";
    private static final String TEAM_JOIN_REQUEST_ACCEPT_PUSH_NOTIF = "team_join_request_accept_notif";
    /**
     * All three category constants hold the same value and are compared with the first
     * slash-separated segment of the message field; only that category triggers the foreground
     * callback or the team notification text.
     */
    private static final String teamJoinRequestCategory = "team";

    private static final String teamGiftCategory = "team";

    private static final String teamChatCategory = "team";
    
    /**
     * Prefixes joined with a category to form boolean keys in push_notification_data_pref, e.g.
     * CHAT_FLAG_KEY plus "team" gives "chat_team", which getSharedPrefKeyFlag can then read.
     */
    public static String GIFT_FLAG_KEY = "gift_";
    public static String HELP_FLAG_KEY = "help_";
    public static String CHAT_FLAG_KEY = "chat_";
    public static String JOIN_REQUEST_FLAG_KEY = "joinRequest_";
    /**
     * CHAT_HELP_FLAG_KEY names the running message counter in push_notification_data_pref, while
     * CHAT_HELP_DAILY_LIMIT and CHAT_HELP_NOTIF_TIMESTAMP name the posted-notification count and
     * the last post time in push_notif_limit_pref.
     */
    public static String CHAT_HELP_FLAG_KEY = "chat_help_limit";
    public static String CHAT_HELP_DAILY_LIMIT = "chat_help_daily_limit";
    public static String CHAT_HELP_NOTIF_TIMESTAMP = "chat_help_notif_timestamp";
    /**
     * The accepted team id and its flag are stored under these prefixes plus the join-request
     * category and cleared by getSharedPrefDataJoinReqAcceptedTeamId.
     */
    public static String JOIN_ACCEPT_TEAM_ID_FLAG_KEY = "joinAcceptedTeamId_";
    public static String JOIN_REQUEST_ACCEPT_FLAG_KEY = "joinRequestAccept_";

    /**
     * Assigned from the manager passed to handlePushNotifications before any handler runs, so
     * sendPushNotification can post through it.
     */
    private static NotificationManager notificationManager;
    /**
     * Every preference read and resource lookup goes through this; the public entry points return
     * early while it is null, but the private helpers dereference it directly.
     */
    private static Context context;
    /**
     * Both flags feed isAppActive and are changed only through setAppPaused and setAppLive.
     */
    private static boolean appPaused = false;
    private static boolean appLive = false;
    /**
     * Reports the limit as reached only when the stored date_sent equals today's dd/MM/yyyy string
     * and times_sent is at least daily_limit; a date from any other day counts as a fresh day and
     * gives false. Example: date_sent today with times_sent 1 gives true.
     */
    private static boolean checkIfDailySendLimitReached() {
        SharedPreferences preferences = context.getSharedPreferences("push_notif_limit_pref", Context.MODE_PRIVATE);
        int count = preferences.getInt("times_sent", -1);
        String day = preferences.getString("date_sent", "01/01/2000");
        int daily_limit = 1;
        String today = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        if(day != null && day.equals(today)) {
            if(count < daily_limit) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
    /**
     * Uses the same keys as checkIfDailySendLimitReached: a stored date other than today restarts
     * the count at zero before adding one, so the first call of a day writes 1 together with
     * today's date, and the -1 default never gets stored.
     */
    private static void incDailySentCount() {
        SharedPreferences preferences = context.getSharedPreferences("push_notif_limit_pref", Context.MODE_PRIVATE);
        int count = preferences.getInt("times_sent", -1);
        String day = preferences.getString("date_sent", "01/01/2000");
        String today = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        if(day != null && !day.equals(today)) {
            count = 0;
        }
        count += 1;
        day = today;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("times_sent", count);
        editor.putString("date_sent", day);
        editor.apply();
    }

    private static Notification buildTextNotification(PendingIntent intent, String text, String title) {
        // Uses the app's notification channel. Auto-cancel removes the notification when it is
        // tapped, and only-alert-once keeps a replacement under the same id silent while the
        // earlier one is still shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setSmallIcon(GameSpecific.getPushNotifIcon())
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        return builder.build();
    }

    private static Notification getNotification(PendingIntent intent, String text, String title, String notifType) {
        Notification notification = null;
        // Only the two types that sendPushNotification adds extras for produce a notification; any
        // other type returns null, which makes the caller skip both posting and tracking.
        if(notifType.equals(GIFT_RECEIVE_PUSH_NOTIF) ||
         notifType.equals(CHAT_AND_HELP_PUSH_NOTIF)) {
            notification = buildTextNotification(intent, text, title);
        } else {
            Log.i("WordBliss", "Case of no matches: " + notifType);
            return null;
        }
        return notification;
    }

    private static void handleChatPushNotification(RemoteMessage message, String title, String day) {
        Map<String, String> data = message.getData();
        Log.i("WordBliss", "Teams: Push Notifs: handleChatPushNotification received " + data.toString());
        String senderId = data.get("sender");
        String m = data.get("message");
        if(m == null) return;
        // Only the first segment is used. A message made only of slashes splits into an empty
        // array and returns at the length check; an empty message gives one empty segment and
        // returns at the category check.
        String[] chat_data = m.split("/");
        if(chat_data.length < 1) return;
        String category = chat_data[0];
        String flag_category = CHAT_FLAG_KEY + category;
        String text = "";
        if(category.equals("")) return;
        // For the team category in the foreground the JS layer is told directly and nothing is
        // counted; a category other than team still goes through throttling, with empty text.
        if(category.equals(teamChatCategory)) {
            if(isAppActive()) {
                Util.sendJSCallBack("teamsObj.handleChatPushMessage", "");
                return;
            }
            text = context.getResources().getString(AppResources.string.team_chat_help_text);
        }
        updateInfoRelatedToNotifs(flag_category, title, text, day);
    }
    /**
     * The stored flag key is fixed to the team category, so it is set for any non-empty category
     * while the app is not in the foreground, including categories other than team.
     */
    private static void handleTeamJoinRequestPushNotification(RemoteMessage message) {
        try {
            Map<String, String> data = message.getData();
            Log.i("WordBliss", "Teams: Push Notifs: handleTeamJoinRequestPushNotification received " + data.toString());
            String senderId = data.get("sender");
            String m = data.get("message");
            if(m == null) return;
            String[] join_data = m.split("/");
            // No length check comes before this index; a message made only of slashes throws here,
            // and the catch block reports it to Analytics.
            String category = join_data[0];
            Log.i("WordBliss", "Teams: Push Notifs: handleTeamJoinRequestPushNotification data " + join_data[0]);
            String flag_category = JOIN_REQUEST_FLAG_KEY + teamJoinRequestCategory;
            if(category.equals("")) return;
            Log.i("WordBliss", "Teams: Push Notifs: handleTeamJoinRequestPushNotification isAppActive " + isAppActive());
            if(category.equals(teamJoinRequestCategory) && isAppActive()) {
                Util.sendJSCallBack("teamsObj.handleTeamJoinRequestPushNotif", "");
                return;
            }
            SharedPreferences pref = context.getSharedPreferences("push_notification_data_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(flag_category, true);
            editor.apply();
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Expects category/accepted/teamId, with at least three segments and non-empty category and
     * team id.
     */
    private static void handleTeamJoinRequestAcceptPushNotification(RemoteMessage message) {
        try {
            Map<String, String> data = message.getData();
            Log.i("WordBliss", "Teams: Push Notifs: handleTeamJoinRequestAcceptPushNotification received " + data.toString());
            String senderId = data.get("sender");
            String m = data.get("message");
            if(m == null) return;
            String[] join_data = m.split("/");
            if(join_data.length < 3) return;
            String category = join_data[0];
            String teamIdFromMsg = join_data[2];
            String flag_category = JOIN_REQUEST_ACCEPT_FLAG_KEY + teamJoinRequestCategory;
            String team_id_flag_category = JOIN_ACCEPT_TEAM_ID_FLAG_KEY + teamJoinRequestCategory;
            if(category.equals("") || teamIdFromMsg.equals("")) return;
            if(category.equals(teamJoinRequestCategory) && isAppActive()) {
                // Both values are sent as strings; e.g. "team/true/42" yields
                // {"isRequestAccepted":"true","teamId":"42"}.
                JSONObject data_obj = new JSONObject();
                try {
                    data_obj.put("isRequestAccepted", join_data[1]);
                    data_obj.put("teamId", join_data[2]);
                } catch (Exception e) {
                    Log.i("WordBliss", "handleTeamJoinRequestAcceptPushNotification: exception " + e.toString());
                }

                Util.sendJSCallBack("teamsObj.handleTeamJoinRequestAcceptPushNotif", data_obj.toString());
                return;
            }
            // In the background the accepted segment is not kept: the flag is written as true
            // along with the team id, both read later by getSharedPrefDataJoinReqAcceptedTeamId.
            SharedPreferences pref = context.getSharedPreferences("push_notification_data_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(flag_category, true);
            editor.putString(team_id_flag_category, join_data[2]);
            editor.apply();
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Expects category/userId with both segments non-empty; the flag key is the help prefix plus
     * the category, and the team category reuses the chat help text.
     */
    private static void handleGiftHelpPushNotification(RemoteMessage message, String title, String day) {
        try {
            Map<String, String> data = message.getData();
            Log.i("WordBliss", "Teams: Push Notifs: handleGiftHelpPushNotification received " + data.toString());
            String senderId = data.get("sender");
            String m = data.get("message");
            if(m == null) return;
            String[] giftHelp_data = m.split("/");
            if(giftHelp_data.length < 2) return;
            String category = giftHelp_data[0], userId = giftHelp_data[1];
            String flag_category = HELP_FLAG_KEY + category;
            String text = "";
            if(category.equals("") || userId.equals("")) return;
            if(category.equals(teamGiftCategory)) {
                if(isAppActive()) {
                    Util.sendJSCallBack("teamsObj.handleGiftHelpInGameToaster", "");
                    return;
                }
                text = context.getResources().getString(AppResources.string.team_chat_help_text);
            }
            // Runs inside the try block, so a malformed runtime limit raised here is caught and
            // logged to Analytics, unlike the same call from handleChatPushNotification.
            updateInfoRelatedToNotifs(flag_category, title, text, day);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Every call sets the category flag and adds one to a counter shared by chat and help messages
     * of every category. A notification is posted only when that counter has reached limit, fewer
     * than notificationsLimit have been posted since the daily count was last reset, and the
     * cooldown has passed.
     */
    private static void updateInfoRelatedToNotifs(String flag_category, String title, String text, String day) {
        // The runtime value is read as notificationsLimit:limit; e.g. "1:6" allows one posted
        // notification and needs six messages. Without the value the defaults 1 and 6 apply, and a
        // value lacking a colon or holding non-numeric parts throws.
        String limitStr = PSRuntime.getRawRuntimeString("tnr");
        int limit = 6, notificationsLimit = 1;
        if(limitStr != null) {
            String[] splitStr = limitStr.split(":");
            limit = Integer.parseInt(splitStr[1]);
            notificationsLimit = Integer.parseInt(splitStr[0]);
        }  else {
            Log.i("WordBliss", "Teams: Push Notifs: not able to read runtime properly");
        }

        SharedPreferences pref = context.getSharedPreferences("push_notification_data_pref", Context.MODE_PRIVATE);
        SharedPreferences notificationLimitPref = context.getSharedPreferences("push_notif_limit_pref", Context.MODE_PRIVATE);

        int notificationsSentCount = notificationLimitPref.getInt(CHAT_HELP_DAILY_LIMIT, 0);
        int valueForLimit =  pref.getInt(CHAT_HELP_FLAG_KEY, 0 ) + 1;
        pref.edit().putBoolean(flag_category, true).apply();
        // A missing timestamp defaults to 0, so the cooldown does not hold back the first
        // notification.
        long cooldownTimestamp = notificationLimitPref.getLong(CHAT_HELP_NOTIF_TIMESTAMP, 0);
        long currentTimestamp = Util.getCurrentTimestamp();
        long cooldownValue = currentTimestamp - cooldownTimestamp;
        Log.i("WordBliss", "Teams: Push Notifs: Counter of Help Chat Limit --> " + valueForLimit + "  " + limit + " notificationsSentCount ---> " + notificationsSentCount + "   " + notificationsLimit  + " cooldown Value ----> " + cooldownValue);
        // cooldown of 8 hours (in seconds) between chat/help notifications
        if(valueForLimit >= limit && notificationsSentCount < notificationsLimit && cooldownValue >= 28800L) {
            pref.edit().putInt(CHAT_HELP_FLAG_KEY, 0).apply();
            notificationLimitPref.edit().putInt(CHAT_HELP_DAILY_LIMIT, notificationsSentCount + 1).apply();
            notificationLimitPref.edit().putLong(CHAT_HELP_NOTIF_TIMESTAMP, currentTimestamp).apply();
            sendPushNotification(title, text, day, CHAT_AND_HELP_PUSH_NOTIF);
        }
        else {
            pref.edit().putInt(CHAT_HELP_FLAG_KEY, valueForLimit).apply();
        }

    }

    /**
     * Returns without doing anything when setContext has not been called or notif_type is missing
     * or empty.
     */
    static void handlePushNotifications(RemoteMessage remoteMessage, NotificationManager manager) {
        Log.i("WordBliss", "Teams: Push Notifs: handlePushNotifications received");
        if(context == null) return;
        Map<String, String> data = remoteMessage.getData();
        String notifType = data.get("notif_type");
        if(notifType == null || notifType.equals(""))
            return;

        Game game;
        Track track;

        try {
             // A failure while initialising Game or Track aborts before any handler or tracking
             // runs.
             Game.setContext(context);
             Track.setContext(context);
             game = Game.get();
             track = Track.get();
        } catch(Exception e) {
            Log.i("WordBliss", "Teams: Push Notifs: Exception when attempting to init in push: " + e.toString());
            return;
        }

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int last = game.getLastLogin();
        int consecutive = game.getConsecutiveLogins();
        // userType tags the notification and the tracking: "C" plus consecutive logins when the
        // last login was today, yesterday or stored as 0, otherwise "L" plus the number of whole
        // days missed.
        int today =  Util.getDayOfYear();
        Calendar prevYear = Calendar.getInstance();
        prevYear.add(Calendar.YEAR, -1);
        int daysInPrevYear = prevYear.getActualMaximum(Calendar.DAY_OF_YEAR);
        // On day 1, yesterday wraps to the last day of the previous year, 365 or 366.
        int yesterday = today == 1 ? daysInPrevYear : today - 1;
        boolean cond =  last == 0 || last == today || last == yesterday;
        // lapse counts the days strictly between the last login and today, across a year boundary
        // when last is larger: today 2 and last 364 in a 365-day year gives 2 + 365 - 364 - 1 = 2;
        // today 10 and last 7 gives 2.
        int lapse = last > today ? today + daysInPrevYear - last - 1 : today - last - 1;
        // Adds today's login to the streak, so a login yesterday with a stored streak of 3 yields
        // "C4".
        if(last == yesterday) consecutive += 1;
        String userType = "";
        if(cond) userType = "C" + consecutive;
        else userType = "L" + lapse;
        // Must be set before dispatch because sendPushNotification posts through this field.
        PushNotification.notificationManager = manager;
        String gameName = context.getResources().getString(AppResources.string.game_name);

        Log.i("WordBliss", "Teams: Push Notifs: handlePushNotifications notif_type:" + notifType);

        switch(notifType) {
            case GIFT_HELP_PUSH_NOTIF: {
               // The game name becomes the notification title, and userType travels as the day
               // value into the extras and the tracking.
               handleGiftHelpPushNotification(remoteMessage, gameName, userType);
               break;
            }
            case TEAM_JOIN_REQUEST_PUSH_NOTIF :{
                handleTeamJoinRequestPushNotification(remoteMessage);
                break;
            }
            case CHAT_PUSH_NOTIF: {
                handleChatPushNotification(remoteMessage, gameName, userType);
                break;
            }
            case GIFT_RECEIVE_PUSH_NOTIF: {
                handleGiftReceivePushNotification(remoteMessage, gameName, userType);
                break;
            }
            case TEAM_JOIN_REQUEST_ACCEPT_PUSH_NOTIF: {
                handleTeamJoinRequestAcceptPushNotification(remoteMessage);
                break;
            }
            default: {
                Log.i("WordBliss", "Case of no matches: " + notifType);
            }
        }
        // Runs after every dispatch that returns normally, including the default case, and records
        // the receipt under the user type and notification type.
        if(track != null) {
            track.save();
            Track.trackCounterNative("push_notif", "received", userType, notifType, "", "", "", "", "");
            track.syncTracking();
        }
    }

    /**
     * The notification opens AppActivity when tapped, reusing the instance already at the top,
     * with extras that record the push origin, the user-type day and the type name.
     */
    private static void sendPushNotification(String title, String text, String day, String notifType) {
         if(notifType.equals(GIFT_RECEIVE_PUSH_NOTIF) ||
                notifType.equals(CHAT_AND_HELP_PUSH_NOTIF)) {
        }
        Intent intent = new Intent(context, AppActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if(notifType.equals(GIFT_RECEIVE_PUSH_NOTIF) ||
         notifType.equals(CHAT_AND_HELP_PUSH_NOTIF)) {
            Bundle notifBundle = new Bundle();
            notifBundle.putString("from", "push");
            notifBundle.putString("day", day);
            notifBundle.putString("notifName", notifType);
            notifBundle.putString("alarmNo", "");
            notifBundle.putString("textOrImage", "text");
            notifBundle.putString("dayType", "");
            intent.putExtras(notifBundle);
            // Overwritten each time a notification of these two types is built, so it always holds
            // the most recent extras.
            lastPushNotifBundle = notifBundle;
        }
        // Android matches PendingIntents by request code and intent but not by extras, and
        // FLAG_IMMUTABLE alone does not update an existing one. The timestamp-based code therefore
        // keeps a later notification from reusing an earlier intent with stale extras.
        int reqId = (int) Util.getCurrentTimestamp();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, reqId, intent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = getNotification(pendingIntent, text, title, notifType);
        if(notification != null) {
            // The fixed id means each new notification from this class replaces the one still
            // shown instead of stacking.
            notificationManager.notify(11009, notification);
            Track.trackCounterNative("local", "sent", day, notifType, "", "text", "", "1", "");
        }
    }

    /**
     * Expects category/giftId and posts at once, without the throttling applied to chat and help
     * messages.
     */
    private static void handleGiftReceivePushNotification(RemoteMessage message, String title, String day) {
        try {
            Map<String, String> data = message.getData();
            Log.i("WordBliss", "Teams: Push Notifs: handleGiftReceivePushNotification received " + data.toString());
            String senderId = data.get("sender");
            String m = data.get("message");
            // Default club name, with a trailing space, used when teamName is absent or empty; it
            // replaces %team_name% in the text template.
            String teamName = "Your Club ";
            String text = "";
            if(data.containsKey("teamName")) {
                teamName = data.get("teamName");
                if(teamName.equals("")) {
                    teamName = "Your Club ";
                }
            }
            if(m == null) return;
            String[] join_data = m.split("/");
            if(join_data.length < 2) return;
            String category = join_data[0];
            String giftId = join_data[1];
            String flag_category = GIFT_FLAG_KEY + category;
            if(category.equals("") || giftId.equals("")) return;
            if(category.equals(teamGiftCategory)) {
                if(isAppActive()) {
                    Util.sendJSCallBack("teamsObj.handleGiftInGameToaster", "");
                    return;
                }
                text = context.getResources().getString(AppResources.string.team_gift_receive_text).replace("%team_name%", ""+teamName);
            }
            // Also posts for categories other than team, in which case the text stays empty.
            PushNotification.sendPushNotification(title, text, day, GIFT_RECEIVE_PUSH_NOTIF);

            // The gift flag is set only after posting, so an exception while posting leaves it
            // unset.
            SharedPreferences pref = context.getSharedPreferences("push_notification_data_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(flag_category, true);
            editor.apply();
        } catch (Exception e) {
            Analytics.logException(e);
        }

    }

    /**
     * True only when the app has been marked live and is not paused; both start as false, so until
     * setAppLive(true) every handler takes the background path.
     */
    private static boolean isAppActive() {
        boolean isLive = appLive;
        boolean isPaused = appPaused;
        return !isPaused && isLive;
    }

    public static Bundle lastPushNotifBundle;
    public static void setContext(Context ctx) {
        PushNotification.context = ctx;
    }

    public static void setAppPaused(boolean paused) {
        appPaused = paused;
    }

    public static void setAppLive(boolean live) {
        appLive = live;
    }

    /**
     * Clears the message counter and the posted count but leaves the last-post timestamp, so the
     * 8-hour cooldown still applies afterward.
     */
    public static void resetHelp(){
        resetChatHelpCounter();
        resetNotificationAndHelpChatCounter();
    }

    public static void resetChatHelpCounter(){
        if(context == null) return;
        SharedPreferences pref = context.getSharedPreferences("push_notification_data_pref", Context.MODE_PRIVATE);
        pref.edit().putInt(CHAT_HELP_FLAG_KEY, 0).apply();
    }

    public static void resetNotificationAndHelpChatCounter(){
        if(context == null) return;
        SharedPreferences pref = context.getSharedPreferences("push_notif_limit_pref", Context.MODE_PRIVATE);
        pref.edit().putInt(CHAT_HELP_DAILY_LIMIT, 0).apply();
    }

    /**
     * Read-once: returns the stored flag (false when it is absent or there is no context) and then
     * writes false, so a second call returns false until a new message sets it again.
     */
    public static boolean getSharedPrefKeyFlag(String key) {
        if(context == null) return false;
        boolean valueFromKey = context.getSharedPreferences("push_notification_data_pref", Context.MODE_PRIVATE).getBoolean(key, false);
        Log.i("WordBliss", "Teams: Push Notifs: getSharedPrefKeyFlag result:" + valueFromKey);
        resetSharedPrefKeyFlag(key);
        return valueFromKey;
    }

    private static void resetSharedPrefKeyFlag(String key) {
        if(context == null) return;
        SharedPreferences pref = context.getSharedPreferences("push_notification_data_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putBoolean(key, false);
        e.apply();
    }

    /**
     * Returns "true_<teamId>" when an accepted join was stored, e.g. "true_42", and "false_"
     * otherwise, or "" without a context. Both the id and the flag are cleared on every call, so a
     * result is delivered only once.
     */
    public static String getSharedPrefDataJoinReqAcceptedTeamId() {
        Log.i("WordBliss", "Teams: Push Notifs: getSharedPrefDataJoinReqAcceptedTeamId");
        if(context == null) return "";
        String teamCategory = teamJoinRequestCategory;
        String flag_category = JOIN_REQUEST_ACCEPT_FLAG_KEY + teamCategory;
        String team_id_flag_category = JOIN_ACCEPT_TEAM_ID_FLAG_KEY + teamCategory;
        SharedPreferences prefs = context.getSharedPreferences("push_notification_data_pref", Context.MODE_PRIVATE);
        boolean isRequestAccepted = prefs.getBoolean(flag_category, false);
        String teamId = prefs.getString(team_id_flag_category, "");
        teamId = isRequestAccepted ?  teamId : "";
        String result = String.valueOf(isRequestAccepted) + "_" + teamId;
        Log.i("WordBliss", "Teams: Push Notifs: getSharedPrefDataJoinReqAcceptedTeamId result:" + result);
        prefs.edit().putString(team_id_flag_category, "").apply();
        resetSharedPrefKeyFlag(flag_category);
        return result;
    }

}
