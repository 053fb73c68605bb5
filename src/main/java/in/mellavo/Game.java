/*
 * Holds one shared Game instance whose fields mirror a JSON document kept in Cocos2dx local
 * storage. get, getGameObj and the lazy static getters create that instance and call load, which
 * parses the stored JSON and overwrites only the fields whose keys are present; any other field
 * keeps its previous or default value. Several fields are static, so they are shared state that
 * every load rewrites and static getters read without an instance. isFirstlaunch is set by load
 * when nothing is stored, read by init and onPause to send one-time tracking events, and cleared
 * by onPause.
 */
package in.mellavo;

import android.content.Context;
import android.util.Log;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSRuntime;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

/**
 * A class that has all information about the Game
 * 
 */
public class Game{
	/**
	 * Static and set through setContext; get checks only that it is non-null and refuses to hand
	 * out the instance until then.
	 */
	private static Context context;
	
	/**
	 * Login, country and puzzle progress fields are filled by load's first block, so a failure
	 * there leaves the later fields untouched.
	 */
	private int lastLogin = 0;
	private int consecutiveLogins = 0;
	private String curCountry = "";
	private String nextCountry = "";
	
	private int puzCompleted = 0;
	private int puzzleCount = 0;
	/**
	 * Zero means the key was absent or zero; getTotalPuzzles then falls back to puzzleCount.
	 */
	private int totalPuzzlesCount=0;
	private boolean isPayer = false;
	private int subscriptionStatus = 0;
	
	private String ansWord = "";

	//Next daily bonus claim time
	private int nextDailyClaimTimestamp = -1;
	private int nextDailyRewardDay = -1;
	private boolean shouldShowDailyBonusCalendarNotif = false;
	/**
	 * Static and true until stored JSON says otherwise, so the default applies when no data is
	 * stored.
	 */
	private static boolean isEligbleForCmp = true;
	private int numSpinsAvailable = -1;
	private boolean shouldShowSpellingBeeNotif = false;
	private long spellingBeePuzzleToPlay = 0;
	/**
	 * Stays at 30 unless the stored JSON carries a notifMinute key.
	 */
	private int notificationMinute = 30;
	private int isSubscriptionActive = 0;
	private boolean isWeeksContentViewed = true;
	private int curWeekPuzzleProgress = 0;
	private int vipNotifIndexToSend = 0;
	private boolean shouldSetVipNotification = false;
	private long gameInstallTimeStamp = 0;
	private boolean isFlcEnabledOnClient = false;
	private boolean isAmazonBannersEnabled = false;
	private boolean isAmazonInterstitialEnabled = false;
	/**
	 * Piggy notification eligibility is kept as ints, exactly as stored, and returned unchanged by
	 * the getters below.
	 */
	private int piggyResetTimestamp = 0;
	private int isPiggyFullNotifEligible = 0;
	private int isPiggyOnStoreNotifEligible = 0;
	private int isPiggyResetNotifEligible = 0;
	private int curPiggyLevel = 0;
	/**
	 * These four values combine in getPrivacyPolicyStatus: either opt-out flag overrides the two
	 * consent flags.
	 */
	private boolean privacyPolicyStatus = false;
	private boolean showPrivacyPolicy = false;
	private boolean userOptedOut = false;
	private boolean gdprOptedOut = false;
	/**
	 * Static, so getLastNotifTimestamp works without an instance; it holds whatever the last
	 * successful load read, or empty before that.
	 */
	private static String lastNotifTimestamp = "";
	private boolean isActionItemAvailable = false;
    /**
     * Seconds; 172800 is 2 days. load replaces it from lastClubVisitThresholdRuntime and
     * isActionIteamAvailable recomputes it on every call.
     */
    private int lastClubVisitRuntime = 172800;
    private long teamLastVisitedTimeStamp = 0;
    private long timerExpiryOfNoAds = 0;
	private int dayForUser = 0;
	private boolean noAdsTrialEndPopupSurfaced = false;
	private String gameEnv = "";
    /**
     * Colon-separated entries parsed by getLetterHuntNotifTimings; cosmeticsNotifTimings below
     * uses the same format.
     */
    private String letterHuntNotifTimings = "";
	private int letterHuntObjectsRemainingToUnlock = 0;
	/**
	 * Read with the seen count by wbgLifetimeCapValid, where -1 means no cap and 0 means never.
	 */
	private int wbgLifetimeCap  = 0;
	private int wbgNumberOfTimesWelcomeBackGiftSeen = 0;

	private boolean experimentTeams = false;
    private boolean experimentNotifBugFix = false;
    /**
     * The static experiment values are shared across instances and rewritten by every load that
     * reaches the second block.
     */
    private static boolean experimentNotifAsleepOpts = false;

    private static int experimentVarEventPreview = 0;
    private static int experimentVarTvt = 0;
    private static boolean d0NotifOptsEligible = false;
    private String cosmeticsNotifTimings = "";
    private int calendarDayOfUser = 0;

	/**
	 * Public and static, so code outside this class can also read or reset it.
	 */
	public static boolean isFirstlaunch = false;

		
	public Game(){
    }


	public int getLastPackagePurchase(){
		return 0;
	}

	public int getPurchaseByPackage(){
		return 1;
	}

	public int getAdsFreeExperiencePackage1Hours(){
		return 0;
	}

	public int getAdsFreeExperiencePackage2Hours(){
		return 0;
	}

    public int getNotificationMinute() {
        return notificationMinute;
    }

	/**
	 * Get the global game object.
	 * Make sure that the context is set before calling it by calling <code>setContext()</code>
	 * @return instance of the game object.
	 * @throws Exception if context is not set.
	 */
	public static Game get() throws Exception{
		// The exception is logged before being thrown, so callers that swallow it still leave a
		// record.
		if(context == null){
            Exception e = new Exception("Game context must be initialized before asking for game object.");
            Analytics.logException(e);
			throw e;
        }else if(game == null){
		    game = new Game();
        }
        // load runs on every call, not only on creation, so each get re-reads storage and
        // overwrites fields whose keys are present.
        game.load();
		return game;
		
    }

	public static String getLastNotifTimestamp(){
		return lastNotifTimestamp;
	}

    public int getVipNotifIndexToSend(){
        return this.vipNotifIndexToSend;
    }

    public boolean isEligibleForVipNotification(){
        return this.shouldSetVipNotification;
    }

    public int getPuzCompleted() {
        return puzCompleted;
    }

    public long getTimerExpiryOfNoAds() {
        return timerExpiryOfNoAds;
    }

    public int getTotalPuzzles() {
       // Example: puzzleCount 40 and totalPuzzlesCount 120 give 120; with totalPuzzlesCount 0 the
       // result is 40.
       int puzcount=puzzleCount;
       if(totalPuzzlesCount!=0)
           puzcount=totalPuzzlesCount;
	   return puzcount;
    }

	public int getLastLogin() {
		return lastLogin;
	}

	public String getCurCountry() {
		return curCountry;
	}
	
	public String getNextCountry() {
		return nextCountry;
	}

	public int getNextdailyClaimTime() {
		return nextDailyClaimTimestamp;
	}

	public int getNextDailyRewardDay() {
        return nextDailyRewardDay;
    }

	public int getNumSpinsAvailable() {
		return numSpinsAvailable;
	}
	
	public int getCurrentPiggyLevel() { return curPiggyLevel; }
	
	public boolean getIsPayer() {
		return isPayer;
	}

	public int getIsSubscriptionActive(){
        return isSubscriptionActive;
    }

	public String getAnsWord() {
		return ansWord;
	}

	public static boolean isContextSet(){
		return (context != null);
	}
	
	public static boolean getIsEligibleForCmp() {
		// Unlike get this needs no context and loads only on first creation, so later storage
		// changes show up here only if another call reloads.
		if(game == null){
			game = new Game();
			game.load();
		}
		return isEligbleForCmp;
	}
	
	public String getGameEnv() {
		return gameEnv;
	}
	
	// Load current game information to the static object of game
	private boolean load(){
		JSONObject jData;
		try {
            // The native key is tried first; the other key is only a fallback when the native one
            // is absent.
            String bliss = Cocos2dxLocalStorage.getItem("bliss_native.json");
            if (bliss == null) {
                bliss = Cocos2dxLocalStorage.getItem("bliss.json");
                if(bliss == null){
                    Log.d("WordBliss", "");
					// Only when both keys are missing is this treated as a first launch; init and
					// onPause read the flag.
					isFirstlaunch = true;
                    return false;
                }
            }
			// Malformed JSON throws into the catch below, which returns false without touching any
			// field.
			jData = new JSONObject(bliss);
				
			// isNull is true for a missing key or a JSON null, so either case keeps the current
			// value.
			if (!jData.isNull("lastLogin")) lastLogin = jData.getInt("lastLogin");
			if (!jData.isNull("consecutiveLogins")) consecutiveLogins = jData.getInt("consecutiveLogins");
			if (!jData.isNull("curCountry")) curCountry = jData.getString("curCountry");
			if (!jData.isNull("puzCompleted")) puzCompleted = jData.getInt("puzCompleted");
			if (!jData.isNull("puzzleCount")) puzzleCount = jData.getInt("puzzleCount");
			// has checks only presence, so a key stored as JSON null reaches getInt, which throws
			// and ends this block.
			if(jData.has("totalPuzzlesCount")) totalPuzzlesCount = jData.getInt("totalPuzzlesCount");
			if (!jData.isNull("isPayer")) isPayer = jData.getBoolean("isPayer");
			if (!jData.isNull("ansWord")) ansWord = jData.getString("ansWord");
            if (!jData.isNull("lastNotifTimestamp")) lastNotifTimestamp = jData.getString("lastNotifTimestamp");
            if (!jData.isNull("isEligbleForCmp")) isEligbleForCmp = jData.getBoolean("isEligbleForCmp");
			if (!jData.isNull("calendarDayOfUser")) calendarDayOfUser = jData.getInt("calendarDayOfUser");
		}
		catch (Exception e) {
            Analytics.logException(e);
			Log.i("WordBliss", "No data for game yet.");
			return false;
		}
		// Runs only after the core block succeeded; a failure here keeps whatever was assigned so
		// far and still returns true.
		try {
			if (!jData.isNull("nextCountry")) nextCountry = jData.getString("nextCountry");
			if (!jData.isNull("nextDailyClaimTimestamp")) nextDailyClaimTimestamp = jData.getInt("nextDailyClaimTimestamp");
			if (!jData.isNull("nextDailyRewardDay")) nextDailyRewardDay = jData.getInt("nextDailyRewardDay");
			if (!jData.isNull("shouldShowDailyBonusCalendarNotif")) shouldShowDailyBonusCalendarNotif = jData.getBoolean("shouldShowDailyBonusCalendarNotif");
			if (!jData.isNull("subscriptionStatus")) subscriptionStatus = jData.getInt("subscriptionStatus");
			if (!jData.isNull("numSpinsAvailable")) numSpinsAvailable = jData.getInt("numSpinsAvailable");
        	if (!jData.isNull("shouldShowSpellingBeeNotifs")) shouldShowSpellingBeeNotif = jData.getBoolean("shouldShowSpellingBeeNotifs");
        	if (!jData.isNull("puzzleToPlay")) spellingBeePuzzleToPlay = jData.getLong("puzzleToPlay");
            if (!jData.isNull("notifMinute")) notificationMinute = jData.getInt("notifMinute");
            if (!jData.isNull("isSubscriptionActive")) isSubscriptionActive = jData.getInt("isSubscriptionActive");
            if (!jData.isNull("isWeeksContentViewed")) isWeeksContentViewed = jData.getBoolean("isWeeksContentViewed");
            if (!jData.isNull("curWeekPuzzleProgress")) curWeekPuzzleProgress = jData.getInt("curWeekPuzzleProgress");
            if (!jData.isNull("vipNotifIndexToSend")) vipNotifIndexToSend = jData.getInt("vipNotifIndexToSend");
            if (!jData.isNull("shouldSetVipNotification")) shouldSetVipNotification = jData.getBoolean("shouldSetVipNotification");
            if (!jData.isNull("isFlcEnabledOnClient")) isFlcEnabledOnClient = jData.getBoolean("isFlcEnabledOnClient");
            if (!jData.isNull("installTimeStamp")) gameInstallTimeStamp = jData.getLong("installTimeStamp");
			if (jData.has("isAmazonBannersEnabled")) isAmazonBannersEnabled = jData.getBoolean("isAmazonBannersEnabled");
            if (jData.has("isAmazonInterstitialEnabled")) isAmazonInterstitialEnabled = jData.getBoolean("isAmazonInterstitialEnabled");
			if (jData.has("piggyResetTimestamp")) piggyResetTimestamp = jData.getInt("piggyResetTimestamp");
			if (jData.has("isPiggyFullNotifEligible")) isPiggyFullNotifEligible = jData.getInt("isPiggyFullNotifEligible");
			if (jData.has("isPiggyOnStoreNotifEligible")) isPiggyOnStoreNotifEligible = jData.getInt("isPiggyOnStoreNotifEligible");
			if (jData.has("isPiggyResetNotifEligible")) isPiggyResetNotifEligible = jData.getInt("isPiggyResetNotifEligible");
			if (jData.has("curPiggyLevel")) curPiggyLevel = jData.getInt("curPiggyLevel");
			if (jData.has("privacyPolicyStatus")) privacyPolicyStatus = jData.getBoolean("privacyPolicyStatus");
			if (jData.has("showPrivacyPolicy")) showPrivacyPolicy = jData.getBoolean("showPrivacyPolicy");
			if (jData.has("userOptedOut")) userOptedOut = jData.getBoolean("userOptedOut");
            if (jData.has("gdprOptedOut")) gdprOptedOut = jData.getBoolean("gdprOptedOut");
            if (jData.has("isActionItemAvailable")) isActionItemAvailable = jData.getBoolean("isActionItemAvailable");
            if (jData.has("gdprOptedOut")) gdprOptedOut = jData.getBoolean("gdprOptedOut");
            if (jData.has("lastClubVisitThresholdRuntime")) lastClubVisitRuntime = jData.getInt("lastClubVisitThresholdRuntime");
            if (jData.has("teamLastVisitedTimeStamp")) teamLastVisitedTimeStamp = jData.getLong("teamLastVisitedTimeStamp");
            if (jData.has("timerExpiryOfNoAds")) timerExpiryOfNoAds = jData.getLong("timerExpiryOfNoAds");
			if (jData.has("noAdsTrialEndPopupSurfaced")) noAdsTrialEndPopupSurfaced = jData.getBoolean("noAdsTrialEndPopupSurfaced");
			if (jData.has("gameEnv")) gameEnv = jData.getString("gameEnv");
			if (jData.has("letterHuntNotifTimings")) letterHuntNotifTimings = jData.getString("letterHuntNotifTimings");
			if (jData.has("letterHuntObjectsRemainingToUnlock")) letterHuntObjectsRemainingToUnlock = jData.getInt("letterHuntObjectsRemainingToUnlock");
			if (jData.has("wbgLifetimeCap")) wbgLifetimeCap = jData.getInt("wbgLifetimeCap");
			if (jData.has("wbgNumberOfTimesWelcomeBackGiftSeen")) wbgNumberOfTimesWelcomeBackGiftSeen = jData.getInt("wbgNumberOfTimesWelcomeBackGiftSeen");
            if (jData.has("cosmeticsNotifTimings")) cosmeticsNotifTimings = jData.getString("cosmeticsNotifTimings");

			if (jData.has("experimentTeams")) experimentTeams = jData.getBoolean("experimentTeams");

            if (jData.has("experimentNotifBugFix")) experimentNotifBugFix = jData.getBoolean("experimentNotifBugFix");
			// These assignments write static fields, so loading through any instance changes what
			// the static experiment checks return.
			if (jData.has("experimentVarEventPreview")) experimentVarEventPreview = jData.getInt("experimentVarEventPreview");
			if (jData.has("experimentVarTvt")) experimentVarTvt = jData.getInt("experimentVarTvt");
            if (jData.has("d0NotifOptsEligible")){
            	Log.d("WordBliss", "D0NOTIFOPTS: load expValid");
            	d0NotifOptsEligible = jData.getBoolean("d0NotifOptsEligible");
            }
            if (jData.has("experimentNotifAsleepOpts")) experimentNotifAsleepOpts = jData.getBoolean("experimentNotifAsleepOpts");
		}
		catch (Exception e) {
            // Base data was loaded; a failure in the optional fields still counts as loaded
            Analytics.logException(e);
			return true;
		}
		return true;
	}

	public static void onPause() {
		// The flag is cleared right after, so the minimize event is sent at most once, on the
		// first pause after a first launch.
		if(isFirstlaunch){
			String timestamp = "" + Util.getCurrentTimestamp();
			String version = Util.getOsVersion();
			in.mellavo.common.Track.trackCounterImmediate("minimize", "start", "", "", timestamp, version, "","","");
		}
		isFirstlaunch = false;
	}
	
	public static void setContext(Context context) {
		Game.context = context;
	}
	
	private static Game game = null;
    /**
     * A fresh instance is always loaded once; isForce reloads an existing one. No context check is
     * made here.
     */
    public static Game getGameObj(boolean isForce) {
		if(game == null){
			game = new Game();
            game.load();
		} else if(isForce) {
            game.load();
        }
	    return game;
	 }
    public static boolean isValidTvtExperiment(){

        // Any positive variant counts; the default 0 or a negative value does not.
        return experimentVarTvt > 0;

    }

    public static boolean isValidD0NotifOptsExperiment(){
        return d0NotifOptsEligible;


    }

    public static boolean isValidNotifAsleepOptsExperiment() {

        return experimentNotifAsleepOpts;

    }
    public boolean isValidNotifExperiment() {
        return experimentNotifBugFix;
    }

    public static void init(){
        // init leaves isFirstlaunch set, so the later onPause can still send its own first-launch
        // event.
        if(isFirstlaunch){
            String timestamp = "" + Util.getCurrentTimestamp();
            String version = Util.getOsVersion();
            in.mellavo.common.Track.trackCounterImmediate("first_launch", "start", "", "", timestamp, version, "","","");
        }
    }
    //used for teams
	public boolean isValidTeamsExp(){
		return experimentTeams;
	}

	/**
	 * Parses the colon-separated list of timestamps; empty entries become 0.
	 */
	public long[] getLetterHuntNotifTimings()
	{
		// Example: "100::200" splits into "100", "" and "200", giving {100, 0, 200}; an empty
		// string gives {0}, and trailing colons add no entries. A non-numeric entry makes
		// Long.parseLong throw NumberFormatException.
		String[] timingEntries = letterHuntNotifTimings.split(":");
		long[] notifMinuteTimings = new long[timingEntries.length];
		for(int i = 0; i < timingEntries.length; i++)
		{
				if(timingEntries[i].equals(""))
				{
					notifMinuteTimings[i] = 0;
				}
				else
					notifMinuteTimings[i]  = Long.parseLong(timingEntries[i]);
		}
		return notifMinuteTimings;
	}

	public int getLetterHuntObjectsRemainingToUnlock()
	{
		return letterHuntObjectsRemainingToUnlock;
	}

	public boolean getPrivacyPolicyStatus()
	{
		// Example: userOptedOut true gives false whatever the consent flags are; with neither
		// opt-out, either privacyPolicyStatus or showPrivacyPolicy gives true.
		return userOptedOut || gdprOptedOut ? false : (privacyPolicyStatus || showPrivacyPolicy);
	}

	public boolean getPrivacyPolicyStatusValue()
	{
		return privacyPolicyStatus;
	}

    public boolean isConsentInfoAvailable() {
        // Same consent test as getPrivacyPolicyStatus but ignoring both opt-out flags.
        return privacyPolicyStatus || showPrivacyPolicy;
    }

    public boolean getShouldPrivacyPolicy()
	{
		return showPrivacyPolicy;
	}

    public long getGameInstallTimeStamp()
	{
		return this.gameInstallTimeStamp;
	}
    public boolean getIsFlcEnabledOnClient()
	{
		return this.isFlcEnabledOnClient;
	}
	public boolean getIsAmazonBannersEnabled()
	{
		return this.isAmazonBannersEnabled;
	}
    public boolean getIsAmazonInterstitialEnabled()
	{
		return this.isAmazonInterstitialEnabled;
	}

	public boolean getShouldShowDailyBSpellingBeeNotif() {
		return shouldShowSpellingBeeNotif;
	}

	public long getSpellingBeePuzzleToPlay() {
		return spellingBeePuzzleToPlay;
	}

	public int getConsecutiveLogins() {
		return consecutiveLogins;
	}

	public boolean shouldShowDailyBonusCalendarNotif() {
		return shouldShowDailyBonusCalendarNotif;
	}

	public boolean getIsWeeksContentViewed() {
		return isWeeksContentViewed;
	}

	public int getCurWeekPuzzleProgress() {
		return curWeekPuzzleProgress;
	}

	/**
	 * Parses the colon-separated list of timestamps; empty entries become 0.
	 */
	public long[] getCosmeticsNotifTimings()
	{
		// Same parsing as the letter hunt timings, so "5:" yields {5} and a non-numeric entry
		// throws.
		String[] timingEntries = cosmeticsNotifTimings.split(":");
		long[] notifMinuteTimings = new long[timingEntries.length];
		for(int i = 0; i < timingEntries.length; i++)
		{
			if(timingEntries[i].equals(""))
			{
				notifMinuteTimings[i] = 0;
			}
			else
				notifMinuteTimings[i]  = Long.parseLong(timingEntries[i]);
		}
		return notifMinuteTimings;
	}

	public boolean shouldShowLetterHuntNotif()
	{
        // Timings are read through the static game instance; zero entries are skipped and the
        // first entry Util.isTodaysTimestamp accepts returns true.
        long[] letterhuntNotifTimings = game.getLetterHuntNotifTimings();
        for(int i = 0; i < letterhuntNotifTimings.length; i++)
        {
            if(letterhuntNotifTimings.length > i) {
                if (letterhuntNotifTimings[i] != 0)
                {
                    if (Util.isTodaysTimestamp(letterhuntNotifTimings[i])) {
                        return true;
                    }
                }
            }
        }
        return false;
	}
	public boolean shouldShowCosmeticsNotif()
	{
        // Same scan as shouldShowLetterHuntNotif over the cosmetics timings of the static
        // instance.
        long[] cosmeticsTimings = game.getCosmeticsNotifTimings();
        for(int i = 0; i < cosmeticsTimings.length; i++)
        {
            if(cosmeticsTimings.length > i) {
                if (cosmeticsTimings[i] != 0)
                {
                    if (Util.isTodaysTimestamp(cosmeticsTimings[i])) {
                        return true;
                    }
                }
            }
        }
        return false;
	}

	public boolean wbgLifetimeCapValid()
	{
	    boolean ret = true;
	    // Example: cap -1 allows without limit; cap 0 never allows; cap 3 with 2 views allows,
	    // with 3 views does not.
	    if(wbgLifetimeCap == -1) return true;
		if(wbgLifetimeCap == 0) return false;
	    if(wbgNumberOfTimesWelcomeBackGiftSeen >= wbgLifetimeCap) ret = false;
	    return ret;
	}

	public int getPiggyResetTimestamp() {return this.piggyResetTimestamp; }
	public int getUserEligibilityForFullPiggyNotif(){ return this.isPiggyFullNotifEligible; }
	public int getUserEligibilityForPiggyResetNotif(){ return this.isPiggyResetNotifEligible; }
	public int getUserEligibilityForPiggyStoreNotif(){ return this.isPiggyOnStoreNotifEligible; }

	public static int getEventPreviewExperimentVariant(){
		// Lazily creates and loads the instance so the static variant is filled from storage
		// before it is returned.
		if(game == null){
			game = new Game();
			game.load();
		}

		return experimentVarEventPreview;
	}

	public int getCalendarDayOfUser()
	{
		return calendarDayOfUser;
	}

	public boolean isActionIteamAvailable()
	{
        // The runtime string is fetched on every call; with none available the item is reported
        // unavailable.
        String actionItemThresholdRuntime = PSRuntime.getRawRuntimeString("td");
        if (actionItemThresholdRuntime == null) {
            // No action item threshold runtime available
            return false;
        }

        // The third colon-separated field is taken as a day count; fewer than three fields throws
        // ArrayIndexOutOfBoundsException and a non-numeric field throws NumberFormatException.
        String currentRuntime = actionItemThresholdRuntime.split(":")[2];
        // Convert days into seconds and store
        lastClubVisitRuntime = Integer.parseInt(currentRuntime)*24*60*60;
        // Both the stored flag and the elapsed time are required: threshold 259200, last visit
        // 1000000 and current 1259200 give true, while current 1259199 gives false.
        if(this.isActionItemAvailable && (Util.getCurrentTimestamp() - teamLastVisitedTimeStamp) >= lastClubVisitRuntime) {
            return true;
        } else {
            return false;
        }
	}

	public boolean hasNoAdsTrialEndPopupSurfaced()
	{
		return noAdsTrialEndPopupSurfaced;
	}

}
