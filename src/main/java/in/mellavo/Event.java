/*
 * Keeps the player's event and team-event state in static fields, restores it from a stored JSON
 * leaderboard file and asks the server for a fresh leaderboard. refreshLeaderboard calls load
 * first, picks the leagues or events service from the stored tournament variant, and sends the
 * stored sync payload through a new Controller. respHandler and respHandlerLeagues turn a server
 * leaderboard into a new rank and a name-to-score map by comparing each entry with the loaded
 * userScore, so their ranks mean something only after load has run. All state is static and shared
 * by every caller.
 */
package in.mellavo;

import android.util.Log;

import in.mellavo.common.Controller;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Event {

    /**
     * Null until refreshLeaderboard gets as far as sending; each send then replaces it with a new
     * Controller.
     */
    public static Controller eventController = null;

    // data sent to the server when refreshing the leaderboard
    private static String dataForSync = "";
    /**
     * Sent instead of dataForSync when the stored tournamentVariant is 5; it must parse as a JSON
     * object or refreshLeaderboard sends nothing.
     */
    private static String dataForSyncLeagues = "";
    /**
     * Rank as last stored; respHandler logs it next to the freshly computed userNewRank but never
     * changes it.
     */
    private static int userRank = 0;
    /**
     * The player's score that every leaderboard entry is compared against when a new rank is
     * computed.
     */
    private static int userScore = 0;
    private static int eventExpireTimestamp = 0;
    private static int eventEndTimestamp = 0;
    private static int currentGroupTarget = 0;
    private static boolean isEventRewardClaimed = false;
    private static boolean isUserPutInLeaderboard = false;
    private static boolean isUserPartOfCurrentTvtEvent = false;
    private static int userNewRank = 0;
    /**
     * Null until a successful response is handled; each response replaces the whole map rather
     * than adding to it, keyed by member name or uid.
     */
    private static HashMap<String, Integer> leaderboardHashMap = null;
    /**
     * Variant 5 routes refreshLeaderboard to the leagues service; any other value, including the
     * default 0, uses the events service.
     */
    private static int tournamentVariant = 0;
    /**
     * Compared with each league entry's ua value to break score ties; load reads the next-event
     * fields only when this key is present.
     */
    private static int lastScoreUpdate = 0;
    private static int nextEventStartTime = 0;
    private static int nextEventDuration = 0;
    private static boolean treasureHuntEvent = false;
    private static int userGroupScore = 0;
    private static  boolean isAllChestClaimed = false;

    //tvt specific flags
    private static int tvtEventStartTimeStamp = 0;
    private static int tvtEventEndTimeStamp = 0;
    private static int tvtLastRankOfTeam = 0;
    private static int tvtCurRankOfTeam = 0;
    private static boolean isEligibleForTvtReward = false;
    private static boolean isTvtEventRunningOnClient = false;
    /**
     * -1 until a stored team-event ID is loaded.
     */
    private static int tvtEventIDRunningOnClient = -1;
    private static boolean isUserPutInTvtLeaderBoard = false;
    /**
     * Stays at 2 unless the stored file sets it.
     */
    private static int tvtRankNotifCap = 2;

    public static int getCurrentGroupTarget() {
        return currentGroupTarget;
    }

    public static int getCurrentTeamRank() {
        return tvtCurRankOfTeam;
    }

    public static String getDataForSync() {
        return dataForSync;
    }

    public static String getDataForSyncLeagues() {
        return dataForSyncLeagues;
    }

    public static int getEventEndTimestamp() {
        return eventEndTimestamp;
    }

    public static int getEventExpireTimestamp() {
        return eventExpireTimestamp;
    }

    public static boolean getIsEligibleForTvtReward() {
        return isEligibleForTvtReward;
    }

    public static boolean getIsTvtEventRunningOnClient() {
        return isTvtEventRunningOnClient;
    }

    public static boolean getIsUserPartOfCurrentTvtEvent() {
        return isUserPartOfCurrentTvtEvent;
    }

    public static boolean getIsUserPutInTvtLeaderBoard() {
        return isUserPutInTvtLeaderBoard;
    }

    public static int getLastSavedTeamRank() {
        return tvtLastRankOfTeam;
    }

    /**
     * Returns the field's map itself, so changes a caller makes land in the shared map, and a
     * later response is seen only by calling again.
     */
    public static HashMap<String, Integer> getLeaderboardHashMap() {
        return leaderboardHashMap;
    }

    public static int getNextEventDuration() {
        return nextEventDuration;
    }

    public static int getNextEventStartTime() {
        return nextEventStartTime;
    }

    public static boolean getTreasureHuntEvent() {
        return treasureHuntEvent;
    }

    public static int getTvtEventEndTimeStamp() {
        return tvtEventEndTimeStamp;
    }

    public static int getTvtEventIDRunningOnClient() {
        return tvtEventIDRunningOnClient;
    }

    public static int getTvtEventStartTimeStamp() {
        return tvtEventStartTimeStamp;
    }

    public static int getTvtRankNotifCap() {
        return tvtRankNotifCap;
    }

    public static int getUserGroupScore() {
        return userGroupScore;
    }

    public static int getUserNewRank() {
        return userNewRank;
    }

    public static int getUserRank() {
        return userRank;
    }

    public static int getUserScore() {
        return userScore;
    }

    public static boolean isAllChestClaimed() {
        return isAllChestClaimed;
    }

    public static boolean isEventRewardClaimed() {
        return isEventRewardClaimed;
    }

    public static boolean isUserPutInLeaderboard() {
        return isUserPutInLeaderboard;
    }

    /**
     * Copies each key present in the stored leaderboard file into its field; an absent key leaves
     * the current value untouched, so state from an earlier load survives. Returns false on any
     * failure, such as text that is not a JSON object or a key holding the wrong type; fields
     * assigned before the failing key keep their new values.
     */
    public static boolean load() {
        boolean status = true;

        try {
            String eventLog = GameSpecific.loadFromLocalStorage("bliss_events_leaderboard.json");
            JSONObject data = new JSONObject(eventLog);
            if (data.has("dataForSync")) {
                Event.dataForSync = data.getString("dataForSync");
            }

            if (data.has("dataForSyncLeagues")) {
                Event.dataForSyncLeagues = data.getString("dataForSyncLeagues");
            }

            if (data.has("userRank")) {
                Event.userRank = data.getInt("userRank");
            }

            if (data.has("score")) {
                Event.userScore = data.getInt("score");
            }

            if (data.has("eventEndTimeStamp")) {
                Event.eventEndTimestamp = data.getInt("eventEndTimeStamp");
            }

            if (data.has("eventExpireTimestamp")) {
                Event.eventExpireTimestamp = data.getInt("eventExpireTimestamp");
            }

            if (data.has("eventRewardClaimed")) {
                Event.isEventRewardClaimed = data.getBoolean("eventRewardClaimed");
            }

            if (data.has("userPutInLeaderBoard")) {
                Event.isUserPutInLeaderboard = data.getBoolean("userPutInLeaderBoard");
            }

            if (data.has("tournamentVariant")) {
                Event.tournamentVariant = data.getInt("tournamentVariant");
            }

            // The two next-event fields are read only when lastScoreUpdate exists in the file;
            // otherwise they keep their previous values.
            if (data.has("lastScoreUpdate")) {
                Event.lastScoreUpdate = data.getInt("lastScoreUpdate");
                if (data.has("nextEventStartTime")) {
                    Event.nextEventStartTime = data.getInt("nextEventStartTime");
                }
                if (data.has("nextEventDuration")) {
                    Event.nextEventDuration = data.getInt("nextEventDuration");
                }
            }

            // isNull is true for a missing key as well as for an explicit null, so from here on
            // absent keys are skipped just as has skips them above, and null values are skipped
            // too.
            if (!data.isNull("treasureHuntEvent")) {
                Event.treasureHuntEvent = data.getBoolean("treasureHuntEvent");
            }

            if (!data.isNull("currentGroupScore")) {
                Event.userGroupScore = data.getInt("currentGroupScore");
            }

            if (!data.isNull("currentGroupTarget")) {
                Event.currentGroupTarget = data.getInt("currentGroupTarget");
            }

            if (!data.isNull("isAllChestClaimed")) {
                Event.isAllChestClaimed =  data.getBoolean("isAllChestClaimed");
            }

            if (!data.isNull("tvtEventStartTimeStamp")) {
                Event.tvtEventStartTimeStamp = data.getInt("tvtEventStartTimeStamp");
            }

            if (!data.isNull("tvtEventEndTimeStamp")) {
                Event.tvtEventEndTimeStamp = data.getInt("tvtEventEndTimeStamp");
            }

            if (!data.isNull("tvtLastRankOfTeam")) {
                Event.tvtLastRankOfTeam = data.getInt("tvtLastRankOfTeam");
            }

            if (!data.isNull("tvtCurRankOfTeam")) {
                Event.tvtCurRankOfTeam = data.getInt("tvtCurRankOfTeam");
            }

            if (!data.isNull("isEligibleForTvtReward")) {
                Event.isEligibleForTvtReward = data.getBoolean("isEligibleForTvtReward");
            }

            if (!data.isNull("isTvtEventRunningOnClient")) {
                Event.isTvtEventRunningOnClient = data.getBoolean("isTvtEventRunningOnClient");
            }

            if (!data.isNull("tvtEventIDRunningOnClient")) {
                Event.tvtEventIDRunningOnClient = data.getInt("tvtEventIDRunningOnClient");
            }

            if (!data.isNull("isUserPutInTvtLeaderBoard")) {
                Event.isUserPutInTvtLeaderBoard = data.getBoolean("isUserPutInTvtLeaderBoard");
            }

            if (!data.isNull("tvtRankNotifCap")) {
                Event.tvtRankNotifCap = data.getInt("tvtRankNotifCap");
            }

            // The stored key is isUserPartOfCurrentEvent, without Tvt, yet it fills the team-event
            // field.
            if (!data.isNull("isUserPartOfCurrentEvent")) {
                Event.isUserPartOfCurrentTvtEvent = data.getBoolean("isUserPartOfCurrentEvent");
            }



        } catch (Exception e) {
            Log.i("WordBliss", "No data for event yet, " + e.getMessage());
            status = false;
        }

        return status;
    }

    /**
     * Builds the refresh request from the stored sync data and sends it. It returns without a
     * request when load fails or the chosen payload does not parse as JSON. The message has the
     * form {c: category, a: action, d: payload} and travels as the data value of the POST fields.
     */
    public static void refreshLeaderboard () {

        String dataToSync;

        String category;
        String action;
        String url;

        // The file is loaded first, so the variant and the sync data below are the stored ones. If
        // it cannot be loaded, nothing is sent.
        Boolean status = Event.load();

        if (!status) {
            Log.e("WordBliss", "event notif log: unable to load file");
            return;
        }

        if(Event.tournamentVariant == 5){
            dataToSync = Event.getDataForSyncLeagues();
            // Util.isStaging picks the staging or production host; the path is the same on both.
            if (Util.isStaging()) {
                url = "https://staging.game-api.example/login/rest";
            } else {
                url = "https://prod.game-api.example/login/rest";
            }
            category = "leagues";
            action = "refresh";

        } else {
            dataToSync = Event.getDataForSync();
            if (Util.isStaging()) {
                url = "https://staging.game-api.example/word/rest";
            } else {
                url = "https://prod.game-api.example/word/rest";
            }
            category = "events";
            action = "refreshLeaderBoardV1";
        }

        HashMap<String, String> postData = new HashMap<>();

        try {
            JSONObject msgObj = new JSONObject();
            msgObj.put("c", category);
            msgObj.put("a", action);
            // Parsing the payload here means malformed sync text is caught below and the request
            // is skipped instead of being sent.
            msgObj.put("d", new JSONObject(dataToSync));

            postData.put("data", msgObj.toString());
        } catch (Exception e) {
            Log.e("WordBliss", "event notif log: json exception" + e.getMessage());

            return;
        }

        Log.e("WordBliss", "event notif log: request sent: " + postData.get("data"));
        // Each request gets a fresh Controller, which replaces any earlier one held in the static
        // field.
        Event.eventController = new Controller(url);
        Event.eventController.sendHttpRequest(category, action, postData);
    }

    /**
     * Handles an events response whose lb field is a JSON array encoded as a string, each entry
     * holding Member and Score. The new rank is one plus the number of entries scoring strictly
     * higher, so ties share a rank: with userScore 50 and scores 80, 50 and 30, rankHigh is 1,
     * rankLow is 1 and the new rank is 2. When status is false nothing changes.
     */
    public static void respHandler(String method, JSONObject response, Boolean status) {
        if (status) {
            int newRank = 0;
            int rankHigh = 0;
            int rankLow = 0;
            HashMap<String, Integer> leaderboardTemp = new HashMap<>();
            try {
                JSONArray players = new JSONArray(response.getString("lb"));

                for (int i = 0; i < players.length(); i++) {
                    JSONObject playerRanking = players.getJSONObject(i);
                    int curPlayerScore = playerRanking.getInt("Score");

                    // A repeated Member keeps only its last score in the map, but every entry
                    // still counts toward the rank.
                    leaderboardTemp.put(playerRanking.getString("Member"), curPlayerScore);

                    if (Event.userScore > curPlayerScore) {
                        rankLow += 1;
                    } else if (Event.userScore < curPlayerScore) {
                        rankHigh += 1;
                    }
                    // If player score is same then we do nothing
                }
            } catch (Exception e) {
                // A parse failure is only logged; the rank and map below still take whatever was
                // counted before it, so a missing lb field gives rank 1 and an empty map.
                Log.e("WordBliss", "event notif log: exception while parsing the response from server");
                e.printStackTrace();
            }
            // The player ranks right after all users with a higher score
            newRank = rankHigh + 1;

            // Now save the new rank and update the global leaderboard object with this new data
            Event.userNewRank = newRank;
            Event.leaderboardHashMap = leaderboardTemp;
            Log.e("WordBliss", "event notif log: the new rank after sync is: " + newRank + ", old rank is:" +
                    Event.userRank + ", above:" + rankHigh + ", below:" + rankLow);
        } else {
            Log.e("WordBliss", "event notif log: request failure");
        }
    }

    /**
     * Handles a leagues response whose lb string holds entries with uid, sc and ua. Unlike
     * respHandler, equal scores are split by comparing ua with lastScoreUpdate: an entry with a
     * larger ua ranks below the player, a smaller one ranks above, and an equal one counts on
     * neither side. It also stores userGroupScore as the sum of every entry's score plus the
     * player's own.
     */
    public static void respHandlerLeagues(String method, JSONObject response, Boolean status) {
        if (status) {
            int score = 0;
            int newRank = 0;
            int rankHigh = 0;
            int rankLow = 0;
            HashMap<String, Integer> leaderboardTemp = new HashMap<>();
            try {
                JSONArray players = new JSONArray(response.getString("lb"));

                for (int i = 0; i < players.length(); i++) {
                    JSONObject playerRanking = players.getJSONObject(i);
                    int curPlayerScore = playerRanking.getInt("sc");
                    int curPlayerUA = playerRanking.getInt("ua");
                    String uid = playerRanking.getString("uid");

                    leaderboardTemp.put(uid, curPlayerScore);

                    if (Event.userScore > curPlayerScore) {
                        rankLow += 1;
                        Log.d("WordBliss", "event notif log: " + uid + ", score " + curPlayerScore + ", below");
                    } else if (Event.userScore < curPlayerScore) {
                        rankHigh += 1;
                        Log.d("WordBliss", "event notif log: " + uid + ", score " + curPlayerScore + ", above");
                    } else{
                        // Example: userScore 50 and lastScoreUpdate 100 with entries (80, ua 90),
                        // (50, ua 90) and (50, ua 120) give rankHigh 2 and rankLow 1, so the new
                        // rank is 3.
                        if(Event.lastScoreUpdate < curPlayerUA){
                            rankLow += 1;
                        } else if(Event.lastScoreUpdate > curPlayerUA){
                            rankHigh += 1;
                        }
                        Log.d("WordBliss", "event notif log: " + uid + ", score " + curPlayerScore + ", same");
                    }

                    // Running total of the entries' scores; in the example above it reaches 180
                    // before the player's 50 is added, giving 230.
                    score += curPlayerScore;

                }
            } catch (Exception e) {
                Log.e("WordBliss", "event notif log: exception while parsing the response from server");
                e.printStackTrace();
            }
            // Added after the try block, so the player's score is included even when parsing
            // stopped partway.
            score += Event.userScore;
            // The player ranks right after all users placed above
            newRank = rankHigh + 1;

            // Now save the new rank and update the global leaderboard object with this new data
            Event.userNewRank = newRank;
            Event.leaderboardHashMap = leaderboardTemp;
            Event.userGroupScore = score;
            Log.e("WordBliss", "event notif log: the new rank after sync is: " + newRank + ", old rank is:" +
                    Event.userRank + ", above:" + rankHigh + ", below:" + rankLow);
        } else {
            Log.e("WordBliss", "event notif log: request failure");
        }
    }
}
