/*
 * Carries team requests from native code to the Flutter module and relays Flutter's team actions
 * back to the game through named callbacks. Each outgoing method builds a JSON object with route
 * "team" and a short action code, then passes its text to FlutterBridge; a failure while building
 * is logged and reported, and the method stops before sending, except in setUserInfo. Incoming
 * calls reach handleDartCall, which switches on the "a" argument, copies chosen arguments into a
 * JSON payload and hands it to a teamsObj or teamsExperimentObj function through
 * GameSpecific.sendCallBack. The shared flag teamInitDone starts false and becomes true only when
 * Flutter sends initDone, so the gated senders do nothing before that.
 */
package in.mellavo.common.social;

import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.User;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;

public class Team{
    /**
     * Set only by the initDone branch of handleDartCall and never cleared in this class;
     * setTeamConfig, openTeamsSection and acknowledgeJoinRequest return early while it is false,
     * and initTeam reads it to skip a second init request.
     */
    private static boolean teamInitDone = false;
    private static boolean assetsDownloaded;
    /**
     * The action names below are compared with the "a" argument in handleDartCall using String
     * equality, which is case-sensitive, so "jointeam" would not match joinTeam and the method
     * would return false.
     */
    private static final String CREATE_TEAM = "createTeam";
    private static final String OPEN_PROFILE = "openProfile";
    private static final String OPEN_STORE = "openStore";
    private static final String JOIN_TEAM = "joinTeam";
    private static final String CLOSE_TEAM = "closeTeam";
    private static final String UPDATE_TEAM = "updateTeam";

    private static final String SYNC_TEAM = "syncTeam";
    private static final String INIT_DONE = "initDone";

    private static final String GIFT_REQUEST = "giftRequest";
    private static final String GIFT_CLAIM = "giftClaim";

    private static final String HELP_ACTION = "helpAction";
    private static final String HELP_ACKNOWLEDGEMENT = "helpAcknowledgement";

    private static final String HIDE_BANNER = "hideBanner";
    private static final String SHOW_BANNER = "showBanner";

    private static final String UPDATE_RECOMMENDED_TEAM = "updateRecommendedTeam";

    private static final String LEAVE_TEAM = "leaveTeam";

    /**
     * Its branch is the only one that calls into teamsExperimentObj instead of teamsObj.
     */
    private static final String HANDLE_CALLBACK_EXPERIMENT = "handleCbForExp";

    private static final String CHANGE_RANK = "changeRank";

    private static final String CLUB_FULL="clubFull";

    private static final String UPDATE_FTUE_STATUS = "updateFtueStatus";

    /**
     * Before teamInitDone is set the call returns silently, and nothing here keeps the config for
     * later, so a config sent too early is simply dropped.
     */
    public static void setTeamConfig(String teamConfig) {
        Log.d("WordBliss", "setTeamConfig call");
        if (!teamInitDone) return;
        JSONObject teamInfoJson = new JSONObject();
        try {
            teamInfoJson.put("route", "team");
            teamInfoJson.put("action", "stc");
            teamInfoJson.put("teamConfig", teamConfig);
        } catch (Exception e) {
            Log.i("WordBliss", "setTeamConfig exception " + e.toString());
            Analytics.logException(e);
            return;
        }

        FlutterBridge.sendDataToFlutterModule(teamInfoJson.toString(), false);
    }

    /**
     * Unlike setTeamConfig this is not gated on teamInitDone, so the experiment data is sent
     * whenever it is called, under the ste action code.
     */
    public static void fetchExperimentDetails(String teamExpData) {
        JSONObject teamInfoJson = new JSONObject();
        try {
            teamInfoJson.put("route", "team");
            teamInfoJson.put("action", "ste");
            teamInfoJson.put("teamExpData", teamExpData);
        } catch (Exception e) {
            Log.i("WordBliss", "setTeamConfig exception " + e.toString());
            Analytics.logException(e);
            return;
        }

        FlutterBridge.sendDataToFlutterModule(teamInfoJson.toString(), false);
    }

    /**
     * Gated on teamInitDone like setTeamConfig. It sends through the four-argument
     * sendDataToFlutterModule overload and passes showAds along, while the other team messages use
     * the two-argument form with false.
     */
    public static void openTeamsSection(String teamConfig, boolean showAds) {
        Log.d("WordBliss", "openTeamsSection call");
        if (!teamInitDone) return;
        JSONObject teamInfoJson = new JSONObject();
        try {
            teamInfoJson.put("route", "team");
            teamInfoJson.put("action", "sst");
            teamInfoJson.put("teamConfig", teamConfig);
        } catch (Exception e) {
            Log.i("WordBliss", "openTeamsSection exception " + e.toString());
            Analytics.logException(e);
            return;
        }
        FlutterBridge.sendDataToFlutterModule(teamInfoJson.toString(), true, false, showAds);
    }

    /**
     * Combines the stored User record with the profile values passed in into one sui message.
     * Unlike the other senders, neither catch returns, so the message is sent even when building
     * it fails part way.
     */
    public static void setUserInfo(String userName, String score, String picId, String network, String tvtLbScore) {
        Log.i("WordBliss", "setUserInfo");
        User user = null;
        // Keeps the empty string if getTrackingRefId throws, and that empty value is what goes
        // under trackingId.
        String trackingId = "";
        try {
            user = User.get();
            trackingId = user.getTrackingRefId();
        } catch (Exception e) {
            Log.i("WordBliss", "setUserInfo exception " + e.toString());
            Analytics.logException(e);
        }

        JSONObject userInfoJson = new JSONObject();
        try {
            userInfoJson.put("route", "team");
            userInfoJson.put("action", "sui");
            userInfoJson.put("refId", user.getPsId());
            userInfoJson.put("trackingId", trackingId);
            userInfoJson.put("country", PSUtil.getCountry());
            userInfoJson.put("name", user.getName());
            userInfoJson.put("email", user.getEmail());
            userInfoJson.put("infoHash", user.getGameUserInfoHash());
            userInfoJson.put("createdAt", user.getCreated());
            userInfoJson.put("userName", userName);
            // score, network and tvtLbScore arrive as strings but are stored as JSON numbers, so
            // each must be a plain decimal integer such as "120". A value like "12.5" or "" throws
            // NumberFormatException, which stops filling at that key; the keys put before it are
            // still sent by the call below.
            userInfoJson.put("score", Integer.parseInt(score));
            userInfoJson.put("picId", picId);
            userInfoJson.put("network", Integer.parseInt(network));
            userInfoJson.put("tvtLbScore", Integer.parseInt(tvtLbScore));
        } catch (Exception e) {
            Log.i("WordBliss", "setUserInfo json exception " + e.toString());
            Analytics.logException(e);
        }

        FlutterBridge.sendDataToFlutterModule(userInfoJson.toString(), false);
    }

    /**
     * Not gated on teamInitDone; the team id is forwarded unchanged under the sti action code.
     */
    public static void syncTeamInfo(String teamId) {
        Log.d("WordBliss", "syncTeamInfo call");

        JSONObject teamInfoJson = new JSONObject();
        try {
            teamInfoJson.put("route", "team");
            teamInfoJson.put("action", "sti");
            teamInfoJson.put("teamId", teamId);
        } catch (Exception e) {
            Log.i("WordBliss", "syncTeamInfo exception " + e.toString());
            Analytics.logException(e);
            return;
        }

        FlutterBridge.sendDataToFlutterModule(teamInfoJson.toString(), false);
    }

    /**
     * When init has already completed, this answers the game directly with setTeamsInitDone and
     * does not ask Flutter again. Otherwise it sends the it request, and teamInitDone becomes true
     * only when Flutter later calls handleDartCall with initDone.
     */
    public static void initTeam() {
        Log.d("WordBliss", "initTeam call");
        if (teamInitDone) {
            GameSpecific.sendCallBack("teamsObj.setTeamsInitDone", "");
            return;
        }

        JSONObject teamInfoJson = new JSONObject();
        try {
            teamInfoJson.put("route", "team");
            teamInfoJson.put("action", "it");

            Util.getCurrentTimestampMs();
        } catch (Exception e) {
            Log.i("WordBliss", "initTeam exception " + e.toString());
            Analytics.logException(e);
            return;
        }

        FlutterBridge.sendDataToFlutterModule(teamInfoJson.toString(), false);
    }

    /**
     * While teamInitDone is false the call returns without any log or error. Otherwise the ajrdata
     * string is forwarded unchanged under the ajr action code.
     */
    public static void acknowledgeJoinRequest(String ajrdata) {
        Log.d("WordBliss", "Teams: acknowledgeJoinRequest call");
        if (!teamInitDone) return;
        JSONObject teamInfoJson = new JSONObject();
        try {
            teamInfoJson.put("route", "team");
            teamInfoJson.put("action", "ajr");
            teamInfoJson.put("ajrdata", ajrdata);
        } catch (Exception e) {
            Log.i("WordBliss", "acknowledgeJoinRequest exception " + e.toString());
            Analytics.logException(e);
            return;
        }
        FlutterBridge.sendDataToFlutterModule(teamInfoJson.toString(), false);
    }

    /**
     * Dispatches one call from the Dart side by its "a" argument. Most branches copy named call
     * arguments into actionData and hand its JSON text to a game callback. The return value is
     * false only when the action matches no case.
     */
    public static boolean handleDartCall(MethodCall processedCall) {
        String actionType = processedCall.argument("a");
        // Shared by every branch. Branches that copy nothing, such as openStore and leaveTeam,
        // send it as the empty object "{}".
        JSONObject actionData = new JSONObject();
        switch (actionType) {
            case UPDATE_FTUE_STATUS:
                // In each copying branch the catch only logs, and the callback after it still
                // runs, so a failed put still sends the keys added so far. An argument missing
                // from the call comes back null, and Android's JSONObject.put with a null value
                // leaves the key out.
                try {
                    actionData.put("isRequestFtueShown", processedCall.argument("isRequestFtueShown"));
                    actionData.put("isHelpFtueShown", processedCall.argument("isHelpFtueShown"));
                } catch (Exception e) {
                    Log.i("WordBliss", "ftueStatus: exception " + e.toString());
                }
                GameSpecific.sendCallBack("teamsObj.setFtueStatus", actionData.toString());
                break;
            case JOIN_TEAM:
                try {
                    // Call keys are renamed for the game: id, name and badge become teamId,
                    // teamName and teamBadge. The join flags, club type and experiment data are
                    // added after them.
                    actionData.put("teamId", processedCall.argument("id"));
                    actionData.put("teamName", processedCall.argument("name"));
                    actionData.put("teamBadge", processedCall.argument("badge"));
                    actionData.put("joinedAt", processedCall.argument("joinedAt"));
                    actionData.put("rank", processedCall.argument("rank"));
                    actionData.put("joinFtueFromCocos", processedCall.argument("joinFtueFromCocos"));
                    actionData.put("isUserAtFlutter", processedCall.argument("isUserAtFlutter"));
                    actionData.put("clubType", processedCall.argument("clubType"));
                    actionData.put("ExpData", processedCall.argument("ExpData"));
                } catch (Exception e) {
                    Log.i("WordBliss", "joinTeam: exception " + e.toString());
                }
                GameSpecific.sendCallBack("teamsObj.handleJoinTeamAction", actionData.toString());
                break;
            case UPDATE_TEAM:
                try {
                    actionData.put("teamName", processedCall.argument("name"));
                    actionData.put("teamBadge", processedCall.argument("badge"));
                } catch (Exception e) {
                    Log.i("WordBliss", "updateTeam: exception " + e.toString());
                }
                GameSpecific.sendCallBack("teamsObj.handleTeamUpdateAction", actionData.toString());
                break;
            case CREATE_TEAM:
                try {
                    // Uses the same renaming as joinTeam and adds creationReward, but copies none
                    // of joinTeam's extra flags or clubType.
                    actionData.put("teamId", processedCall.argument("id"));
                    actionData.put("teamName", processedCall.argument("name"));
                    actionData.put("teamBadge", processedCall.argument("badge"));
                    actionData.put("joinedAt", processedCall.argument("joinedAt"));
                    actionData.put("rank", processedCall.argument("rank"));
                    actionData.put("creationReward", processedCall.argument("creationReward"));
                    actionData.put("ExpData", processedCall.argument("ExpData"));
                } catch (Exception e) {
                    Log.i("WordBliss", "createTeam: exception " + e.toString());
                }
                GameSpecific.sendCallBack("teamsObj.handleCreateTeamAction", actionData.toString());
                break;
            case OPEN_PROFILE:
                try {
                    // Keys keep the call's own names here, so the game receives id and name rather
                    // than the teamId form used by the join branches.
                    actionData.put("id", processedCall.argument("id"));
                    actionData.put("name", processedCall.argument("name"));
                    actionData.put("picId", processedCall.argument("picId"));
                    actionData.put("network", processedCall.argument("network"));
                    actionData.put("score", processedCall.argument("score"));
                    actionData.put("lastUpdatedAt", processedCall.argument("lastUpdatedAt"));
                } catch (Exception e) {
                    Log.i("WordBliss", "openProfile: exception " + e.toString());
                }
                GameSpecific.sendCallBack("teamsObj.handleMemberViewAction", actionData.toString());
                break;
            case OPEN_STORE:
                // No arguments are read, so the callback receives "{}".
                GameSpecific.sendCallBack("teamsObj.handleStoreViewAction", actionData.toString());
                break;
            case CLOSE_TEAM:
                try {
                    // Team fields are passed under their short call names (id, name, badge) along
                    // with help totals, joinType and closeForThisSession.
                    actionData.put("isBackToPuzzle", processedCall.argument("isBackToPuzzle"));
                    actionData.put("id", processedCall.argument("id"));
                    actionData.put("name", processedCall.argument("name"));
                    actionData.put("badge", processedCall.argument("badge"));
                    actionData.put("joinedAt", processedCall.argument("joinedAt"));
                    actionData.put("rank", processedCall.argument("rank"));
                    actionData.put("weeklyHelp", processedCall.argument("weeklyHelp"));
                    actionData.put("allTimeHelp", processedCall.argument("allTimeHelp"));
                    actionData.put("joinType", processedCall.argument("joinType"));
                    actionData.put("closeForThisSession", processedCall.argument("closeForThisSession"));
                } catch (Exception e) {
                    Log.i("WordBliss", "closeTeam: exception " + e.toString());
                }
                GameSpecific.sendCallBack("teamsObj.handleTeamsCloseAction", actionData.toString());
                break;
            // This is the only place teamInitDone becomes true. From then on the gated senders
            // start sending and initTeam answers locally. The callback gets an empty string here,
            // not "{}".
            case INIT_DONE:
                teamInitDone = true;
                Util.getCurrentTimestampMs();
                GameSpecific.sendCallBack("teamsObj.setTeamsInitDone", "");
                break;
            case SYNC_TEAM:
                try {
                    // Unlike joinTeam, no team id is copied. name and badge are renamed to
                    // teamName and teamBadge, and joinAction is added.
                    actionData.put("teamName", processedCall.argument("name"));
                    actionData.put("teamBadge", processedCall.argument("badge"));
                    actionData.put("joinedAt", processedCall.argument("joinedAt"));
                    actionData.put("rank", processedCall.argument("rank"));
                    actionData.put("ExpData", processedCall.argument("ExpData"));
                    actionData.put("joinAction", processedCall.argument("joinAction"));
                } catch (Exception e) {
                    Log.i("WordBliss", "syncTeam: exception " + e.toString());
                }
                GameSpecific.sendCallBack("teamsObj.handleTeamSyncAction", actionData.toString());
                break;

            case GIFT_REQUEST:
                try {
                    // The call's nextRequestAt is stored as nextGiftRequestAt for the game.
                    actionData.put("nextGiftRequestAt", processedCall.argument("nextRequestAt"));
                } catch (Exception e) {
                    Log.i("WordBliss", "giftRequest: exception " + e.toString());
                }
                GameSpecific.sendCallBack("teamsObj.handleGiftRequestAction", actionData.toString());
                break;

            case GIFT_CLAIM:
                try {
                    // gift is stored as giftType, as in the two help branches below.
                    actionData.put("giftType", processedCall.argument("gift"));
                    actionData.put("count", processedCall.argument("count"));
                } catch (Exception e) {
                    Log.i("WordBliss", "giftRequest: exception " + e.toString());
                }
                GameSpecific.sendCallBack("teamsObj.handleGiftClaimAction", actionData.toString());
                break;

            case HELP_ACTION:
                try {
                    actionData.put("giftType", processedCall.argument("gift"));
                } catch (Exception e) {
                    Log.i("WordBliss", "helpAction: exception " + e.toString());
                }
                GameSpecific.sendCallBack("teamsObj.handleHelpAction", actionData.toString());
                break;

            case HELP_ACKNOWLEDGEMENT:
                try {
                    actionData.put("giftType", processedCall.argument("gift"));
                    // canSendHelp is passed next to the gift type so the game receives both in one
                    // payload.
                    actionData.put("canSendHelp", processedCall.argument("canSendHelp"));
                } catch (Exception e) {
                    Log.i("WordBliss", "helpAcknowledgement: exception " + e.toString());
                }
                GameSpecific.sendCallBack("teamsObj.handleHelpAcknowledgement", actionData.toString());
                break;

            // Both banner branches read the shouldShowBanner argument and apply it the same way,
            // so the outcome depends on that value and not on which action name arrived. Only the
            // exact string "true" gives true; "True" or "1" gives false. The result is stored in
            // FlutterBridge and also applied through Mediation.
            case SHOW_BANNER:
                // The screen argument is only written to the log.
                String showBannerScreen = processedCall.argument("screen");
                String shouldShowBanner = processedCall.argument("shouldShowBanner");
                boolean shouldshowBanner = shouldShowBanner.equals("true")?true:false;
                FlutterBridge.setShouldShowBanner(shouldshowBanner);
                Mediation.getInstance().showOrHideFlutterScreenBanner(shouldshowBanner);
                Log.d("WordBliss", "Teams: banners native show banner" + showBannerScreen);
                break;
            case HIDE_BANNER:
                String hideBannerScreen = processedCall.argument("screen");
                String shouldHideBanner = processedCall.argument("shouldShowBanner");
                // Works exactly like showBanner, so a hideBanner call carrying shouldShowBanner
                // "true" shows the banner.
                boolean shouldhideBanner = shouldHideBanner.equals("true")?true:false;
                FlutterBridge.setShouldShowBanner(shouldhideBanner);
                Mediation.getInstance().showOrHideFlutterScreenBanner(shouldhideBanner);
                Log.d("WordBliss", "Teams: banners native hide banner" + hideBannerScreen);
                break;
            case LEAVE_TEAM:
                // No arguments are read; the callback receives "{}".
                GameSpecific.sendCallBack("teamsObj.handleLeaveTeamAction", actionData.toString());
                break;
            case CLUB_FULL:
                // Passes an empty string rather than "{}".
                GameSpecific.sendCallBack("teamsObj.handleClubFullActionFromFtue", "");
                break;
            case HANDLE_CALLBACK_EXPERIMENT:
                try {
                    // The call's expDetails is stored as allExpDetails.
                    actionData.put("allExpDetails", processedCall.argument("expDetails"));
                } catch (Exception e) {
                    Log.i("WordBliss", "UPDATE_EXPERIMENT_DETAILS: exception " + e.toString());
                }
                GameSpecific.sendCallBack("teamsExperimentObj.handleCbForExp", actionData.toString());
                break;
            // Having default before the last two cases does not change matching. Java checks every
            // case label first, so updateRecommendedTeam and changeRank still reach their
            // branches, and only unmatched names return false.
            default:
                return false;
            case UPDATE_RECOMMENDED_TEAM:
                try {
                    // Key names are copied through unchanged here, including success, join type,
                    // minimum score and member count.
                    actionData.put("success", processedCall.argument("success"));
                    actionData.put("teamId", processedCall.argument("teamId"));
                    actionData.put("teamName", processedCall.argument("teamName"));
                    actionData.put("teamBadge", processedCall.argument("teamBadge"));
                    actionData.put("teamJoinType", processedCall.argument("teamJoinType"));
                    actionData.put("teamMinScoreReq", processedCall.argument("teamMinScoreReq"));
                    actionData.put("teamMemberCount", processedCall.argument("teamMemberCount"));
                } catch (Exception e) {
                    Log.i("WordBliss", "updateRecommendedTeam: exception " + e.toString());
                }
                GameSpecific.sendCallBack("teamsObj.handleRecommendedTeamData", actionData.toString());
                break;
            case CHANGE_RANK:
                try {
                    // Only the new rank is copied.
                    actionData.put("rank", processedCall.argument("rank"));
                } catch (Exception e) {
                    Log.i("WordBliss", "changeRank: exception " + e.toString());
                }
                GameSpecific.sendCallBack("teamsObj.handleRankChangeAction", actionData.toString());
                break;
        }
        // Reached by every matched case, including the banner branches, which send no callback.
        return true;
    }

    /**
     * Not gated on teamInitDone. The joinType argument is sent under the teamId key with the jff
     * action code.
     */
    public static void joinFromFtue(String joinType) {
        JSONObject joinFtueJSON = new JSONObject();
        try {
            joinFtueJSON.put("route", "team");
            joinFtueJSON.put("action", "jff");
            joinFtueJSON.put("teamId", joinType);
        } catch (Exception e) {
            Log.d("WordBliss", "Call did not went for the join from ftue");
            Analytics.logException(e);
            return;
        }
        FlutterBridge.sendDataToFlutterModule(joinFtueJSON.toString(), false);
    }
}
