/*
 * Builds JSON messages for the Flutter mini-game module and forwards calls coming back from Dart
 * to the JavaScript game layer. Most outbound methods create a JSONObject with a "route" naming a
 * game or feature and an "action". They add fields parsed from colon-separated strings and pass
 * the string to FlutterBridge.sendDataToFlutterModule. Inbound, handleDartCall copies the known
 * arguments of a MethodCall into one JSONObject and picks a callback using the "a" argument. JSON
 * and parse errors are caught and logged, and most senders still send the message with whatever
 * fields were added before the failure. No state is kept between calls.
 */
package in.mellavo.common;

import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;

public class PSMiniGames {
    /**
     * Game names used as "route" values and inside colon-separated game id lists;
     * getContentNameFromGameName maps six of them to the lowercase content keys below.
     */
    public final static String WORD_HUNT = "WordHunt";
    public final static String WORD_SEARCH = "WordSearch";
    public final static String TRIVIA = "Trivia";
    public final static String LETTER_HUNT = "LetterHunt";
    public final static String SPELLBINDER = "SpellBinder";
    public final static String LETTER_RUSH = "LetterRush";
    public final static String PSCONTENT = "PSContent";
    public final static String BOGGLE = "Boggle";

    public final static String WORD_HUNT_CONTENT = "word_hunt";
    public final static String WORD_SEARCH_FOR_CONTENT = "word_search";
    public final static String BOGGLE_FOR_CONTENT = "boggle";
    public final static String TRIVIA_FOR_CONTENT = "trivia";
    public final static String ANAGRAM = "anagram";
    public final static String GUESS_RIGHT_WORD = "guess_right_word";
    public final static String LB_LITE = "lbLite";

    /**
     * These action strings are only sent with route LETTER_RUSH, by the fetch, refresh and sync
     * methods further down.
     */
    public static final String ACTION_REFRESH_REQUEST = "refreshRequest";
    public static final String ACTION_FETCH_REQUEST = "fetchRequest";
    public static final String ACTION_SYNC_USER_SCORE = "syncUserScore";
    public static final String SHOW_TOASTER = "showToaster";

    public static final String UPDATE_USER_VARIANT = "updateUserVariant";

    /**
     * Sends one "init" message per id in gamesIds, split on ':'. For example, "Trivia:Boggle"
     * gives two messages with routes "Trivia" and "Boggle". An empty string still yields one
     * message with an empty route, because split returns a single empty element, and trailing
     * separators produce no extra message.
     */
    public static void initMiniGames(String gamesIds){
        Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling initMiniGames");
        String gamesList[] = gamesIds.split(":");
        for(int i=0;i<gamesList.length;i++) {
            JSONObject initGamesResources = new JSONObject();
            try {
                initGamesResources.put("route", gamesList[i]);
                initGamesResources.put("action", "init");
            }catch(Exception e){
                Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling initMiniGames catch");
            }
            FlutterBridge.sendDataToFlutterModule(initGamesResources.toString(), false);
        }
    }

    /**
     * Sends a single PSContent init message with one key per active game, each set to 1. For
     * example, "Trivia:LetterRush" gives route PSContent, action init, trivia 1 and anagram 1. A
     * repeated name just overwrites the same key, and names with no mapping become keys unchanged.
     */
    public static void initPSContent(String activeGamesIds){
        Log.d("WordBliss", "PSMiniGames -> control reached on Native side initPSContent");
        String activeGamesList[] = activeGamesIds.split(":");
        JSONObject initPSContent = new JSONObject();
        try {
            initPSContent.put("route", PSCONTENT);
            initPSContent.put("action", "init");
            for(int i=0;i<activeGamesList.length;i++) {
                 String gameName = getContentNameFromGameName(activeGamesList[i]);
                initPSContent.put(gameName, 1);
            }
        }catch(Exception e){
            Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling initPSContent catch");
        }
        FlutterBridge.sendDataToFlutterModule(initPSContent.toString(), false, true);
    }

    /**
     * Names not listed fall through and come back unchanged; a null argument throws, because a
     * switch on a String dereferences it.
     */
    public static String getContentNameFromGameName(String gameName){
        switch (gameName){
            case WORD_SEARCH:
                gameName = WORD_SEARCH_FOR_CONTENT;
                break;
            case TRIVIA:
                gameName = TRIVIA_FOR_CONTENT;
                break;
            case LETTER_RUSH:
                gameName = ANAGRAM;
                break;
            case WORD_HUNT:
                gameName = WORD_HUNT_CONTENT;
                break;
            case SPELLBINDER:
                gameName = GUESS_RIGHT_WORD;
                break;
            case BOGGLE:
                gameName = BOGGLE_FOR_CONTENT;
                break;
        }
        return gameName;
    }

    /**
     * Same per-game fan-out as initMiniGames, with each message also carrying the new variant
     * number.
     */
    public static void updateUserVariant(String gamesIds, int updatedUserVariant){
        Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling updateUserVariant " + updatedUserVariant);
        String gamesList[] = gamesIds.split(":");
        for(int i=0;i<gamesList.length;i++) {
            JSONObject updateUserVar = new JSONObject();
            try {
                updateUserVar.put("route", gamesList[i]);
                updateUserVar.put("action", UPDATE_USER_VARIANT);
                updateUserVar.put("updatedUserVariant", updatedUserVariant);
            }catch(Exception e){
                Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling updateUserVariant catch");
            }
            FlutterBridge.sendDataToFlutterModule(updateUserVar.toString(), false);
        }
    }

    /**
     * The config string is passed through whole under "config". Here the send sits inside the try,
     * so a JSON error means nothing is sent and nothing is logged.
     */
    public static void initLetterHunt(String config){
        try {
            JSONObject letterHuntInit = new JSONObject();
            letterHuntInit.put("route", LETTER_HUNT);
            letterHuntInit.put("action", "init");
            letterHuntInit.put("config", config);
            Log.d("WordBliss", "initLetterHunt init call ");
            FlutterBridge.sendDataToFlutterModule(letterHuntInit.toString(), false, true);
        }catch(Exception e){

        }
    }

    /**
     * Routes LetterHunt, SpellBinder and WordHunt get gameInfo unparsed as "info". Every other
     * route needs at least five colon-separated fields: tickets and end time as ints, then event
     * id, theme and screen name. For example, "3:900:ev1:space:home" gives currentTickets 3 and
     * endTimeStamp 900. If a field is missing or an int fails to parse, the catch leaves out that
     * field and every later one, but the message is still sent.
     */
    public static void playGame(String route, String gameInfo){
        Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling playGame " + route + gameInfo);

        JSONObject playGame = new JSONObject();
        // The split runs for every route, even the three that use the raw string.
        String infoList[] = gameInfo.split(":");
        try {
            playGame.put("route", route);
            playGame.put("action", "open");
            if(route.equals(LETTER_HUNT) || route.equals(SPELLBINDER) || route.equals(WORD_HUNT)) {
                playGame.put("info", gameInfo);
            } else {
                // Integer.parseInt rejects values outside int range, so both numbers must fit in
                // 32 bits. Otherwise the catch drops that field and the ones after it.
                playGame.put("currentTickets", Integer.parseInt(infoList[0]));
                playGame.put("endTimeStamp", Integer.parseInt(infoList[1]));
                playGame.put("miniEventID", infoList[2]);
                playGame.put("puzzleTheme", infoList[3]);
                playGame.put("screenName", infoList[4]);
            }
        }catch(Exception e){
            Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling playGame catch");
        }
        // The banner flag follows Mediation's setting, but it is forced off for LetterHunt.
        boolean shouldDisplayBanner = Mediation.getInstance().getShouldShowFlutterBanner();
        if(route.equals(LETTER_HUNT)){
            shouldDisplayBanner = false;
        }
        // The banner position is set on the bridge before the open message goes out.
        setFlutterBannerPosition(route);
        // This is the only sender in this class that passes true as the second argument and
        // supplies a banner flag.
        FlutterBridge.sendDataToFlutterModule(playGame.toString(), true, false, shouldDisplayBanner);
    }

    /**
     * Trivia, LetterRush, Boggle and WordSearch set the banner to top. Every other route,
     * including unknown or empty ones, passes false.
     */
    public static void setFlutterBannerPosition(String route) {
        boolean placeTop;
        switch (route){
            case TRIVIA:
            case LETTER_RUSH:
            case BOGGLE:
            case WORD_SEARCH:
                placeTop = true;
                break;
            default:
                placeTop = false;
                break;
        }
        FlutterBridge.setFlutterBannerPositionTop(placeTop);
    }

    /**
     * Only the first colon-separated field is read. Boolean.parseBoolean treats anything except a
     * case-insensitive "true" as false, so "yes" disables play-another.
     */
    public static void updatePlayAnotherStatus(String route, String gameInfo){
        Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling updatePlayAnotherStatus");

        JSONObject playGame = new JSONObject();
        String infoList[] = gameInfo.split(":");
        try {
            playGame.put("route", route);
            playGame.put("action", "updatePlayAnotherStatus");
            playGame.put("enablePlayAnother", Boolean.parseBoolean(infoList[0]));
        }catch(Exception e){
            Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling updatePlayAnotherStatus catch");
        }
        FlutterBridge.sendDataToFlutterModule(playGame.toString(), false);
    }

    /**
     * Routes other than LetterHunt, SpellBinder and WordHunt need five colon-separated fields: a
     * hyphenated ticket token, a tournament name and three ints. For example, "t-2:Cup:50:600:3"
     * yields ticketsRequiredToPlay 2, tournamentName "Cup", coinsRequiredToPlay 50, eventTime 600
     * and ftuePlayDelay 3. The three excluded routes get the whole string as "config". A failure
     * partway keeps the fields put before it.
     */
    public static void configData(String route, String configData){
        Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling configData " + configData);
        String configs[] = configData.split(":");
        JSONObject game = new JSONObject();
        try {
            game.put("route", route);
            game.put("action", "config");
            if(!route.equals(LETTER_HUNT) && !route.equals(SPELLBINDER) && !route.equals(WORD_HUNT)) {
                game.put("ticketsRequiredToPlay", getRequiredTicketCount(configs[0]));
                game.put("tournamentName", configs[1]);
                game.put("coinsRequiredToPlay", Integer.parseInt(configs[2]));
                game.put("eventTime", Integer.parseInt(configs[3]));
                game.put("ftuePlayDelay", Integer.parseInt(configs[4]));
            }else{
                game.put("config", configData);
            }
        }catch(Exception e){
            Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling configData catch");
        }
        FlutterBridge.sendDataToFlutterModule(game.toString(), false, true);
    }

    /**
     * Returns the integer after the first hyphen, so "pack-4" gives 4, and any later hyphenated
     * parts are ignored. With no hyphen it throws ArrayIndexOutOfBoundsException, and a
     * non-numeric part throws NumberFormatException. Neither is caught here; in configData they
     * fall into that method's catch.
     */
    public static int getRequiredTicketCount(String bundleForIcon){
        int ticketCount;
        String bundleSplitUp[] = bundleForIcon.split("-");
        ticketCount = Integer.parseInt(bundleSplitUp[1]);
        return ticketCount;
    }

    /**
     * Expects "route:icon:coins". For example, "Trivia:2:150" gives route Trivia, icon 2 and
     * curCoins 150. The route comes from the string itself, not from a separate parameter.
     */
    public static void sendIconForOutro(String dataToSendForIcon){
        Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling sendIconForOutro " + dataToSendForIcon);
        String infoList[] = dataToSendForIcon.split(":");
        JSONObject iconInfo = new JSONObject();
        try {
            iconInfo.put("route", infoList[0]);
            iconInfo.put("action", "update_data");
            iconInfo.put("icon", Integer.parseInt(infoList[1]));
            iconInfo.put("curCoins", Integer.parseInt(infoList[2]));
        }catch(Exception e){
            Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling sendIconForOutro catch");
        }
        FlutterBridge.sendDataToFlutterModule(iconInfo.toString(), false);
    }

    /**
     * Expects "route:flag", as in "Boggle:true". Any flag other than "true" reads as false, and a
     * missing flag is caught, which leaves only route and action.
     */
    public static void updateVideoAvailableStatus(String videoAvailableData){
        Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling updateVideoAvailableStatus " + videoAvailableData);
        String isVideoAvailableList[] = videoAvailableData.split(":");
        JSONObject isVideoAvailableForItsRoute = new JSONObject();
        try {
            isVideoAvailableForItsRoute.put("route", isVideoAvailableList[0]);
            isVideoAvailableForItsRoute.put("action", "update_data");
            isVideoAvailableForItsRoute.put("isVideoAvailable", Boolean.parseBoolean(isVideoAvailableList[1]));
        }catch(Exception e){
            Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling updateVideoAvailableStatus catch");
        }
        FlutterBridge.sendDataToFlutterModule(isVideoAvailableForItsRoute.toString(), false);
    }

    /**
     * tourType is passed unchanged as "data" under action lbLite; the toaster message below has
     * the same shape with a different action.
     */
    public static void checkAndShowLBLiteOnFlutter(String route, String tourType){
        Log.d("WordBliss", "PSMiniGames -> control reached on Native side and checkAndShowLBLiteOnFlutter" + tourType);
        JSONObject isLbLite = new JSONObject();
        try {
            isLbLite.put("route", route);
            isLbLite.put("action", LB_LITE);
            isLbLite.put("data", tourType);
        }catch(Exception e){
            Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling checkAndShowLBLiteOnFlutter catch");
        }
        FlutterBridge.sendDataToFlutterModule(isLbLite.toString(), false);
    }

    public static void showTicketGrantToasterOnFlutter(String route, String tourType){
        Log.d("WordBliss", "PSMiniGames -> control reached on Native side and showTicketGrantToasterOnFlutter" + tourType);
        JSONObject showToaster = new JSONObject();
        try {
            showToaster.put("route", route);
            showToaster.put("action", SHOW_TOASTER);
            showToaster.put("data", tourType);
        }catch(Exception e){
            Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling showTicketGrantToasterOnFlutter catch");
        }
        FlutterBridge.sendDataToFlutterModule(showToaster.toString(), false);
    }

    /**
     * This and the next two methods always address route LetterRush; their route parameter travels
     * in the "data" field.
     */
    public static void sendRequestDataToFlutterForFetch(String route, boolean isStaging ){
        Log.d("WordBliss", "PSMiniGames -> control reached on Native side and sendRequestDataToFlutterForFetch" + route);
        JSONObject fetchProperties = new JSONObject();
        try {
            fetchProperties.put("route", LETTER_RUSH);
            fetchProperties.put("action", ACTION_FETCH_REQUEST);
            fetchProperties.put("data", route);
            fetchProperties.put("isStaging", isStaging);
        }catch(Exception e){
            Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling sendRequestDataToFlutterForFetch catch");
        }
        FlutterBridge.sendDataToFlutterModule(fetchProperties.toString(), false);
    }

    /**
     * Same shape as the fetch request, plus a refreshEndPoint field.
     */
    public static void sendRequestDataToFlutterForRefresh(String route , String endpoint, boolean isStaging){
        Log.d("WordBliss", "PSMiniGames -> control reached on Native side and sendRequestDataToFlutterForRefresh" + route);
        JSONObject refreshProperties = new JSONObject();
        try {
            refreshProperties.put("route", LETTER_RUSH);
            refreshProperties.put("action", ACTION_REFRESH_REQUEST);
            refreshProperties.put("data", route);
            refreshProperties.put("refreshEndPoint", endpoint);
            refreshProperties.put("isStaging", isStaging);
        }catch(Exception e){
            Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling sendRequestDataToFlutterForRefresh catch");
        }
        FlutterBridge.sendDataToFlutterModule(refreshProperties.toString(), false);
    }

    public static void sendRequestDataToFlutterForSyncScore(String route, boolean isStaging){
        JSONObject syncProperties = new JSONObject();
        try {
            syncProperties.put("route", LETTER_RUSH);
            syncProperties.put("action", ACTION_SYNC_USER_SCORE);
            syncProperties.put("data", route);
            syncProperties.put("isStaging", isStaging);
        }catch(Exception e){
            Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling sendRequestDataToFlutterForSyncScore catch");
        }
        FlutterBridge.sendDataToFlutterModule(syncProperties.toString(), false);
    }

    /**
     * Inbound direction: forwards the JSON built in handleDartCall to the JS callback
     * psMiniGamesObj.closeGame.
     */
    public static void closeGame(JSONObject dataToSend){
        Log.i("WordBliss", "PSMiniGames -> control reached on Native side and calling closeGame");
        Util.sendJSCallBack("psMiniGamesObj.closeGame", dataToSend.toString());
    }
    /**
     * Both reward-video messages carry only route and action.
     */
    public static void onRewardVideoClose(String route) {
        Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling onRewardVideoClose");
        JSONObject infoList = new JSONObject();
        try {
            infoList.put("route", route);
            infoList.put("action", "onreward_close");
        }catch(Exception e){
            Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling onRewardVideoClose catch");
        }
        FlutterBridge.sendDataToFlutterModule(infoList.toString(), false);
    }
    public static void onRewardVideoComplete(String route) {
        Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling onRewardVideoComplete");
        JSONObject infoList = new JSONObject();
        try {
            infoList.put("route", route);
            infoList.put("action", "onreward_complete");
        }catch(Exception e){
            Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling onRewardVideoComplete catch");
        }
        FlutterBridge.sendDataToFlutterModule(infoList.toString(), false);
    }

    /**
     * handleDartCall passes the MethodCall's method name here, not an argument value.
     */
    public static void startRewardedVideo(String eventCause) {
        Log.i("WordBliss", "PSMiniGames -> control reached on Native side and calling startRewardedVideo");
        Util.sendJSCallBack("psMiniGamesObj.startRewardedVideo", eventCause);
    }

    public static void updateContentAllocation(JSONObject dataToSend) {
        Log.i("WordBliss", "PSMiniGames -> control reached on Native side and calling updateContentAllocation");
        Util.sendJSCallBack("psMiniGamesObj.updateContentAllocation", dataToSend.toString());
    }

    /**
     * Callbacks that have no payload pass an empty string as their argument.
     */
    public static void updatePSContentCheckAndDownloadStatus(){
        Util.sendJSCallBack("psMiniGamesObj.updatePSContentCheckAndDownloadStatus", "");
    }

    public static void playInterstitial(){
        Util.sendJSCallBack("psMiniGamesObj.playInterstitial", "");
    }

    public static void handleMiniGamesData(JSONObject data){
        Log.i("WordBliss", "PSMiniGames -> control reached on Native side and calling handleMiniGamesData");
        Util.sendJSCallBack("psMiniGamesObj.handleMiniGamesData", data.toString());
    }

    public static void onPlayAnotherAction(){
        Util.sendJSCallBack("psMiniGamesObj.onPlayAnotherAction", "");
    }

    /**
     * Entry point for calls from Dart. Each listed argument is copied only if present, so
     * dataToSend holds just the keys the caller sent, and the same object serves whichever action
     * needs it. The "a" argument selects the action. If "a" is missing, the switch throws
     * NullPointerException; unknown actions are ignored. Returns true whenever the switch
     * completes.
     */
    public static boolean handleDartCall(MethodCall call) {
        String action = call.argument("a");
        JSONObject dataToSend = new JSONObject();
        try {
            if (call.hasArgument("eventType")) {
                dataToSend.put("eventType", call.argument("eventType"));
            }
            if (call.hasArgument("ticketsLeft")) {
                dataToSend.put("ticketsLeft", call.argument("ticketsLeft"));
            }
            if (call.hasArgument("score")) {
                dataToSend.put("score", call.argument("score"));
            }
            if (call.hasArgument("wordsSolved")) {
                dataToSend.put("wordsSolved", call.argument("wordsSolved"));
            }
            if (call.hasArgument("longestWordFound")) {
                dataToSend.put("longestWordFound", call.argument("longestWordFound"));
            }
            if (call.hasArgument("invalidWordsCount")) {
                dataToSend.put("invalidWordsCount", call.argument("invalidWordsCount"));
            }
            // letterhunt related data
            if (call.hasArgument("objectIndex")) {
                dataToSend.put("objectIndex", call.argument("objectIndex"));
            }
            if (call.hasArgument("objectsRevealedInSceneCount")) {
                dataToSend.put("objectsRevealedInSceneCount", call.argument("objectsRevealedInSceneCount"));
            }
            if (call.hasArgument("objectsRevealedInStageCount")) {
                dataToSend.put("objectsRevealedInStageCount", call.argument("objectsRevealedInStageCount"));
            }
            if (call.hasArgument("gameOver")) {
                dataToSend.put("gameOver", call.argument("gameOver"));
            }
            if (call.hasArgument("gameCompleted")) {
                dataToSend.put("gameCompleted", call.argument("gameCompleted"));
            }
            if (call.hasArgument("puzzlesPlayed")) {
                dataToSend.put("puzzlesPlayed", call.argument("puzzlesPlayed"));
            }
            if (call.hasArgument("contentVariant")) {
                dataToSend.put("contentVariant", call.argument("contentVariant"));
            }
            if (call.hasArgument("puzzlesSuccessfullyCompletedInLifetime")) {
                dataToSend.put("puzzlesSuccessfullyCompletedInLifetime", call.argument("puzzlesSuccessfullyCompletedInLifetime"));
            }
        }catch(Exception e){
        }
        switch (action) {
            case "handleMiniGamesData":
                handleMiniGamesData(dataToSend);
                break;
            case "closeGame":
                closeGame(dataToSend);
                break;
            case "startRewardedVideo":
                startRewardedVideo(call.method);
                break;
            case "playInterstitial":
                playInterstitial();
                break;
            case "onPlayAnotherAction":
                onPlayAnotherAction();
                break;
            // Takes eventType straight from the call and sends it through
            // GameSpecific.sendCallBack to the minigamesCommonObj object, not psMiniGamesObj.
            case "video_availability":
                Log.d("WordBliss", "minigames log: updating video avail: native side received");
                String eventCause = call.argument("eventType");
                GameSpecific.sendCallBack("minigamesCommonObj.updateVideoAvailableStatus", eventCause);
                break;
            case "contentAllocationDone":
                PSMiniGames.updateContentAllocation(dataToSend);
                break;
            case "updatePSContentCheckAndDownloadStatus":
                updatePSContentCheckAndDownloadStatus();
                break;
            // LetterHunt events pass the whole dataToSend, such as objectIndex and the reveal
            // counts.
            case "objectRevealed":
                GameSpecific.sendCallBack("psMiniGamesObj.letterHuntObjectRevealed", dataToSend.toString());
                break;
            case "assetsDownloaded":
                GameSpecific.sendCallBack("psMiniGamesObj.letterHuntAssetsDownloaded", dataToSend.toString());
                break;
            case "firePuzzleClearAdjustEvent":
                GameSpecific.sendCallBack("minigamesCommonObj.sendSpellBinderPuzzleCompleteAdjustEvent", dataToSend.toString());

                break;
            // The "resp" string goes through respHandler, which escapes it before forwarding.
            case "respHandler":
                String response = call.argument("resp");
                respHandler(response);
                break;
            case "initComplete":
                String gameName = call.argument("gameName");
                initComplete(gameName);
                break;
            default:
                break;
        }
        return true;
    }
    public static void initComplete(String gameName){
        Util.sendJSCallBack("psMiniGamesObj.miniGameInitComplete", gameName);
    }
    /**
     * Each backslash is doubled before the string reaches the JS callback, so a single \ becomes
     * \\. A null response throws on replace before the try is reached.
     */
    public static void respHandler(String response){
        String str = response.replace("\\", "\\\\");
        Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling respHandler " + str);
        try {
            Util.sendJSCallBack("psMiniGamesObj.respHandler", str);
        }catch (Exception e){
            Log.d("WordBliss", "PSMiniGames -> control reached on Native side and calling respHandler catch " + e.toString());
        }
    }

    /**
     * Sends a prebuilt string as is, adding no route or action.
     */
    public static void passMinigamesDataToFlutter(String data, boolean shouldIgnoreFirstSlash) {
        FlutterBridge.sendDataToFlutterModule(data, shouldIgnoreFirstSlash);
    }


}
