/*
 * Packs a matchmaking count and configuration string into a JSON message on the matchmaking route
 * and passes its text to the Flutter bridge; a failure while building it is logged and nothing is
 * sent.
 */
package in.mellavo.common.social;

import android.util.Log;

import in.mellavo.common.flutter.FlutterBridge;

import org.json.JSONObject;

public class Matchmaking {

    public static void setMatchmakingConfig(int numMatchmaking, String matchmakingConfig) {
        Log.d("WordBliss", "setMatchmakingConfig call");
        JSONObject teamInfoJson = new JSONObject();
        try {
            teamInfoJson.put("route", "matchmaking");
            teamInfoJson.put("action", "smi");
            // The count goes out as its decimal string, so 3 is sent as "3" rather than as a JSON
            // number.
            teamInfoJson.put("numMatchmaking", String.valueOf(numMatchmaking));
            teamInfoJson.put("matchmakingConfig", matchmakingConfig);
        } catch (Exception e) {
            Log.i("WordBliss", "setMatchmakingConfig exception " + e.toString());
            return;
        }
        FlutterBridge.sendDataToFlutterModule(teamInfoJson.toString(), false);
    }
}
