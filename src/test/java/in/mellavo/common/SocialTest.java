/*
 * Checks how several social and reward features report back to the game script under Robolectric.
 * setUp points Cocos2d-x local storage at an SQLite file. It swaps the script bridge for a
 * listener that records each script string and marks script initialisation as done. Each test
 * drives one feature, drains the main looper, and reads the recorded scripts or the Flutter
 * channel's sent list.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import in.mellavo.Util;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Facebook, sign-in, contacts, the user, cross-promo video rewards and the offerwall balance. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    private final List<String> scripts = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // Storage gets its context before init; the friends test reads saved JSON back from it.
        Cocos2dxLocalStorage.setContext(RuntimeEnvironment.getApplication());
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        // Every script the Java side would evaluate in the game lands in scripts, in call order.
        Cocos2dxJavascriptJavaBridge.listener = scripts::add;
        Util.setActivity(Robolectric.buildActivity(AppActivity.class).get());
        Util.initJSComplete = true;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private List<String> sentScripts(String prefix) {
        // Idles first so callbacks posted to the main thread have added their scripts, then keeps
        // matches in recording order.
        ShadowLooper.idleMainLooper();
        List<String> out = new ArrayList<>();
        for (String s : scripts) if (s.startsWith(prefix)) out.add(s);
        return out;
    }

    private static JSONObject argument(String script) throws Exception {
        // Parses the text between the first "('" and the last "')" after undoing escaped quotes.
        // For example, f('{"type":"login"}') yields the object {"type":"login"}.
        return new JSONObject(script.substring(script.indexOf("('") + 2, script.lastIndexOf("')")).replace("\\'", "'"));
    }

    @Test
    public void facebookLoginRequestAndShareEachEndInOneCallback() throws Exception {
        FacebookWrapper.setActivity(activity);
        FacebookWrapper.login("public_profile,email");
        FacebookWrapper.appRequests("{\"message\":\"Play with me\",\"to\":\"12,34\"}");
        FacebookWrapper.shareLink("https://game.example/share");

        List<String> calls = sentScripts("fbWrapperObj.jsbCallBack");
        // One callback per request, in the order the three calls were made; on failure, the
        // message lists everything recorded.
        assertEquals(String.valueOf(scripts), 3, calls.size());
        assertEquals("login", argument(calls.get(0)).getString("type"));
        assertEquals("appRequest", argument(calls.get(1)).getString("type"));
        assertEquals("linkShare", argument(calls.get(2)).getString("type"));
        // The login callback carries -1 in success, and the request and share callbacks carry 2.
        assertEquals(-1, argument(calls.get(0)).getInt("success"));
        assertEquals(2, argument(calls.get(1)).getInt("success"));
        assertEquals(2, argument(calls.get(2)).getInt("success"));
    }

    @Test
    public void googleSignInIsStartedAndItsResultRead() {
        PSLogin.init(activity);
        PSLogin.signInWithGoogle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The sign-in intent is started with request code 10001, and that code is fed back in the
        // checks below.
        assertEquals(10001, started.requestCode);

        // Returns false for a cancelled result with the right code, and for an OK result with the
        // unrelated code 42.
        assertFalse(PSLogin.handleSignInResult(started.requestCode, Activity.RESULT_CANCELED, new Intent()));
        assertFalse(PSLogin.handleSignInResult(42, Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void contactsSyncGoesToFlutterAndItsFriendsBackToTheScript() {
        FlutterBridge.init(activity);
        // Cleared after init, so only the message the sync sends is looked for.
        BasicMessageChannel.SENT.clear();
        PSContacts.syncPsFriends();
        ShadowLooper.idleMainLooper();
        // SENT entries are an engine name, a space and the message; the sync goes to "main" with
        // route "contacts" and action "s".
        assertTrue(String.valueOf(BasicMessageChannel.SENT), BasicMessageChannel.SENT.contains("main {\"route\":\"contacts\",\"action\":\"s\"}"));

        // Simulates Dart calling "contacts" on the method channel with a friends payload; exactly
        // one updateFriendsMap script must follow.
        MethodChannel.deliverDartCall("in.mellavo.flutter.method", "contacts", "{\"friends\":\"a\"}");
        assertEquals(1, sentScripts("psContactsObj.updateFriendsMap").size());
    }

    @Test
    public void nameAndEmailUpdateReachTheScript() throws Exception {
        User.setContext(RuntimeEnvironment.getApplication());
        User.get().updateNameEmail("Ana", "ana@mail.example");
        List<String> calls = sentScripts("userObj.updateNameEmail");
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).contains("Ana") && calls.get(0).contains("ana@mail.example"));
    }

    @Test
    public void psFriendsOfASuccessfulSyncAreSavedAndAFailedOneChangesNothing() throws Exception {
        Friends.setContext(RuntimeEnvironment.getApplication());
        Friends.get();
        // Reset right after get, so the first save holds no friends left from earlier runs.
        Friends.reset();
        JSONObject resp = new JSONObject().put("psfriends", "{\"Friends\":[{\"id\":\"7\"}]}");

        // With the third argument false, the response is not applied: the following save writes an
        // empty psFriends array.
        Friends.respHandler("sync", resp, false);
        Friends.get().save();
        assertEquals(0, new JSONObject(Cocos2dxLocalStorage.getItem("bliss_friends.json")).getJSONArray("psFriends").length());

        // With true, the friend is saved without an explicit save call, and lastPsUpdate holds a
        // positive timestamp.
        Friends.respHandler("sync", resp, true);
        JSONObject saved = new JSONObject(Cocos2dxLocalStorage.getItem("bliss_friends.json"));
        assertEquals("7", saved.getJSONArray("psFriends").getJSONObject(0).getString("id"));
        assertTrue(saved.getLong("lastPsUpdate") > 0);
    }

    @Test
    public void crossPromoVideoRewardIsGranted() {
        FlutterBridge.init(activity);
        // One Dart call must produce two scripts: the reward grant and the after-view notice to
        // mediation.
        MethodChannel.deliverDartCall("in.mellavo.flutter.method", "PSXpromoAds", "{\"method\":\"grantVideoReward\"}");
        assertEquals(1, sentScripts("psXpromoAdsObj.grantVideoReward").size());
        assertEquals(1, sentScripts("mediationObj.afterSuccessfulViewOfPSXpromoAds").size());
    }

    @Test
    public void offerwallBalanceReachesTheScript() {
        Ads.setActivity(activity);
        Ads.initializeTapjoy();
        // Tapjoy's setup may post to the main thread, so the looper is drained before the balance
        // is checked.
        ShadowLooper.idleMainLooper();
        TapjoyContent.checkTapjoyCash();
        assertFalse(String.valueOf(scripts), sentScripts("adsObj.updateTapjoyCash").isEmpty());
    }
}
