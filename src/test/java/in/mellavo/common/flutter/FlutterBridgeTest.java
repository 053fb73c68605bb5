/*
 * Tests the bridge between native code, the Flutter engines and the game script. setUp records
 * scripts, sets the activities and user context, initialises the bridge, and then empties the
 * message-channel log. Dart calls enter through MethodChannel.deliverDartCall and return a reply
 * string, and their handlers' effects appear as recorded scripts. Messages to Flutter appear in
 * BasicMessageChannel.SENT as the engine name, a space and the message. Other tests cover the
 * queue that holds messages for an engine and the Flutter screen a critical message opens.
 */
package in.mellavo.common.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import in.mellavo.Util;
import in.mellavo.common.PSMiniGames;
import in.mellavo.common.PSNotifs;
import in.mellavo.common.User;
import in.mellavo.common.social.TeamVsTeam;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The method channel from Dart, the message channel to Dart and what the Dart side drives. */
@RunWith(RobolectricTestRunner.class)
public class FlutterBridgeTest {
    private static final String METHOD = "in.mellavo.flutter.method";
    private final List<String> scripts = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Cocos2dxJavascriptJavaBridge.listener = scripts::add;
        Util.setActivity(Robolectric.buildActivity(AppActivity.class).get());
        Util.initJSComplete = true;
        User.setContext(RuntimeEnvironment.getApplication());
        FlutterBridge.init(activity);
        // Cleared after init, so messages sent by init itself are not counted in any test.
        BasicMessageChannel.SENT.clear();
    }

    private String dart(String method, String args) {
        // Replies read as "success" plus the value, or "notImplemented"; the looper is drained so
        // posted handler work has run.
        String reply = MethodChannel.deliverDartCall(METHOD, method, args);
        ShadowLooper.idleMainLooper();
        return reply;
    }

    private List<String> sentTo(String engine) {
        ShadowLooper.idleMainLooper();
        List<String> out = new ArrayList<>();
        for (String s : BasicMessageChannel.SENT)
            if (s.startsWith(engine + " ")) out.add(s.substring(engine.length() + 1));
        return out;
    }

    @Test
    public void dartCallReachesItsHandlerAndIsAnswered() {
        String reply = dart("team", "{\"a\":\"updateTeam\",\"name\":\"Owls\",\"badge\":3}");
        // The Dart keys name and badge reach the script renamed to teamName and teamBadge, and the
        // badge stays a number.
        assertEquals("success true", reply);
        assertTrue(String.valueOf(scripts), scripts.contains("teamsObj.handleTeamUpdateAction('{\"teamName\":\"Owls\",\"teamBadge\":3}')"));
    }

    @Test
    public void closingTheTeamScreenSendsOnlyTheCloseAction() {
        assertEquals("success true", dart("team", "{\"a\":\"closeTeam\",\"id\":\"t1\"}"));
        assertTrue(String.valueOf(scripts), scripts.contains("teamsObj.handleTeamsCloseAction('{\"id\":\"t1\"}')"));
        // noneMatch checks that closing does not also send the init-done script.
        assertTrue(String.valueOf(scripts), scripts.stream().noneMatch(s -> s.startsWith("teamsObj.setTeamsInitDone")));
    }

    @Test
    public void igniteModalInitIsAnswered() {
        // The modal init is answered with the value null.
        assertEquals("success null", dart("dtignite", "{\"method\":\"initModalView\",\"args\":\"prod,5\"}"));
    }

    @Test
    public void xpromoStoreRedirectWithoutArgsSendsAnEmptyId() {
        dart("PSXpromoAds", "{\"method\":\"redirectToStore\"}");
        // With no args, the redirect still runs and passes an empty game id.
        assertTrue(String.valueOf(scripts), scripts.contains("psXpromoAdsObj.redirectToStoreUsingGameId('')"));
    }

    @Test
    public void unknownMethodGoesToThePspnBridge() {
        // A connectionStatus call is answered false, and a method no handler knows gets
        // "notImplemented".
        assertEquals("success false", dart("dtignite", "{\"method\":\"connectionStatus\",\"args\":\"\"}"));
        assertEquals("notImplemented", dart("noSuchMethod", "{}"));
    }

    @Test
    public void messagesQueuedBeforeTheEngineGoAfterItsConfigInOrder() {
        FlutterChannelCriticalQueue queue = new FlutterChannelCriticalQueue();
        // Two messages are queued before any engine exists, both with the two flags false.
        queue.addToQueue("{\"route\":\"a\"}", false, false);
        queue.addToQueue("{\"route\":\"b\"}", false, false);
        FlutterEngine engine = new FlutterEngine(new DartExecutor.DartEntrypoint("bundle", "queued"));

        // Building the operator is enough to flush the queue: a config message goes first, then
        // the queued messages in insertion order, three in all.
        new FlutterEngineOperator(activity, new FlutterEngineInfo(engine, "queued", "main"), queue, FlutterViewActivity.class);

        List<String> sent = sentTo("queued");
        assertEquals(3, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("\"route\":\"config\""));
        assertEquals("{\"route\":\"a\"}", sent.get(1));
        assertEquals("{\"route\":\"b\"}", sent.get(2));
    }

    @Test
    public void messagesGoToTheMainOrThePopupEngine() {
        FlutterBridge.sendDataToFlutterModule("{\"route\":\"store\"}", false);
        assertTrue(sentTo("main").contains("{\"route\":\"store\"}"));

        // What the popup gets before its engine runs waits for it (the bridge starts it 2 s after init).
        FlutterPopupBridge.sendDataToPopupModule("{\"route\":\"pspn\"}", false, true);
        FlutterPopupBridge.init(FlutterBridge.getActivity(), FlutterBridge.getEngineProvider());
        assertTrue(sentTo("popupMain").contains("{\"route\":\"pspn\"}"));
    }

    /** The Flutter screen the operator started, created as the system would. */
    private static void openedScreen() {
        // Only create is run, as the system would for the screen an operator started, so the
        // message held for it is delivered.
        Robolectric.buildActivity(FlutterViewActivity.class).create();
    }

    @Test
    public void criticalMessageOpensTheFlutterScreenThatDeliversIt() {
        FlutterEngine engine = new FlutterEngine(new DartExecutor.DartEntrypoint("bundle", "screen"));
        FlutterEngineOperator operator = new FlutterEngineOperator(activity,
                new FlutterEngineInfo(engine, "screen", "main"), new FlutterChannelCriticalQueue(), FlutterViewActivity.class);
        BasicMessageChannel.SENT.clear();

        // A critical message goes to no engine directly; it starts FlutterViewActivity and is
        // delivered only once that activity is created from the started intent.
        operator.sendData("{\"route\":\"store\"}", true);
        assertTrue(sentTo("screen").isEmpty());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlutterViewActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(FlutterViewActivity.class, started).create();
        assertTrue(sentTo("screen").contains("{\"route\":\"store\"}"));
    }

    @Test
    public void miniGameOpensOnFlutterAndItsResultReachesTheScript() {
        PSMiniGames.playGame("LetterHunt", "stage1");
        // The route message arrives only after the screen opened by playGame is created.
        openedScreen();
        assertTrue(sentTo("main").contains("{\"route\":\"LetterHunt\",\"action\":\"open\",\"info\":\"stage1\"}"));

        // The handler drops the "a" key and forwards the remaining keys to the script.
        assertEquals("success true", dart("LetterHunt", "{\"a\":\"handleMiniGamesData\",\"score\":12}"));
        assertTrue(String.valueOf(scripts), scripts.contains("psMiniGamesObj.handleMiniGamesData('{\"score\":12}')"));
    }

    @Test
    public void teamVsTeamOpensOnFlutterAndLeaderboardReachesTheScript() {
        TeamVsTeam.openTvtSection("{}", "{}", false);
        openedScreen();
        assertTrue(sentTo("main").contains("{\"route\":\"tvt\",\"action\":\"sst\",\"tvtConfig\":\"{}\",\"teamConfig\":\"{}\"}"));

        // lbId reaches the script as leaderBoardId.
        dart("tvt", "{\"a\":\"lbFetchSuccess\",\"lbId\":\"lb7\"}");
        assertTrue(String.valueOf(scripts), scripts.contains("tvtEventGetAndSetObj.assignLeaderBoardId('{\"leaderBoardId\":\"lb7\"}')"));
    }

    @Test
    public void pushToTeammatesIsAskedOfFlutter() {
        PSNotifs.sendPushNotification("sync-9", "Help me", "gift_help_notif");
        // The push request goes straight to the main engine, without a screen being opened.
        assertTrue(String.valueOf(BasicMessageChannel.SENT), sentTo("main").contains(
                "{\"route\":\"push_notif\",\"action\":\"sendPushNotif\",\"syncId\":\"sync-9\",\"message\":\"Help me\",\"notifType\":\"gift_help_notif\"}"));
    }

    @Test
    public void privacyStatesFromDartReachTheScript() {
        // The reply is "success 1", and the script receives the map's toString form,
        // {deleteRequested=true}, not JSON.
        assertEquals("success 1", dart("data_privacy", "{\"deleteRequested\":true}"));
        // A call with null args is accepted and answered true.
        assertEquals("success true", dart("showSecondLayer", null));
        assertTrue(String.valueOf(scripts), scripts.contains("psPrivacyObj.updateUserPrivacyDataFromDart('{deleteRequested=true}')"));
    }
}
