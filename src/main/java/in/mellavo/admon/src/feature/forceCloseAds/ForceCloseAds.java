/*
 * Closes a showing interstitial, rewarded or mid-puzzle ad after a configured number of seconds by
 * bringing the host activity back to the front. initialize reads experiment variants and runtime
 * strings into ForceCloseAdsRuntime. It turns them into per-kind switches and delays using the
 * payer flag and calendar day, then downloads or loads a JSON file of enabled networks whose
 * callbacks fill the network lists. onAdDisplayed picks a delay for the ad and posts timers on a
 * main-thread handler; closeCurrentAd acts only once the timer has fired, the grant is approved,
 * the app is paused and the ad was not clicked. onAdHidden cancels pending timers and clears
 * per-ad flags.
 */
package in.mellavo.admon.src.feature.forceCloseAds;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.DownloadManagerCallbacks;
import in.mellavo.admon.src.supplemental.DownloadManagerUtil;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ForceCloseAds implements DownloadManagerCallbacks {

    /**
     * Bound to the main looper so both runnables run on the UI thread, and so onAdHidden can
     * cancel them with removeCallbacks on this same handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set by onAdClicked; while true closeCurrentAd does nothing, until onAdHidden clears it.
     */
    private boolean isAdClicked = false;
    /**
     * One of the four gates in closeCurrentAd. It is set at once for ads that need no reward wait,
     * or later by onGrantApproved or the 15-second runnable for rewarded ads.
     */
    private boolean grantApproved = false;
    /**
     * Set only after a successful relaunch and cleared in onAdHidden, so getDidForceCloseAd
     * reports whether the current ad ended by force.
     */
    private boolean didForceCloseAd = false;
    /**
     * -1 means no pending force close. onAdDisplayed holds seconds here while choosing, then
     * milliseconds once the timer is posted; getForceCloseTime converts back to seconds.
     */
    private long forceCloseTime = -1L;
    /**
     * Set by closeCurrentAdRunnable when the delay elapses, so a grant approval that arrives later
     * can still close the ad.
     */
    private boolean onForceCloseTimerReached = false;


    //IT and Rv force close values
    private boolean itSwitch = false;
    /**
     * These switches are set only by the eligibility checks and mean the kind is on for this user;
     * they differ from the runtime's own switches of the same names.
     */
    private boolean rvSwitch = false;
    private boolean midPuzzleAdSwitch = false;
    /**
     * Delays in seconds picked by cohort; -1 means never set. The rvAs values, when not -1,
     * replace the plain delay for rewarded ads shown in the interstitial or mid-puzzle slot.
     */
    private int itForceCloseTime = -1;
    private int rvForceCloseTime = -1;
    private int rvAsItForceCloseTime = -1;
    private int midPuzzleAdForceCloseTime = -1;
    private int rvAsMidPuzzleAdForceCloseTime = -1;

    //Network name values
    private final List<String> itEnabledNetworks = new ArrayList<>();
    /**
     * Filled from the downloaded network JSON; consulted only when the runtime's network string
     * for that kind is not "all".
     */
    private final List<String> rvEnabledNetworks = new ArrayList<>();
    private final List<String> midPuzzleAdsEnabledNetworks = new ArrayList<>();

    /**
     * Holds the parsed runtime values that every eligibility check and network gate reads.
     */
    private final ForceCloseAdsRuntime forceCloseAdsRuntime = new ForceCloseAdsRuntime();

    /**
     * Becomes true after the network JSON is parsed, so later initialize calls load the local copy
     * instead of downloading again.
     */
    private boolean networkFileLoadSuccess = false;
    /**
     * Makes the IT eligibility check run at most once per instance, whether reached from
     * initialize or initializeItAd.
     */
    private boolean itEligibilityChecked = false;

    /**
     * Posted for 15 seconds when a rewarded ad is shown as rewarded; marks the grant approved and
     * retries the close, which succeeds only if the delay timer has already fired.
     */
    private final Runnable onGrantApprovedRunnable = new Runnable() {
        @Override
        public void run()
        {
            grantApproved = true;
            closeCurrentAd();
        }
    };

    /**
     * Posted with the chosen delay; marks the timer reached and retries the close, which for
     * rewarded ads still waits for the grant.
     */
    private final Runnable closeCurrentAdRunnable = new Runnable() {
        @Override
        public void run()
        {
            onForceCloseTimerReached = true;
            closeCurrentAd();
        }
    };

    public boolean getItSwitch() {
        return itSwitch;
    }

    public boolean getDidForceCloseAd() {
        return didForceCloseAd;
    }

    public int getItForceCloseTime() {
        return itForceCloseTime;
    }

    /**
     * Example: a posted 8000 ms delay reads as 8; the -1 sentinel is returned unchanged.
     */
    public long getForceCloseTime() {
        if (forceCloseTime != -1L) {
            return forceCloseTime / 1000L;
        }
        return forceCloseTime;
    }

    public boolean getCanShowRvInMidPuzzleAd() {
        return forceCloseAdsRuntime.rvAsMidPuzzleAdShow;
    }

    public boolean getMidPuzzleAdForceCloseFlag() {
        return midPuzzleAdSwitch;
    }

    /**
     * True when any of the three eligibility checks enabled its kind; gates click and grant
     * handling.
     */
    public boolean isFeatureStarted() {
        return itSwitch || rvSwitch || midPuzzleAdSwitch;
    }

    /**
     * Runtime must load before eligibility reads it, and eligibility runs before the file so
     * onFileDownloadSuccess can see the switches. Until a load has succeeded the file is
     * downloaded; afterwards the saved file is re-read.
     */
    public void initialize() {
        loadRuntime();
        updateEligibility();

        if (!networkFileLoadSuccess) {
            DownloadManagerUtil.downloadJsonFile(
                    Mediation.getInstance().getMActivity(),
                    getForceCloseConfigURL(),
                    "force_close_network_names.json",
                    this
            );
        } else {
            DownloadManagerUtil.loadJsonFile(
                    Mediation.getInstance().getMActivity(),
                    "force_close_network_names.json",
                    this);
        }
    }

    /**
     * Variant 0 turns the IT experiment off. The IT check is skipped if it already ran, so calling
     * this after initialize leaves the IT switch and delays as they were.
     */
    public void initializeItAd(int variant) {
        if (variant == 0) {
            return;
        }

        loadItRuntime(variant);
        updateItEligibility();

        if (!networkFileLoadSuccess) {
            DownloadManagerUtil.downloadJsonFile(
                    Mediation.getInstance().getMActivity(),
                    getForceCloseConfigURL(),
                    "force_close_network_names.json",
                    this
            );
        } else {
            DownloadManagerUtil.loadJsonFile(
                    Mediation.getInstance().getMActivity(),
                    "force_close_network_names.json",
                    this);
        }
    }

    /**
     * Four gates must all hold: not clicked, app paused, grant approved, timer reached. Each of
     * the two runnables sets its own flag and calls here, so whichever fires second performs the
     * close.
     */
    private void closeCurrentAd() {
        Log.d("WordBliss", "mediation log: forceClose: "
                + "closing current ad isAdClicked: " + isAdClicked
                + " isAppPause: " + Mediation.getInstance().getIsAdAppPause()
                + " grantApproved: " + grantApproved
                + " onForceCloseTimeReached: " + onForceCloseTimerReached);
        if (isAdClicked) {
            return;
        }

        if (!Mediation.getInstance().getIsAdAppPause()) {
            return;
        }

        if (!grantApproved) {
            return;
        }

        if (!onForceCloseTimerReached) {
            return;
        }

        try {
            Context activity = Mediation.getInstance().getMActivity();
            // On a Flutter game the activity from getMActivity(true) is relaunched instead.
            if (Mediation.getInstance().isGameOnFlutterActivity()) {
                activity = Mediation.getInstance().getMActivity(true);
            }

            if (activity == null) {
                return;
            }

            // Relaunching the activity's own class with CLEAR_TOP and SINGLE_TOP brings the
            // existing game screen back over the ad; NEW_TASK is needed because the start comes
            // from the application context rather than an activity.
            Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            activity.getApplicationContext().startActivity(intent);
            Log.d("WordBliss", "mediation log: forceClose: " + "Ad is closed");

            // Clearing the gates after a close means a late runnable or grant cannot relaunch
            // again for this ad.
            forceCloseTime = -1L;
            didForceCloseAd = true;
            grantApproved = false;
            onForceCloseTimerReached = false;
        } catch (Exception e) {
            Log.d("WordBliss", "mediation log: forceClose: " + "Error while force closing ad " + e);
            Analytics.logException(e);
        }
    }

    /**
     * Built from the game id and environment that the game callback supplies.
     */
    private String getForceCloseConfigURL() {
        return "https://config.example/core_web/runtime/" +
                Mediation.getInstance().gameSpecificAdmonCallback.getGameId() + "/" +
                Mediation.getInstance().gameSpecificAdmonCallback.getEnvironment() +
                "/force_close_network_names.json";
    }

    //Runtime based functions starts here-------------------------------

    private void loadItRuntime(int variant) {
        // Variant 1 reads set1; any other non-zero variant reads set2.
        String itRuntime;

        if (variant == 1) {
            itRuntime = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_force_close_inter_set1");
        } else {
            // for itVariant 2
            itRuntime = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_force_close_inter_set2");
        }

        if (!MediationUtil.isStringValid(itRuntime)) {
            return;
        }

        // Empty strings are passed for RV and mid-puzzle so only the IT runtime is supplied.
        forceCloseAdsRuntime.loadRuntimes(itRuntime, "","");
    }

    private void loadRuntime() {
        String itRuntime = "";
        // Variant 0 leaves the runtime string empty for that kind; 1 selects set1 and other
        // non-zero values set2.
        int itVariant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_inter_force_close");

        if (itVariant != 0) {
            if (itVariant == 1) {
                itRuntime = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_force_close_inter_set1");
            } else {
                // for itVariant 2
                itRuntime = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_force_close_inter_set2");
            }
        }

        String rvRuntime = "";
        int rvVariant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_w2e_force_close");

        if (rvVariant != 0) {
            if (rvVariant == 1) {
                rvRuntime = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_force_close_w2e_set1");
            } else {
                // for rvVariant 2
                rvRuntime = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_force_close_w2e_set2");
            }
        }


        // Mid-puzzle ads take their set from the IT variant, not from an experiment of their own.
        String midPuzzleAdRuntime = "";
        if (itVariant != 0) {
            if (itVariant == 1) {
                midPuzzleAdRuntime = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_force_close_inter_mid_set1");
            } else {
                // for itVariant 2
                midPuzzleAdRuntime = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_force_close_inter_mid_set2");
            }
        }

        // All three strings go in one call; a string stays empty for a kind whose variant is 0.
        forceCloseAdsRuntime.loadRuntimes(itRuntime, rvRuntime, midPuzzleAdRuntime);
    }

    /**
     * The payer flag and calendar day are read once and shared by the three checks.
     */
    private void updateEligibility() {
        String payerFlag = Mediation.getInstance().gameSpecificAdmonCallback.getIsPayer();
        int calendarDayOfUser = Mediation.getInstance().gameSpecificAdmonCallback.getCalendarDayOfUser();

        updateItEligibility(payerFlag, calendarDayOfUser);
        updateRvEligibility(payerFlag, calendarDayOfUser);
        updateMidPuzzleAdEligibility(payerFlag, calendarDayOfUser);
    }

    private void updateItEligibility() {
        String payerFlag = Mediation.getInstance().gameSpecificAdmonCallback.getIsPayer();
        int calendarDayOfUser = Mediation.getInstance().gameSpecificAdmonCallback.getCalendarDayOfUser();

        updateItEligibility(payerFlag, calendarDayOfUser);
    }


    private void updateItEligibility(String payerFlag, int calendarDayOfUser) {
        if (itEligibilityChecked) {
            return;
        }

        // Marked before the checks, so a user found ineligible is not rechecked either.
        itEligibilityChecked = true;

        // The kind is enabled only when its runtime parsed, its runtime switch is on and the payer
        // flag matches.
        if (!forceCloseAdsRuntime.itRuntimeParsed || !forceCloseAdsRuntime.itSwitch) {
            Log.d("WordBliss", "mediation log: forceClose: " + "user not eligible for IT force close ads");
            return;
        }

        if (!MediationUtil.getPayerFlagEligibility(forceCloseAdsRuntime.itPayerFlag, payerFlag)) {
            Log.d("WordBliss", "mediation log: forceClose: " + "user payer flag is not eligible for force close IT ads");
            return;
        }

        Log.d("WordBliss", "mediation log: forceClose: " + "Enabled for IT");

        itSwitch = true;
        // Both delays use the IT cohort buckets, so the rv-as-IT delay follows the same cohort
        // index.
        itForceCloseTime = updateForceCloseTime(forceCloseAdsRuntime.itCohortBucket, forceCloseAdsRuntime.itForceCloseTime, calendarDayOfUser);
        rvAsItForceCloseTime = updateForceCloseTime(forceCloseAdsRuntime.itCohortBucket, forceCloseAdsRuntime.rvAsItForceCloseTime, calendarDayOfUser);
    }

    private void updateRvEligibility(String payerFlag, int calendarDayOfUser) {
        // Unlike the IT check, this one runs again on every initialize call.
        if (!forceCloseAdsRuntime.rvRuntimeParsed || !forceCloseAdsRuntime.rvSwitch) {
            Log.d("WordBliss", "mediation log: forceClose: " + "user not eligible for RV force close ads");
            return;
        }

        if (!MediationUtil.getPayerFlagEligibility(forceCloseAdsRuntime.rvPayerFlag, payerFlag)) {
            Log.d("WordBliss", "mediation log: forceClose: " + "user payer flag is not eligible for force close RV ads");
            return;
        }

        Log.d("WordBliss", "mediation log: forceClose: " + "Enabled for RV");

        rvSwitch = true;
        rvForceCloseTime = updateForceCloseTime(forceCloseAdsRuntime.rvCohortBucket, forceCloseAdsRuntime.rvForceCloseTime, calendarDayOfUser);
    }

    private void updateMidPuzzleAdEligibility(String payerFlag, int calendarDayOfUser) {
        if (!forceCloseAdsRuntime.midPuzzleAdRuntimeParsed || !forceCloseAdsRuntime.midPuzzleAdSwitch) {
            Log.d("WordBliss", "mediation log: forceClose: " + "user not eligible for Mid Puzzle force close ads");
            return;
        }

        if (!MediationUtil.getPayerFlagEligibility(forceCloseAdsRuntime.midPuzzleAdPayerFlag, payerFlag)) {
            Log.d("WordBliss", "mediation log: forceClose: " + "user payer flag is not eligible for force close Mid Puzzle ads");
            return;
        }

        Log.d("WordBliss", "mediation log: forceClose: " + "Enabled for Mid Puzzle Ads");

        midPuzzleAdSwitch = true;
        midPuzzleAdForceCloseTime = updateForceCloseTime(forceCloseAdsRuntime.midPuzzleAdCohortBucket, forceCloseAdsRuntime.midPuzzleAdForceCloseTime, calendarDayOfUser);
        // The rv-as-mid-puzzle delay uses the mid-puzzle cohort buckets.
        rvAsMidPuzzleAdForceCloseTime = updateForceCloseTime(forceCloseAdsRuntime.midPuzzleAdCohortBucket, forceCloseAdsRuntime.rvAsMidPuzzleAdForceCloseTime, calendarDayOfUser);
    }

    /**
     * Scans buckets from last to first and takes the highest index MediationUtil deems eligible
     * for the day, or index 0 when none is. That index selects the delay, so both lists must be
     * aligned and the delay list non-empty. Example: with three buckets where only indexes 0 and 1
     * are eligible, the result is forceCloseTimeValues.get(1).
     */
    private int updateForceCloseTime(List<Integer> cohortBucket, List<Integer> forceCloseTimeValues, int calendarDayOfUser) {
        int value = 0;
        int size = cohortBucket.size();
        for (int i = size - 1; i >= 0; i--) {
            if (MediationUtil.isUserCohortEligible(cohortBucket.get(i), calendarDayOfUser)) {
                value = i;
                break;
            }
        }

        return forceCloseTimeValues.get(value);
    }

    //Runtime based functions ends here-------------------------------

    //Network file parsing function starts here--------------------------------------

    private void updateNetworkNames(JSONObject networkNamesJsonObject) {
        try {
            int itVariant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_inter_force_close");
            // Checks the runtime's itSwitch, not the eligibility switch, so names load even for a
            // user who failed the payer check.
            if (itVariant != 0 && forceCloseAdsRuntime.itSwitch && networkNamesJsonObject.has("interstitials")) {
                JSONObject interJSONObject = networkNamesJsonObject.getJSONObject("interstitials");
                String variant = "";
                if (itVariant == 1) {
                    variant = "set_1";
                } else if (itVariant == 2) {
                    variant = "set_2";
                }

                if (interJSONObject.has(variant)) {
                    JSONObject itEnabledNetworks = interJSONObject.getJSONObject(variant);

                    Iterator<String> keys = itEnabledNetworks.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // equals(1) matches only an Integer 1, so a network marked true, "1" or
                        // 1.0 is not added.
                        if (itEnabledNetworks.get(key).equals(1)) {
                            this.itEnabledNetworks.add(key);
                        }
                    }
                }
            }

            int rvVariant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_w2e_force_close");
            if (rvVariant != 0 && forceCloseAdsRuntime.rvSwitch && networkNamesJsonObject.has("videos")) {
                JSONObject videosJSONObject = networkNamesJsonObject.getJSONObject("videos");
                String variant = "";
                if (rvVariant == 1) {
                    variant = "set_1";
                } else if (rvVariant == 2) {
                    variant = "set_2";
                }

                if (videosJSONObject.has(variant)) {
                    JSONObject rvEnabledNetworks = videosJSONObject.getJSONObject(variant);

                    Iterator<String> keys = rvEnabledNetworks.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (rvEnabledNetworks.get(key).equals(1)) {
                            this.rvEnabledNetworks.add(key);
                        }
                    }
                }
            }

            // mid puzzle ads follow the interstitial experiment
            int midPuzzleAdVariant = itVariant;
            // Reuses the IT variant, matching how loadRuntime picks the mid-puzzle set.
            if (midPuzzleAdVariant != 0 && forceCloseAdsRuntime.midPuzzleAdSwitch
                    && networkNamesJsonObject.has("mid_puzzle_ads")) {
                JSONObject midPuzzleAdJSONObject = networkNamesJsonObject.getJSONObject("mid_puzzle_ads");
                String variant = "";
                if (midPuzzleAdVariant == 1) {
                    variant = "set_1";
                } else if (midPuzzleAdVariant == 2) {
                    variant = "set_2";
                }

                if (midPuzzleAdJSONObject.has(variant)) {
                    JSONObject midPuzzleAdEnabledNetworks = midPuzzleAdJSONObject.getJSONObject(variant);

                    Iterator<String> keys = midPuzzleAdEnabledNetworks.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (midPuzzleAdEnabledNetworks.get(key).equals(1)) {
                            this.midPuzzleAdsEnabledNetworks.add(key);
                        }
                    }
                }
            }

            Log.d("WordBliss", "mediation log: forceClose: " + "Network names for IT " + itEnabledNetworks);
            Log.d("WordBliss", "mediation log: forceClose: " + "Network names for RV " + rvEnabledNetworks);
            Log.d("WordBliss", "mediation log: forceClose: " + "Network names for Mid Puzzle Ads " + midPuzzleAdsEnabledNetworks);

        } catch (Exception e) {
            Log.d("WordBliss", "mediation log: forceClose: " + "Error while getting the values for IT, RV and Mid Puzzle Ads network names");
        }
    }

    //Network file parsing function ends here-----------------------------------------

    //Ad mediation listening function starts here-----------------------------------
    public void onAdClicked() {
        // Clicks are recorded only while some kind is enabled; a clicked ad is then not force
        // closed.
        if (!isFeatureStarted()) {
            return;
        }

        isAdClicked = true;
    }

    public void onGrantApproved() {
        // Returns only when the app is not paused and no kind is enabled; otherwise the grant is
        // recorded and a close is tried, which still needs the timer and the other gates.
        if (!Mediation.getInstance().getIsAdAppPause() && !isFeatureStarted()) {
            return;
        }

        grantApproved = true;
        closeCurrentAd();
    }

    /**
     * Picks eligibility and delay by the ad's current use: 1 interstitial, 3 rewarded, 5
     * mid-puzzle; any other code leaves the ad ineligible. A network qualifies when the runtime's
     * network string is "all" in any case or the downloaded list holds the served network.
     */
    public void onAdDisplayed(AdUnit adUnit) {
        // Resetting here drops any value left from a previous ad.
        forceCloseTime = -1L;
        grantApproved = false;

        int adSubType = adUnit.getCurrentlyUsedAs();

        //Only rewarded ads shown as rewarded wait for the reward grant before closing
        boolean rvAdAsItAndMidPuzzleAd = false;
        boolean adEligibleForForceClose = false;
        String networkName = adUnit.getNetworkServed();

        switch (adSubType) {
            case 1: // interstitial
                // A rewarded ad in the interstitial slot needs the runtime's forceCloseRvInIt flag
                // instead of itSwitch, and uses the rv-as-IT delay unless that is -1.
                if (adUnit.isRewardedVideoShownAsInterstitial()) {

                    adEligibleForForceClose = forceCloseAdsRuntime.forceCloseRvInIt && (forceCloseAdsRuntime.itEnabledNetworks.equalsIgnoreCase("all") || itEnabledNetworks.contains(networkName));
                    forceCloseTime = rvAsItForceCloseTime == -1 ? itForceCloseTime : rvAsItForceCloseTime;
                } else {
                    adEligibleForForceClose = itSwitch && (forceCloseAdsRuntime.itEnabledNetworks.equalsIgnoreCase("all") || itEnabledNetworks.contains(networkName));
                    forceCloseTime = itForceCloseTime;
                }

                break;
            case 3: // rewarded
                adEligibleForForceClose = rvSwitch && (forceCloseAdsRuntime.rvEnabledNetworks.equalsIgnoreCase("all") || rvEnabledNetworks.contains(networkName));
                forceCloseTime = rvForceCloseTime;
                // When true, closing also waits for the 15-second grant runnable or a call to
                // onGrantApproved.
                rvAdAsItAndMidPuzzleAd = adUnit.isRvShownAsRewarded();
                break;
            case 5: // mid puzzle ad
                // Both branches share the same eligibility; they differ only in preferring the
                // rv-as-mid-puzzle delay when it is not -1.
                if (adUnit.isRvShownAsMidPuzzleAd()) {
                    adEligibleForForceClose = midPuzzleAdSwitch && (forceCloseAdsRuntime.midPuzzleAdEnabledNetworks.equalsIgnoreCase("all") || midPuzzleAdsEnabledNetworks.contains(networkName));
                    forceCloseTime = rvAsMidPuzzleAdForceCloseTime == -1 ?
                            midPuzzleAdForceCloseTime : rvAsMidPuzzleAdForceCloseTime;
                } else {
                    adEligibleForForceClose = midPuzzleAdSwitch && (forceCloseAdsRuntime.midPuzzleAdEnabledNetworks.equalsIgnoreCase("all") || midPuzzleAdsEnabledNetworks.contains(networkName));
                    forceCloseTime = midPuzzleAdForceCloseTime;
                }

                break;
        }

        // A zero or negative delay, including the -1 sentinel, disables the close for this ad.
        // Example: rvAsItForceCloseTime -1 and itForceCloseTime 8 give 8 seconds, which pass.
        if (!adEligibleForForceClose || forceCloseTime <= 0) {
            forceCloseTime = -1L;
            return;
        }

        Log.d("WordBliss", "mediation log: forceClose: " + "ad eligible for force close");

        // Example for a rewarded ad with a 10-second delay: the timer fires at 10 s but finds no
        // grant, then the grant runnable at 15 s closes the ad; with 30 s the grant comes first
        // and the timer closes it.
        if (rvAdAsItAndMidPuzzleAd) {
            handler.postDelayed(onGrantApprovedRunnable, 15000L);
        } else {
            grantApproved = true;
        }

        Log.d("WordBliss", "mediation log: forceClose: " + "closing ad in " + forceCloseTime + " seconds");
        // Converted to milliseconds for postDelayed: 8 becomes 8000.
        forceCloseTime = forceCloseTime * 1000L;
        handler.postDelayed(closeCurrentAdRunnable, forceCloseTime);
    }

    /**
     * Cancels both runnables so a timer from this ad cannot close a later one. forceCloseTime is
     * not reset here; onAdDisplayed resets it for the next ad.
     */
    public void onAdHidden() {
        handler.removeCallbacks(onGrantApprovedRunnable);
        handler.removeCallbacks(closeCurrentAdRunnable);

        isAdClicked = false;
        onForceCloseTimerReached = false;
        grantApproved = false;
        didForceCloseAd = false;
    }
    //Ad mediation listening function ends here-----------------------------------

    //Download manager callback functions starts here--------------------------------
    @Override
    public void onFileLoadSuccess(JSONObject data) {
        // Parse errors are caught inside updateNetworkNames, so the flag becomes true even on a
        // malformed file.
        updateNetworkNames(data);
        networkFileLoadSuccess = true;
    }

    /**
     * Leaves networkFileLoadSuccess false, so the next initialize downloads the file again.
     */
    @Override
    public void onFileLoadFailure() {
    }

    @Override
    public void onFileDownloadSuccess() {
        // Skips tracking and loading once the names are already loaded.
        if (networkFileLoadSuccess) {
            return;
        }

        Track.trackCounter("ad_tracking_debug",
                "json_download_status",
                "true",
                "",
                "",
                "force_close",
                "",
                "",
                ""
        );

        // The saved file is loaded only when some kind passed its eligibility check.
        if (itSwitch || rvSwitch || midPuzzleAdSwitch) {
            DownloadManagerUtil.loadJsonFile(
                    Mediation.getInstance().getMActivity(),
                    "force_close_network_names.json",
                    this);
        }
    }

    @Override
    public void onFileDownloadFailure() {
        // Reports the failed download; nothing else changes, so the next initialize tries again.
        Track.trackCounter("ad_tracking_debug",
                "json_download_status",
                "false",
                "",
                "",
                "force_close",
                "",
                "",
                ""
        );
    }

    //Download manager callback functions ends here--------------------------------
}
