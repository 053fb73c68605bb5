/*
 * Robolectric tests covering four paths: scheduling alarms through NotificationAlarm,
 * AlarmReceiver turning an alarm intent into a posted notification, GameSpecific reporting a click
 * to the script bridge, and PSFirebaseMessagingService handling delivered messages, plus
 * PersistentNotifService's overlay. Each test starts from setUp, which opens the Cocos2dx local
 * storage on the application, routes every bridge script into the scripts list, gives Util an
 * activity and resets AlarmReceiver's static flags. Tests that depend on the hour move the JVM's
 * default time zone through localHour, and tearDown puts the saved zone back. Game state is
 * written straight into local storage by seedGame before a receiver or service reads it.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import in.WordSearch.WordBliss.AppResources;
import in.WordSearch.WordBliss.PersistentNotifService;
import in.mellavo.common.PSFirebaseMessagingService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Local alarms, the receiver that posts them, the click tracking and push. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Every string the JS bridge listener receives lands here, in call order; tests search it for
     * the call the native side was expected to make.
     */
    private final List<String> scripts = new ArrayList<>();
    private TimeZone savedZone;
    private Application app;

    @Before
    public void setUp() {
        // Saved because localHour changes the JVM-wide default zone, which would otherwise leak
        // into later tests.
        savedZone = TimeZone.getDefault();
        app = RuntimeEnvironment.getApplication();
        // Storage must be bound to the application and opened before seedGame or any receiver
        // reads or writes items.
        Cocos2dxLocalStorage.setContext(app);
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        // The bridge listener is replaced for each test, so scripts holds only this test's calls.
        Cocos2dxJavascriptJavaBridge.listener = scripts::add;
        Util.setActivity(Robolectric.buildActivity(AppActivity.class).get());
        Util.initJSComplete = true;
        // These are static fields, so they keep values between tests;
        // teamPushReachesTheScriptWhileTheGameIsOpen sets the app live, and this line undoes that.
        AlarmReceiver.setAppLive(false);
        AlarmReceiver.testDays = -1;
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /** Moves the default time zone so that the local hour now is the one given. */
    private static void localHour(int hour) {
        // The UTC hour is read at call time, so the chosen zone is right only for the current
        // hour.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Java's % can be negative, so the double modulo keeps the result in 0..23: with UTC hour
        // 20 and hour 10, (10-20)%24 is -10, +24 gives 14, and %24 leaves 14.
        int offset = ((hour - utcHour) % 24 + 24) % 24;
        // Folds the offset into -11..12 so it is a valid GMT offset: 14 becomes -10, and 20 minus
        // 10 hours gives local hour 10.
        if (offset > 12) offset -= 24;
        // %+03d always writes a sign and two digits, so -10 gives "GMT-10:00" and 3 gives
        // "GMT+03:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /**
     * lastLogin is a day-of-year number compared with Util.getDayOfYear(); the other game fields
     * are fixed so that only the login day and spin count vary between tests.
     */
    private static void seedGame(int lastLogin, int spins) throws Exception {
        JSONObject game = new JSONObject()
                .put("lastLogin", lastLogin).put("consecutiveLogins", 3)
                .put("puzCompleted", 5).put("puzzleCount", 100).put("totalPuzzlesCount", 100)
                .put("numSpinsAvailable", spins).put("notifMinute", 30);
        Cocos2dxLocalStorage.setItem("bliss_native.json", game.toString());
        // Both last-notification days are zero, so neither was marked as sent today.
        Cocos2dxLocalStorage.setItem("bliss_native_flags.json", "{\"lastDailyNotif\":0,\"lastEventNotif\":0}");
    }

    private Intent alarm(int type) {
        // The intent names AlarmReceiver explicitly, and tests call onReceive directly instead of
        // broadcasting it.
        Intent intent = new Intent(Constants.ALARM_RECEIVER).setClass(app, AlarmReceiver.class);
        intent.putExtra("info", "{\"type\":" + type + "}");
        return intent;
    }

    private List<Notification> posted() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void alarmsAreSetForTheReceiverWithTheirType() throws Exception {
        Robolectric.buildActivity(Cocos2dxActivity.class).create();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // Type 2 at 18:30 must repeat daily (asserted below), and its pending intent must carry
        // the type inside the info JSON.
        assertTrue(NotificationAlarm.setSlotNotifAlarm(2, 18, 30, false));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertNotNull(next);
        Intent fired = shadowOf(next.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(2, new JSONObject(fired.getStringExtra("info")).getInt("type"));
        assertEquals(AlarmManager.INTERVAL_DAY, next.interval);

        // A contextual alarm is set only for a time still ahead.
        assertFalse(NotificationAlarm.setTimestampNotifAlarm(16, System.currentTimeMillis() - 60000, 0, false));
        // The past timestamp returned false and added nothing, so the two alarms are the slot
        // alarm and this future one.
        assertTrue(NotificationAlarm.setTimestampNotifAlarm(16, System.currentTimeMillis() + 3600000, 0, false));
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void dueAlarmPostsTheDailyNotificationThatOpensTheGame() throws Exception {
        // Hour 10 is inside the posting hours; hour 23 in
        // nothingIsPostedLateAtNightOrOverTheDailyCap is outside them.
        localHour(10);
        seedGame(Util.getDayOfYear(), 2);

        new AlarmReceiver().onReceive(app, alarm(1));

        List<Notification> notifs = posted();
        assertEquals(1, notifs.size());
        // The tap's content intent opens AppActivity with the extras that
        // clickOnTheNotificationIsTracked feeds back.
        Intent open = shadowOf(notifs.get(0).contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("local", open.getStringExtra("from"));
        assertEquals("C3", open.getStringExtra("day"));
        assertEquals("1", open.getStringExtra("alarmNo"));
        // Each posted notification counts towards the daily cap.
        assertEquals(1, app.getSharedPreferences("notifsLimitPrefs", Context.MODE_PRIVATE).getInt("times_sent", -1));
    }

    @Test
    public void lapserGetsTheLapserNotification() throws Exception {
        localHour(10);
        // A last login five days before today with no spins; type 3 then posts the notification
        // tagged "L4".
        seedGame(Util.getDayOfYear() - 5, 0);

        new AlarmReceiver().onReceive(app, alarm(3));

        List<Notification> notifs = posted();
        assertEquals(1, notifs.size());
        assertEquals("L4", shadowOf(notifs.get(0).contentIntent).getSavedIntent().getStringExtra("day"));
    }

    @Test
    public void nothingIsPostedLateAtNightOrOverTheDailyCap() throws Exception {
        seedGame(Util.getDayOfYear(), 2);
        localHour(23);
        new AlarmReceiver().onReceive(app, alarm(1));
        assertTrue(posted().isEmpty());

        localHour(10);
        // date_sent uses the same dd/MM/yyyy form as today, so the stored count of 3 counts for
        // today and blocks another post.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        app.getSharedPreferences("notifsLimitPrefs", Context.MODE_PRIVATE).edit()
                .putInt("times_sent", 3).putString("date_sent", today).commit();
        new AlarmReceiver().onReceive(app, alarm(1));
        assertTrue(posted().isEmpty());
    }

    @Test
    public void clickOnTheNotificationIsTracked() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("from", "local");
        extras.putString("day", "C3");
        extras.putString("notifName", "spin_db");
        extras.putString("alarmNo", "1");
        // The extras mirror the ones a posted notification's content intent carries.
        GameSpecific.handleNotifClick(extras);
        // The tracking script reaches the bridge only after the main looper runs its queued work.
        ShadowLooper.idleMainLooper();

        boolean tracked = false;
        // The expected payload joins from, "click", day, notifName and alarmNo with colons.
        for (String s : scripts)
            tracked |= s.startsWith("trackObj.processNativeTracking") && s.contains("local:click:C3:spin_db:1");
        assertTrue(String.valueOf(scripts), tracked);
    }

    private Intent push(String id, Bundle data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Both deliveries below share this message id, which is what makes the second one a
        // duplicate.
        intent.putExtra("google.message_id", id);
        intent.putExtras(data);
        return intent;
    }

    @Test
    public void pushIsShownOnceEvenWhenDeliveredTwice() throws Exception {
        seedGame(Util.getDayOfYear(), 0);
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Word Bliss");
        data.putString("gcm.n.body", "New puzzles");
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        background.pid = android.os.Process.myPid();
        // With cached importance the process is not in the foreground, and the service then posts
        // the push as a notification.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(background));
        PSFirebaseMessagingService service = Robolectric.buildService(PSFirebaseMessagingService.class).create().get();

        service.handleIntent(push("m-1", data));
        service.handleIntent(push("m-1", data));

        // Two deliveries of id "m-1" post a single notification.
        assertEquals(1, posted().size());
        assertEquals("push", PSFirebaseMessagingService.lastNotifBundle.getString("from"));
    }

    @Test
    public void teamPushReachesTheScriptWhileTheGameIsOpen() throws Exception {
        seedGame(Util.getDayOfYear(), 0);
        // Live and not paused means the message goes to the script, with an empty argument,
        // instead of being kept.
        AlarmReceiver.setAppLive(true);
        AlarmReceiver.setAppPaused(false);
        Bundle data = new Bundle();
        data.putString("notif_type", "chat_push_notif");
        data.putString("message", "team/hello");
        PSFirebaseMessagingService service = Robolectric.buildService(PSFirebaseMessagingService.class).create().get();

        service.handleIntent(push("m-2", data));
        ShadowLooper.idleMainLooper();

        assertTrue(String.valueOf(scripts), scripts.contains("teamsObj.handleChatPushMessage('')"));
    }

    @Test
    public void teamJoinRequestWhileTheGameIsClosedIsKeptForLater() throws Exception {
        seedGame(Util.getDayOfYear(), 0);
        Bundle data = new Bundle();
        data.putString("notif_type", "team_join_request_notif");
        data.putString("message", "team/42");
        PSFirebaseMessagingService service = Robolectric.buildService(PSFirebaseMessagingService.class).create().get();

        service.handleIntent(push("m-3", data));
        ShadowLooper.idleMainLooper();

        // With the game closed the join request is kept as a preference flag, and no script call
        // is made.
        assertTrue(app.getSharedPreferences("push_notification_data_pref", Context.MODE_PRIVATE).getBoolean("joinRequest_team", false));
        assertFalse(String.valueOf(scripts), scripts.contains("teamsObj.handleTeamJoinRequestPushNotif('')"));
    }

    @Test
    public void acceptedTeamIdCanBeReadAgain() {
        PushNotification.setContext(app);
        // Reading twice gives "false_" both times, so a read does not consume the stored value.
        assertEquals("false_", PushNotification.getSharedPrefDataJoinReqAcceptedTeamId());
        assertEquals("false_", PushNotification.getSharedPrefDataJoinReqAcceptedTeamId());
    }

    @Test
    public void newTokenGoesToTheGame() {
        PSFirebaseMessagingService service = Robolectric.buildService(PSFirebaseMessagingService.class).create().get();
        // A new-token intent puts the token into the JSON passed to gameObj.setParseId.
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-1"));
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(scripts), scripts.contains("gameObj.setParseId('{\"token\":\"tok-1\"}')"));
    }

    @Test
    public void overlayIsDrawnAndATapOnPlayOpensTheGame() {
        PersistentNotifService service = Robolectric.buildService(PersistentNotifService.class).create().get();
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // Creating the service adds exactly one view to the window manager.
        assertEquals(1, views.size());

        views.get(0).findViewById(AppResources.id.play).performClick();

        // A tap on the overlay's play button starts AppActivity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
    }
}
