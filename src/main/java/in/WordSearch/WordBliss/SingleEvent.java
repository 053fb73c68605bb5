/*
 * Caches single-player event state in static fields loaded from the Cocos2d-x storage entry
 * bliss_single_events_data.json. load must run before the getters and checks return stored values;
 * until then, fields keep their defaults. getEventType decides whether a jigsaw or quotes event
 * begins within the next day. The should and isDay checks combine loaded flags, start and end
 * times and a one-day window starting at a stored midnight with the current time from Util.
 * shouldShowEventNotifsCondition gates all of this by a runtime switch, an experiment variant and
 * player mastery.
 */
package in.WordSearch.WordBliss;

import android.util.Log;

import in.mellavo.Game;
import in.mellavo.Util;
import in.mellavo.common.Analytics;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class SingleEvent {

    /**
     * Maps event type ids to preview objects that hold a startTime; it stays null until load finds
     * the key.
     */
    private static JSONObject singlePlayerEventPreviewDetailsMap = null;
    /**
     * A value of 1 enables event notifications; 0 disables them. It defaults to enabled if the
     * stored data lacks the key.
     */
    private static int singlePlayerNotifSwitch = 1;
    private static boolean isSinglePlayerEventDataLoaded = false;
    private static long jigsawEventStartTime;
    private static int numJigsawPiecesCollected;

    private static final String EVENT_PREVIEW_RUNTIME = "spns";
    /**
     * Keys into the preview map; getEventType returns the matching number, 3 or 4.
     */
    private static String ID_EVENT_TYPE_JIGSAW = "3";
    private static String ID_EVENT_TYPE_QUOTES = "4";

    private static String START_TIME = "startTime";

    public static long getQuotesEventEndTime() {
        return quotesEventEndTime;
    }

    /**
     * Stays -1 until loaded data supplies quotesEventEndTime.
     */
    private static long quotesEventEndTime = -1;

    public static int getNumQuotesCookiesCollected() {
        return numQuotesCookiesCollected;
    }

    /**
     * Stays -1 until loaded data supplies numCookiesCollected under quotesData.
     */
    private static int numQuotesCookiesCollected = -1;
    public static int getEventType() {
        // If load has not set the map, both lookups below throw, both are caught, both preview
        // objects stay null and the result is -1.
        JSONObject singlePlayerEventPreviewDetailsMap = getSinglePlayerEventPreviewDetailsMap();

        long currentTime = Util.getCurrentTimestamp();
        JSONObject quotesEventPreviewDetailsObj = null;
        long quotesStartTime;
         try {
            quotesEventPreviewDetailsObj = singlePlayerEventPreviewDetailsMap.getJSONObject(ID_EVENT_TYPE_QUOTES);

             quotesStartTime = quotesEventPreviewDetailsObj.getLong(START_TIME);
         }catch (Exception e){
             quotesStartTime = 0;
         }
        JSONObject jigsawEventPreviewDetailsObj = null;
        long jigsawStartTime = 0;
        try {
            jigsawEventPreviewDetailsObj = singlePlayerEventPreviewDetailsMap.getJSONObject(ID_EVENT_TYPE_JIGSAW);
            jigsawStartTime = jigsawEventPreviewDetailsObj.getLong(START_TIME);
        }catch (Exception e){

        }

        // Jigsaw is checked before quotes, so if both start within the next day, 3 wins.
        if (jigsawEventPreviewDetailsObj != null) {
            Log.i("WordBliss", "Event_Preview: jigsawStartTime = " + jigsawStartTime + " currentTime = " + currentTime);
            Log.i("WordBliss", "Event_Preview: " + "Conditions Checked : (jigsawStartTime > currentTime && (jigsawStartTime - currentTime) < Constants.DAY_IN_SECONDS)");

            // The event must start in the future but less than one day ahead in seconds. For
            // example, at current time 1000000 and start 1050000, the gap is 50000, which is under
            // 86400, so 3 is returned.
            if (jigsawStartTime > currentTime && (jigsawStartTime - currentTime) < 86400L) {
                Log.i("WordBliss", "Event_Preview: Trigerring Jigsaw Notif");
                //Condition Checking for Jigsaw Dairy Notification
                return 3;
            }
        }

        if (quotesEventPreviewDetailsObj != null) {
            Log.i("WordBliss", "Event_Preview: quotesStartTime = " + quotesStartTime + " currentTime = " + currentTime);
            Log.i("WordBliss", "Event_Preview: " + "Conditions Checked : (quotesStartTime > currentTime && (quotesStartTime - currentTime) < Constants.DAY_IN_SECONDS)");

            if (quotesStartTime > currentTime && (quotesStartTime - currentTime) < 86400L) {
                Log.i("WordBliss", "Event_Preview: Trigerring Quotes Notif");
                //Condition Checking for Quotes Dairy Notification
                return 4;
            }
        }


        Log.i("WordBliss", "Event_Preview: No notif triggered");

        // -1 means neither event starts within the next day.
        return -1;
    }



    private static String cosmeticsThemeName = "Avatar Mania";
    private static long jigsawEventEndTime;
    /**
     * Default of 5 hours, replaced when the stored data has the key.
     */
    private static int jigsawNotifEndDiffHoursVal = 5; // in hours
    private static int totalCookiesToCollect = -1;


    /**
     * Minimum mastery for event notifications, used by shouldShowEventNotifsCondition.
     */
    private static int puzzleUnlockedFeature = 49;
    private static long jigsawEventNotificationMidNightTime;

    /**
     * Start of the one-day window in which isDayForQuotesNotification is true; -1 until loaded.
     */
    private static long quotesEventNotificationMidNightTime = -1;

    private static boolean quotesEventStartPopupShown = false;

    private static int quotesEventStatus = -1;
    private static boolean isJigsawIntroPopupShown = false;

    private static boolean isJigsawEventRunningOnClient = false;
    /**
     * Defaults to true, so jigsaw checks return false until loaded data says the event has not
     * ended.
     */
    private static boolean isJigsawEndedOnClient = true;

    public static int getQuotesNotificationEndDiffHoursVal() {
        return quotesNotificationEndDiffHoursVal;
    }

    private static int quotesNotificationEndDiffHoursVal = 5;
    private static long quotesEventStartTime = -1;
    public static int getNumJigsawPiecesCollected() {
        return numJigsawPiecesCollected;
    }
    public static int getTotalCookiesToCollect() {
        return totalCookiesToCollect;
    }

    /**
     * Returns true at once when data is already loaded, unless forceRefresh is set. Each key is
     * read only if present, so absent keys leave the current or default values. On an exception,
     * fields assigned before the failure keep their new values, but the loaded flag is not set, so
     * the next call retries.
     */
    public static boolean load(boolean forceRefresh) {
        String json = "";
        if (!forceRefresh && isSinglePlayerEventDataLoaded)
            return true;

        try {
            json = Cocos2dxLocalStorage.getItem("bliss_single_events_data.json");
            // A missing entry returns false without marking data as loaded.
            if(json == null)
            {
                return false;
            }

            JSONObject object = new JSONObject(json);

            if (object.has("singlePlayerEventPreviewDetailsMap"))
                singlePlayerEventPreviewDetailsMap = object.getJSONObject("singlePlayerEventPreviewDetailsMap");
            if (object.has("singlePlayerNotifSwitch"))
                singlePlayerNotifSwitch = object.getInt("singlePlayerNotifSwitch");

            // The stored key isJigsawStartPopupShown fills the isJigsawIntroPopupShown field.
            if (object.has("isJigsawStartPopupShown"))
                isJigsawIntroPopupShown = object.getBoolean("isJigsawStartPopupShown");

            if (object.has("jigsawEventStartTime"))
                jigsawEventStartTime = object.getLong("jigsawEventStartTime");

            if (object.has("jigsawEventEndTime"))
                jigsawEventEndTime = object.getLong("jigsawEventEndTime");
            if (object.has("isJigsawEventRunningOnClient"))
                isJigsawEventRunningOnClient = object.getBoolean("isJigsawEventRunningOnClient");

            if (object.has("isJigsawEndedOnClient"))
                isJigsawEndedOnClient = object.getBoolean("isJigsawEndedOnClient");

            if (object.has("numJigsawPiecesCollected"))
                numJigsawPiecesCollected = object.getInt("numJigsawPiecesCollected");

            if (object.has("jigsawNotifEndDiffHoursVal"))
                jigsawNotifEndDiffHoursVal = object.getInt("jigsawNotifEndDiffHoursVal");

            if (object.has("jigsawEventNotificationMidNightTime"))
                jigsawEventNotificationMidNightTime = object.getInt("jigsawEventNotificationMidNightTime");

            JSONObject quotesEventJson;



            // Quotes state is nested under quotesData; without it, every quotes field keeps its
            // previous value.
            if (object.has("quotesData")){
                quotesEventJson = object.getJSONObject("quotesData");

                if (quotesEventJson.has("eventStartPopupShown"))
                    quotesEventStartPopupShown = quotesEventJson.getBoolean("eventStartPopupShown");


                if (quotesEventJson.has("quotesEventStartTime"))
                    quotesEventStartTime = quotesEventJson.getLong("quotesEventStartTime");


                if (quotesEventJson.has("quotesEventEndTime"))
                    quotesEventEndTime = quotesEventJson.getLong("quotesEventEndTime");


                if (quotesEventJson.has("quotesEventStatus"))
                    quotesEventStatus = quotesEventJson.getInt("quotesEventStatus");

                if (quotesEventJson.has("numCookiesCollected"))
                    numQuotesCookiesCollected = quotesEventJson.getInt("numCookiesCollected");

                if (quotesEventJson.has("totalCookiesToCollect"))
                    totalCookiesToCollect = quotesEventJson.getInt("totalCookiesToCollect");

                if (quotesEventJson.has("quotesNotificationEndDiffHoursVal"))
                    quotesNotificationEndDiffHoursVal = quotesEventJson.getInt("quotesNotificationEndDiffHoursVal");

                if (quotesEventJson.has("quotesEventNotificationMidNightTime"))
                    quotesEventNotificationMidNightTime = quotesEventJson.getLong("quotesEventNotificationMidNightTime");

            }

            // If the key is absent, the default theme name is kept.
            if(object.has("cosmeticsThemeName"))
                cosmeticsThemeName = object.getString("cosmeticsThemeName");



        } catch(Exception e) {
            Analytics.logException(e);
            Log.i("WordBliss", "No data for single event yet.");
            return false;
        }

        // Set only after every read succeeds, so later calls without forceRefresh skip storage.
        isSinglePlayerEventDataLoaded = true;
        return true;
    }


    public static boolean shouldShowEventNotifsCondition(int currentMastery){

        int runTimeVal = SingleEvent.singlePlayerNotifSwitch;
        int expVar = Game.getEventPreviewExperimentVariant();//variant

        /* run time val int -> 0 = notifs disabled on client
        * 1 =  *notifs enabled on client
         * */
        Log.i("WordBliss", "Event_Preview: runTimeVal = " + runTimeVal + " expVar = " + expVar);

        // All three must hold: the switch is 1, the experiment variant is 2, and mastery is at
        // least puzzleUnlockedFeature; mastery 48 gives false and 49 passes.
        return (runTimeVal == 1 && expVar == 2  && currentMastery >= puzzleUnlockedFeature);

    }


    public static JSONObject getSinglePlayerEventPreviewDetailsMap() {
        return singlePlayerEventPreviewDetailsMap;
    }

    public static boolean isDayForJigsawNotification() {
        long currentTime = Util.getCurrentTimestamp();
        // True only for an intro-shown, running, not-ended jigsaw event that has started, during
        // the day [midnight, midnight + 86400). For example, with midnight T, time T + 3600 is
        // inside and T + 86400 is not.
        return (isJigsawIntroPopupShown && isJigsawEventRunningOnClient && !isJigsawEndedOnClient) && (currentTime >= jigsawEventStartTime) && ((currentTime >= (jigsawEventNotificationMidNightTime)) && (currentTime < (jigsawEventNotificationMidNightTime + 86400L)));
    }

    public static boolean shouldSetJigsawNotification() {
        long currentTime = Util.getCurrentTimestamp();
        // Same client-state checks, but over the whole event from start inclusive to end exclusive
        // rather than one day.
        return (isJigsawIntroPopupShown && isJigsawEventRunningOnClient && !isJigsawEndedOnClient) && (currentTime >= jigsawEventStartTime) && (currentTime < jigsawEventEndTime);
    }

    public static boolean isDayForQuotesNotification() {
            long currentTime = Util.getCurrentTimestamp();

        // Requires the start popup to have been shown and a status of exactly 4, plus the start
        // time and the one-day window from the stored quotes midnight.
        return (quotesEventStartPopupShown && quotesEventStatus == 4) && (currentTime >= quotesEventStartTime) && ((currentTime >= (quotesEventNotificationMidNightTime)) && (currentTime < (quotesEventNotificationMidNightTime + 86400L)));

    }


    public static boolean shouldSetQuotesNotification() {
        long currentTime = Util.getCurrentTimestamp();

        // With defaults of -1 for times and status, this is false until load supplies quotes data.
        return (quotesEventStartPopupShown && quotesEventStatus == 4) && (currentTime >= quotesEventStartTime) && (currentTime < quotesEventEndTime);
    }

    public static long getJigsawEventEndTime() {
        return jigsawEventEndTime;
    }

    /**
     * Hour value stored with the jigsaw data; 5 unless loaded data overrides it.
     */
    public static int getJigsawNotifEndDiffHoursVal() {
        return jigsawNotifEndDiffHoursVal;
    }

    public static String getCosmeticsThemeName() {
        return cosmeticsThemeName;
    }



}
