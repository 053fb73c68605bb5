/*
 * Carries team-versus-team event traffic between native code and the Flutter module. Each outgoing
 * method builds a JSON object on the tvt route with an action code and the event and team config
 * strings, then sends it through FlutterBridge; a failure while building is logged, reported to
 * Analytics, and nothing is sent. handleDartCall takes calls from the Dart side, picks fields by
 * the "a" argument and forwards them to tvtEventGetAndSetObj, tvtNativeCallHandlerObj or
 * tvtEventRewardObj through GameSpecific.sendCallBack. Unlike Team, no outgoing method here waits
 * on an init flag.
 */
package in.mellavo.common.social;

import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.common.Analytics;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;

public class TeamVsTeam {
    /**
     * Read only by the two leaderboard fetches. openTvtSection and resetEventExpiry write the same
     * "tvt" value as a literal, so changing this field alone would send them to different routes.
     */
    private static String TEAM_VS_TEAM_ROUTE = "tvt";
    private static boolean teamVsTeamInitDone = false;
    /**
     * Outgoing action codes for the leaderboard requests; the names after them are incoming action
     * names matched in handleDartCall.
     */
    private static final String FETCH_LEADERBOARD_ID_ACTION = "flbi";
    private static final String FINAL_FETCH_LEADER_BOARD = "fflb";

    private static final String LEADER_BOARD_ID_FETCH_SUCCESS = "lbFetchSuccess";
    private static final String LEADER_BOARD_FETCHED = "lbFetched";

    private static final String USER_TVT_LB_SERVER_SCORE = "userTVTLbServerScore";

    private static final String CLOSE_TVT = "closeTvt";
    private static final String CLAIM_AND_CONTINUE = "claimAndContinue";
    private static final String shouldShowAdsInTvt = "shouldShowAds";


    /**
     * Uses the same sst action code as Team.openTeamsSection but on the tvt route, and sends both
     * configs. Like that method it uses the four-argument sendDataToFlutterModule with showAds.
     */
    public static void openTvtSection(String tvtConfig,String teamConfig, boolean showAds) {

        Log.d("WordBliss", "openTeamsSection call");
        JSONObject teamInfoJson = new JSONObject();
        try {
            Log.d("WordBliss", "Printing show ads 1 : " + showAds);
            teamInfoJson.put("route", "tvt");
            teamInfoJson.put("action", "sst");
            teamInfoJson.put("tvtConfig", tvtConfig);
            teamInfoJson.put("teamConfig", teamConfig);
        } catch (Exception e) {
            Log.i("WordBliss", "openTeamsSection exception " + e.toString());
            Analytics.logException(e);
            return;
        }

        FlutterBridge.sendDataToFlutterModule(teamInfoJson.toString(), true,false,showAds);
    }

    /**
     * Sends both configs again under the ree action code through the two-argument send.
     */
    public static void resetEventExpiry(String tvtConfig,String teamConfig) {

        Log.d("WordBliss", "resetEvent call expiry");
        JSONObject teamInfoJson = new JSONObject();
        try {
            teamInfoJson.put("route", "tvt");
            teamInfoJson.put("action", "ree");
            teamInfoJson.put("tvtConfig", tvtConfig);
            teamInfoJson.put("teamConfig", teamConfig);
        } catch (Exception e) {
            Log.i("WordBliss", "openTeamsSection exception " + e.toString());
            Analytics.logException(e);
            return;
        }
        FlutterBridge.sendDataToFlutterModule(teamInfoJson.toString(), false);
    }

    /**
     * Builds the same payload as finalFetchLeaderBoard; only the action code differs (flbi here,
     * fflb there).
     */
    public static void fetchLeaderBoardId(String TVTConfigJson, String TeamConfigJson) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("route", TEAM_VS_TEAM_ROUTE);
            jsonObject.put("action", FETCH_LEADERBOARD_ID_ACTION);
            jsonObject.put("tvtConfig", TVTConfigJson);
            jsonObject.put("teamConfig", TeamConfigJson);
        } catch (Exception e) {
            Log.d("WordBliss", "Call did not went for fetchLeaderBoardId");
            Analytics.logException(e);
            return;
        }
        FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false);
    }


    public static void finalFetchLeaderBoard(String TVTConfigJson, String TeamConfigJson) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("route", TEAM_VS_TEAM_ROUTE);
            jsonObject.put("action", FINAL_FETCH_LEADER_BOARD);
            jsonObject.put("tvtConfig", TVTConfigJson);
            jsonObject.put("teamConfig", TeamConfigJson);
        } catch (Exception e) {
            Log.d("WordBliss", "Call did not went for fetching LeaderBoardId");
            Analytics.logException(e);
            return;
        }
        FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false);
    }

    /**
     * isDartActionHandled starts false and is set only inside a matched case. With no default
     * branch, an unknown action name passes through the switch and returns false.
     */
    public static boolean handleDartCall(MethodCall processedCall) {
        String actionType = processedCall.argument("a");
        JSONObject data = new JSONObject();
        boolean isDartActionHandled = false;
        switch (actionType) {
            // The call's lbId is stored as leaderBoardId; the four rank and score fields keep
            // their names. The callback below runs even if a put fails, carrying the keys added so
            // far.
            case LEADER_BOARD_ID_FETCH_SUCCESS:
                try {
                    data.put("leaderBoardId", processedCall.argument("lbId"));
                    data.put("curRankOfTeam", processedCall.argument("curRankOfTeam"));
                    data.put("lastRankOfTeam", processedCall.argument("lastRankOfTeam"));
                    data.put("curRankOfUser", processedCall.argument("curRankOfUser"));
                    data.put("curScoreOfTeam", processedCall.argument("curScoreOfTeam"));
                } catch (Exception e) {
                    Log.i("WordBliss", "assignLeaderBoardId: exception " + e.toString());
                    Analytics.logException(e);
                }
                GameSpecific.sendCallBack("tvtEventGetAndSetObj.assignLeaderBoardId", data.toString());
                isDartActionHandled = true;
                break;

            // Carries the same rank fields as lbFetchSuccess, with finalFetch in place of the id,
            // and sends them to performRankAction.
            case LEADER_BOARD_FETCHED:
                try {
                    data.put("finalFetch", processedCall.argument("finalFetch"));
                    data.put("curRankOfTeam", processedCall.argument("curRankOfTeam"));
                    data.put("lastRankOfTeam", processedCall.argument("lastRankOfTeam"));
                    data.put("curRankOfUser", processedCall.argument("curRankOfUser"));
                    data.put("curScoreOfTeam", processedCall.argument("curScoreOfTeam"));
                } catch (Exception e) {
                    Log.i("WordBliss", "Final fetch: exception " + e.toString());
                    Analytics.logException(e);
                }
                GameSpecific.sendCallBack("tvtEventGetAndSetObj.performRankAction", data.toString());
                isDartActionHandled = true;
                break;
            case USER_TVT_LB_SERVER_SCORE:
                // Here the callback sits inside the try, so a failed put sends nothing, unlike the
                // two leaderboard branches above.
                try {

                    data.put("score", processedCall.argument("score"));
                    GameSpecific.sendCallBack("tvtNativeCallHandlerObj.userTVTLbServerScore", data.toString());

                } catch (Exception e) {
                    Log.i("WordBliss", "Close Team: exception " + e.toString());
                    Analytics.logException(e);
                }
                isDartActionHandled = true;
                break;
            case CLOSE_TVT:
                // The same rule applies: the callback runs only if all seven puts succeed.
                try {
                    data.put("isBackToPuzzle", processedCall.argument("isBackToPuzzle"));
                    data.put("shouldStopIconSurfacing", processedCall.argument("shouldStopIconSurfacing"));
                    data.put("isClaimAndContinue",processedCall.argument("isClaimAndContinue"));

                    data.put("curRankOfTeam", processedCall.argument("curRankOfTeam"));
                    data.put("lastRankOfTeam", processedCall.argument("lastRankOfTeam"));
                    data.put("curRankOfUser", processedCall.argument("curRankOfUser"));
                    data.put("curScoreOfTeam", processedCall.argument("curScoreOfTeam"));

                    GameSpecific.sendCallBack("tvtNativeCallHandlerObj.handleCloseTeamApp", data.toString());

                } catch (Exception e) {
                    Log.i("WordBliss", "Close Team: exception " + e.toString());
                    Analytics.logException(e);
                }
                isDartActionHandled = true;
                break;

            case CLAIM_AND_CONTINUE:
                // Reads no arguments and passes an empty string, not "{}".
                try {
                    GameSpecific.sendCallBack("tvtEventRewardObj.handleClaimAndContinue", "");
                } catch (Exception e) {
                    Log.i("WordBliss", "CLAIM_AND_CONTINUE tvt exception" + e.toString());
                    Analytics.logException(e);
                }
                isDartActionHandled = true;
                break;
        }
        // True for each of the five handled names.
        return isDartActionHandled;
    }

}
