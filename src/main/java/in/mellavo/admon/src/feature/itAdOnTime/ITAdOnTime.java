package in.mellavo.admon.src.feature.itAdOnTime;

import android.os.Handler;
import android.util.Log;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.controller.TrackingHandler;
import in.mellavo.admon.src.feature.forceCloseAds.ForceCloseAds;
import in.mellavo.admon.src.model.FileManager;
import in.mellavo.admon.src.supplemental.MediationUtil;

/**
 * Schedules an interstitial check on a timer. It needs both a successful initialize and a call to
 * updateFeatureFlagToGame; whichever of the two comes last starts the flow.
 */
public class ITAdOnTime {
    private boolean initDone = false; // this is flag to determine if feature is alive or not
    private boolean isInitAttempted = false; // this flag makes sure that we attempt init only once
    private long currCooldownVal = -1;
    private long lastItScheduleTime = -1;
    private boolean canSendFeatureStatusToGame = false;
    private Handler handler;
    private final ITAdOnTimeRuntime itAdOnTimeRuntime = new ITAdOnTimeRuntime();

    private void initFeatureFlow(ForceCloseAds forceCloseAds) {
        forceCloseAds.initializeItAd(itAdOnTimeRuntime.forceCloseITVariant);
        Mediation.getInstance().gameSpecificAdmonCallback.setItAdOnTimeDataStatusInGame(itAdOnTimeRuntime.toasterSwitch, itAdOnTimeRuntime.coinGrantVal);
        handler = new Handler();
        scheduleNextITAd(getDelayCallTimeForItAd(true));
    }

    private boolean loadRuntime() {
        // to load all the three difference runtime data
        String itAdOnTimeRuntime1 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_it_time_cooldown_set_1");
        String itAdOnTimeRuntime2 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_it_time_cooldown_set_2");
        String itAdOnTimeRuntime3 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_it_time_cooldown_set_3");

        // All three sets must be present, even though only the one picked by the experiment
        // variant is parsed.
        if(!MediationUtil.isStringValid(itAdOnTimeRuntime1) || !MediationUtil.isStringValid(itAdOnTimeRuntime2) || !MediationUtil.isStringValid(itAdOnTimeRuntime3))
            return false;

        // A variant other than 1, 2 or 3 leaves the string empty, which fails the eight-field
        // check in the runtime loader.
        int runtimeItCooldownVariant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_it_time_only_cooldown");
        String runtimeItCooldownString = "";
        if(runtimeItCooldownVariant == 1){
            runtimeItCooldownString = itAdOnTimeRuntime1;
        }
        else if (runtimeItCooldownVariant == 2) {
            runtimeItCooldownString = itAdOnTimeRuntime2;
        } else if (runtimeItCooldownVariant == 3) {
            runtimeItCooldownString = itAdOnTimeRuntime3;
        }
        return itAdOnTimeRuntime.loadRuntime(runtimeItCooldownString);
    }

    /**
     * Cooldown is in seconds. Removing the pending runnable first keeps at most one check queued,
     * so a reschedule replaces the old one instead of stacking.
     */
    private void scheduleNextITAd(long cooldownTime) {
        if(!initDone || !canSendFeatureStatusToGame || handler == null)
            return;

        handler.removeCallbacks(sendCheckAndShowItCallRunnable);
        Log.d("WordBliss", "mediation log: feature: interstitial time: scheduleNextITAd " + cooldownTime);
        currCooldownVal = cooldownTime;
        // onAppPause reads this to work out how much of currCooldownVal is left.
        lastItScheduleTime = MediationUtil.getCurrentTimestamp();
        handler.postDelayed(sendCheckAndShowItCallRunnable, cooldownTime * 1000L);
    }

    private long getDelayCallTimeForItAd(boolean isSessionStart) {
        boolean sendTracking = false;
        int callTimeForItAd = -1;
        if(isSessionStart) {
            sendTracking = true;
            // check if session start delay is applicable or not
            if(itAdOnTimeRuntime.sessionStartDelay >= 0) {
                callTimeForItAd = itAdOnTimeRuntime.sessionStartDelay;
            }
        }
        else {
            // this is resume scenario so check if enough time has passed since last pause
            long lastPauseTime = FileManager.getLongDataFromSharedPref("prefs_mediation", "last_app_pause_time");
            long currTime = MediationUtil.getCurrentTimestamp();
            // if it has, then essentially this is like sightly close to session start time so keep that value same
            if(lastPauseTime != -1 && (currTime - lastPauseTime) > 600) {
                sendTracking = true;
                // check if session start delay is applicable or not
                if(itAdOnTimeRuntime.sessionStartDelay >= 0)
                    callTimeForItAd = itAdOnTimeRuntime.sessionStartDelay;
            }
        }

        // Reached when this is not a fresh session, or when a negative sessionStartDelay turns the
        // start delay off.
        if(callTimeForItAd == -1) {
            // if it hasn't, then check how much time is left for it in cooldown (it could have been paused twice or thrice or so)
            long itCooldownLeft = FileManager.getLongDataFromSharedPref("prefs_mediation", "it_cooldown_time_left");
            // Zero or negative means the cooldown had already run out when the app was paused.
            if(itCooldownLeft > 0) {
                callTimeForItAd = (int)itCooldownLeft;
            }
            else {
                // user has never paused or it's cooldown is zero, so revert to default it cooldown
                callTimeForItAd = itAdOnTimeRuntime.itCooldownTime;
            }
        }
        // Tracking is sent only for session starts and for resumes after a long pause.
        if(sendTracking)
            sendSessionStartTracking(callTimeForItAd);
        return callTimeForItAd;
    }

    private void sendSessionStartTracking(int callTimeForItAd) {
        TrackingHandler.getInstance().sendAdTracking("ad_tracking", "it_cooldown_time", "",
                callTimeForItAd+"", itAdOnTimeRuntime.sessionStartDelay+"", "", "");
    }

    private final Runnable sendCheckAndShowItCallRunnable = new Runnable() {
        @Override
        public void run() {
            ForceCloseAds forceCloseAds = Mediation.getInstance().getFeatureController().getForceCloseAds();
            // The timeout passed to the game is 7 unless the force-close switch supplies its own
            // value.
            int itADTimeout = 7;
            if(forceCloseAds.getItSwitch()){
                itADTimeout = forceCloseAds.getItForceCloseTime();
            }

            // send the IT call only if an interstitial ad is available
            if(Mediation.isAnyAdAvailableNative(1, Mediation.getInstance().getScreen(), false)) {
                Mediation.getInstance().gameSpecificAdmonCallback.checkAndShowItAd(itADTimeout);
            }
            else {
                sendShowRequestTracking(false);
                scheduleNextITAd(itAdOnTimeRuntime.itCooldownTime);
            }
        }
    };

    public void updateFeatureFlagToGame(ForceCloseAds forceCloseAds) {
        canSendFeatureStatusToGame = true;
        if(!initDone){
            return;
        }
        initFeatureFlow(forceCloseAds);
    }

    public void initialize(ForceCloseAds forceCloseAds) {
        if(initDone || isInitAttempted) // make sure that init is attempted only once
            return;
        isInitAttempted = true;

        if(!Mediation.getInstance().gameSpecificAdmonCallback.getIsItAdOnTimeFeatureEnabled()) // check for feature flag
            return;

        // check if runtime data is loaded properly or not
        if(!loadRuntime())
            return;

        // in case of DT, we have an explicit flag
        if(Mediation.getInstance().gameSpecificAdmonCallback.getIsDtBuild() && !itAdOnTimeRuntime.dtBuildInclusionSwitch)
            return;
        initDone = true;
        if(canSendFeatureStatusToGame) {
            initFeatureFlow(forceCloseAds);
        }
    }

    public boolean getFeatureEligibility() {
        return initDone;
    }

    public void onAppPause() {
        if(!initDone)
            return;
        if(handler != null)
            handler.removeCallbacks(sendCheckAndShowItCallRunnable);
        // Example: a cooldown of 120 scheduled 50 ago saves 70. If the check has already fired,
        // the saved value can be zero or negative, and resume then uses the full cooldown.
        long timeGoneSinceLastItSchedule = MediationUtil.getCurrentTimestamp() - lastItScheduleTime;
        // save the time left for next cooldown
        FileManager.saveLongDataInSharedPref("prefs_mediation", "it_cooldown_time_left", currCooldownVal - timeGoneSinceLastItSchedule);
    }

    public void onAppResume(ForceCloseAds forceCloseAds) {
        if(!initDone) {
            // initialize returns at once after its first attempt, so this has effect only if no
            // init call has been made yet.
            initialize(forceCloseAds);
            return;
        }
        scheduleNextITAd(getDelayCallTimeForItAd(false));
    }

    public void checkAndScheduleNextItCall(boolean isItShown){
        long itTimeToSchedule = itAdOnTimeRuntime.itCooldownTime;
        if(isItShown) // if it has been shown then it must have been accompanied by show request tracking event
            sendShowRequestTracking(false);
        long timeSinceLastRv = Mediation.getInstance().getMediationRvHandler().getTimeSinceLastRv();
        long itCooldownLeft = FileManager.getLongDataFromSharedPref("prefs_mediation", "it_cooldown_time_left");
        // Within minCooldownSinceLastRv of the last rewarded video, the wait becomes the larger of
        // that minimum and the cooldown saved at the last pause. Min 60 with 20 left gives 60; min
        // 30 with 45 left gives 45.
        if(itAdOnTimeRuntime.minCooldownSinceLastRv > timeSinceLastRv) {
            // min cooldown post last Rv show is yet to expire so we choose whatever is greater - (minCooldownSinceLastRv or itCooldownTimeLeft)
            itTimeToSchedule = itAdOnTimeRuntime.minCooldownSinceLastRv > itCooldownLeft ? itAdOnTimeRuntime.minCooldownSinceLastRv : itCooldownLeft;
        }
        scheduleNextITAd(itTimeToSchedule);
    }

    public void sendShowRequestTracking(boolean isStillScheduledForCheck) {
        if(!initDone || !canSendFeatureStatusToGame)
            return;
        boolean isAnyAdAvailable = Mediation.isAnyAdAvailableNative(1, Mediation.getInstance().getScreen(), false);
        // Value is sent as time since the last interstitial, then "@", then time since the last
        // rewarded video.
        TrackingHandler.getInstance().sendAdTracking("ad_tracking", "it_cooldown_time", "it_show_request",
                Mediation.getInstance().getMediationItHandler().getTimeSinceLastIT() + "@" + Mediation.getInstance().getMediationRvHandler().getTimeSinceLastRv(),
                "", "" + isAnyAdAvailable, isStillScheduledForCheck ? "show_request_sent" : "show_request_not_sent");
    }
}
