/*
 * Robolectric test that saves cross-promo data for one game, reads it back and checks the call the
 * script receives. The write and the read both run as background tasks. The test therefore clears
 * the bridge list after the write and polls until the read's answer arrives. It then parses the
 * JSON argument out of that call.
 */
package in.mellavo.glue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import in.mellavo.Util;
import in.mellavo.common.PSServerTime;
import in.mellavo.pspn.XPromoUtil;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Cross-promo data sharing: saved to pspn/DBHelper, read back through the games' providers. */
@RunWith(RobolectricTestRunner.class)
public class GlueXPromoTest {
    @Test
    public void sharedDataIsReadBackForTheScript() throws Exception {
        List<String> js = new CopyOnWriteArrayList<>();
        // A copy-on-write list, because the answer comes back from a background task.
        Cocos2dxJavascriptJavaBridge.listener = js::add;
        Robolectric.buildActivity(AppActivity.class).setup();
        Util.initJSComplete = true;
        Context context = RuntimeEnvironment.getApplication();
        XPromoUtil.setContext(context);
        String data = "14:1:2:3:4:5:0123456789abcdef0123456789abcdef_12:9";
        // Both tasks run on AsyncTask's serial executor: the read starts once the write is done.
        XPromoUtil.shareDataBetweenGames(data, "lvl40");

        // Drops anything recorded during startup or the write, so the first entry afterwards is
        // the read's answer.
        js.clear();
        XPromoUtil.gettingSharedData("in.WordSearch.WordBliss", "14");
        // Up to 100 rounds, each a 20 ms sleep followed by running the main looper's queue.
        for (int i = 0; i < 100 && js.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        String call = js.get(0);
        assertTrue(call, call.startsWith("questsObj.executingFunctionsAfterGettingSharedData('"));
        // The JSON sits between the first and last single quote of the call.
        JSONObject got = new JSONObject(call.substring(call.indexOf('\'') + 1, call.lastIndexOf('\'')));
        assertEquals(data, got.getString("allGamesData"));
        assertEquals("lvl40", got.getString("crossGameProgress"));
        // The game id went in as the string "14" and comes back as a JSON number.
        assertEquals(14, got.getInt("game_id"));
    }
}
