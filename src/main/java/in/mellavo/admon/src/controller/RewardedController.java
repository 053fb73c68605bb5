/*
 * Picks, ranks and shows rewarded video ad units, and decides whether a finished video earns its
 * reward. Eligible unit names travel as one colon-separated string: defaults, then names that
 * MaxAds appends, then an optional post-bid interstitial name, then DecisionMaker filtering. Most
 * lookups go through DecisionMaker, which supplies each unit's CPM, availability and load state.
 * Before mediation init is done, a cross-promo video path run through the ads-SDK init-delay
 * feature can answer or serve requests. Its canShowPspnAd flag is set in isAnyAdAvailable and
 * cleared in showAnyAdAvailable.
 */
package in.mellavo.admon.src.controller;

import android.util.Log;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.adSources.postbid.PostBidAds;
import in.mellavo.admon.adSources.postbid.PostBidConstants;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.feature.ViewFailRetry.ViewFailRetry;
import in.mellavo.admon.src.model.DecisionMaker;
import in.mellavo.admon.src.model.FileManager;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.admon.src.xpromo.XpromoVideos;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class RewardedController extends MediationRvController {
    public void checkAndGrantReward(AdUnit adUnit) {
        // Elapsed time since the last stored video start time, in whatever unit MediationUtil's
        // timestamp uses.
        long lastRewardTimeDiff = MediationUtil.getCurrentTimestamp() - getVideoStartTime();
        // Reward when the video was completed and played long enough, or ran long enough regardless
        if ((getVideoSeenCompletely() && lastRewardTimeDiff >= 5) || lastRewardTimeDiff >= 15 || (getVideoSeenCompletely() && adUnit.getMediationAdType() == 1)) {
            // Clears the flag and restarts the clock before reporting the grant, so a repeated
            // call right away sees diff near zero and takes the closed path.
            setVideoSeenCompletely(false);
            setVideoStartTime();
            TrackingHandler.getInstance().sendAdTrackingWithAdUnitId(adUnit, "grant", adUnit.getAdReviewCreativeId(), adUnit.getNetworkServed(), adUnit.getAdUnitId() + "@" + adUnit.getNetworkPlacement());
            Mediation.getInstance().getUnifiedTracking().grantTracking(adUnit);
            AdsGameSpecific.grantVideoReward();
            return;
        }
        AdsGameSpecific.rewardedVideoClosed("");
    }

    /**
     * Returns true only if every name maps to a known unit whose ps ad type is 3. An unknown name
     * makes the result false, and an empty array gives true.
     */
    public boolean checkIfOnlyRewardedVideosReq(String[] adUnitNames) {
        for (String adUnitName : adUnitNames) {
            AdUnit adUnitForAdUnitName = Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitName(adUnitName);
            if (adUnitForAdUnitName == null || adUnitForAdUnitName.getPsAdType() != 3) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the eligible names in config order, or in descending CPM order when RV caching or
     * post-bid RV is on for the user.
     */
    public String[] getAdUnitsToSurface() {
        String[] split = getEligibleAdUnitNames().split(":");
        try {
            DecisionMaker decisionMaker = Mediation.getInstance().getDecisionMaker();
            boolean isRvEnabledForUser = Mediation.getInstance().getFeatureController().getAdsSdk().getPostBidAds().isRvEnabledForUser();
            if (isRvCachingEnabledForUser() || isRvEnabledForUser) {
                for (String adUnitName : split) {
                    Log.d("WordBliss", "mediation log: MediationRvHandler: showAnyPlacementAvailableNative: " + adUnitName + " -> " + (decisionMaker.getAdUnitForAdUnitName(adUnitName) != null ? decisionMaker.getAdUnitForAdUnitName(adUnitName).getCpm() : 0.0d));
                }
                // Sort by CPM, highest first
                Arrays.sort(split, (first, second) -> {
                    double secondCpm = 0.0;
                    double firstCpm = decisionMaker.getAdUnitForAdUnitName(first) != null ? decisionMaker.getAdUnitForAdUnitName(first).getCpm() : 0.0d;
                    if (decisionMaker.getAdUnitForAdUnitName(second) != null) {
                        secondCpm = decisionMaker.getAdUnitForAdUnitName(second).getCpm();
                    }
                    return Double.compare(secondCpm, firstCpm);
                });
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        Log.d("WordBliss", "mediation log: MediationRvHandler: showAnyPlacementAvailableNative: " + Arrays.toString(split));
        return split;
    }

    /**
     * Gives "" while mediation init is pending. Without caching, it returns the first nonzero CPM
     * in eligible order. With caching, it returns the highest CPM, so CPMs 3.0 and 8.5 yield
     * "8.5". With no priced unit it returns "0.0".
     */
    public String getAnyAdUnitAvailableCpm() {
        if (Mediation.getInstance().getMediationInitPending()) {
            return "";
        }
        double maxCpm = 0.0d;
        for (String adUnitName : getEligibleAdUnitNames().split(":")) {
            AdUnit adUnitForAdUnitName = Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitName(adUnitName);
            if (adUnitForAdUnitName != null && adUnitForAdUnitName.getCpm() != 0.0d) {
                if (!isRvCachingEnabledForUser()) {
                    return adUnitForAdUnitName.getCpm() + "";
                }
                maxCpm = Double.max(maxCpm, adUnitForAdUnitName.getCpm());
            }
        }
        return maxCpm + "";
    }

    public String getDefaultRewardedAdUnitNames() {
        if (Mediation.getInstance().getFeatureController().getAdsSdk().getPostBidAds().isRvEnabledForUser()) {
            // The post-bid rewarded name is appended last, so it sorts after the fixed names
            // whenever CPMs tie.
            return "VIDEO_1:VIDEO_2:VIDEO_3:RV_BACKFILL" + ":" + PostBidConstants.Companion.getPB_REWARDED_AD_UNIT_NAME();
        }
        return "VIDEO_1:VIDEO_2:VIDEO_3:RV_BACKFILL";
    }

    public String getEligibleAdUnitNames() {
        // MaxAds may extend the default list with its caching unit names before any filtering.
        String appendRvCachingAdUnitNames = MaxAds.getInstance().appendRvCachingAdUnitNames(getDefaultRewardedAdUnitNames());
        PostBidAds postBidAds = Mediation.getInstance().getFeatureController().getAdsSdk().getPostBidAds();
        // The post-bid interstitial joins the rewarded pool only when RV caching and post-bid
        // interstitials are both on for the user.
        if (isRvCachingEnabledForUser() && postBidAds.isItEnabledForUser()) {
            appendRvCachingAdUnitNames = appendRvCachingAdUnitNames + ":" + PostBidConstants.Companion.getPB_INTERSTITIAL_AD_UNIT_NAME();
        }
        return Mediation.getInstance().getDecisionMaker().filterInvalidAdUnitNames(appendRvCachingAdUnitNames);
    }

    /**
     * Rewrites the surfaced array in place so each entry becomes "name:cpm". For example, CPM 12.5
     * gives "VIDEO_1:12.500000". An unknown unit gives "VIDEO_1:0". Locale.US keeps the decimal
     * point a dot.
     */
    public String[] getEligibleSortedAdUnitCpmArray(boolean flag) {
        String[] adUnitsToSurface = getAdUnitsToSurface();
        int i = 0;
        for (String adUnitName : adUnitsToSurface) {
            AdUnit adUnitForAdUnitName = Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitName(adUnitName);
            if (adUnitForAdUnitName == null) {
                adUnitsToSurface[i] = adUnitsToSurface[i] + ":" + 0;
            } else {
                adUnitsToSurface[i] = adUnitsToSurface[i] + ":" + String.format(Locale.US, "%.6f", Double.valueOf(adUnitForAdUnitName.getCpm()));
            }
            i = i + 1;
        }
        return adUnitsToSurface;
    }

    /**
     * Returns the top eligible CPM divided by 1000, so a CPM of 20 yields 0.02, and 0 if anything
     * throws. Unknown units leave the running maximum unchanged.
     */
    public double getMaxAvailableRevenueForPlacement() {
        try {
            double cpm;
            double maxCpm = 0.0d;
            for (String adUnitName : new ArrayList<>(Arrays.asList(getEligibleAdUnitNames().split(":")))) {
                AdUnit adUnitForAdUnitName = Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitName(adUnitName);
                if (adUnitForAdUnitName != null) {
                    cpm = Math.max(maxCpm, adUnitForAdUnitName.getCpm());
                } else {
                    cpm = maxCpm;
                }
                maxCpm = cpm;
            }
            return maxCpm / 1000;
        } catch (Exception e) {
            Analytics.logException(e);
            return 0.0f;
        }
    }

    /**
     * The result is the highest CPM over the whole eligible pool, not just the given unit. It is
     * returned only when the id is known and the unit is either an interstitial shown as rewarded
     * or one of the four fixed names. Every other case, including a thrown exception such as a
     * null name, yields -1.
     */
    public double getMaxRvCpmForDart(String adUnitId, String adUnitName) {
        try {
            AdUnit adUnitForAdUnitId = Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitId(adUnitId);
            if (adUnitForAdUnitId == null) {
                return -1.0d;
            }
            double maxCpm = 0.0d;
            for (String eligibleAdUnitName : getEligibleAdUnitNames().split(":")) {
                AdUnit adUnitForAdUnitName = Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitName(eligibleAdUnitName);
                if (adUnitForAdUnitName != null) {
                    maxCpm = Math.max(maxCpm, adUnitForAdUnitName.getCpm());
                }
            }
            if (adUnitForAdUnitId.isInterstitialShownAsRewardedVideo() || adUnitName.equals("VIDEO_1") || adUnitName.equals("VIDEO_2") || adUnitName.equals("VIDEO_3") || adUnitName.equals("RV_BACKFILL")) {
                return maxCpm;
            }
            return -1.0d;
        } catch (Exception e) {
            Analytics.logException(e);
            e.printStackTrace();
            return -1.0d;
        }
    }

    public long getTimeSinceLastRv() {
        long longDataFromSharedPref = FileManager.getLongDataFromSharedPref("prefs_mediation", "time_since_last_rv");
        // Stored value plus the time since the last recorded app resume. For example, a stored
        // 100, now 5000 and resume 4000 give 1100.
        return (longDataFromSharedPref + MediationUtil.getCurrentTimestamp()) - FileManager.getLongDataFromSharedPref("prefs_mediation", "last_app_resume_time");
    }

    /**
     * Before init is done, the cross-promo answer is used when it has a video or when mediation
     * init was already attempted. Otherwise, it falls through to DecisionMaker. After init, a
     * pending cross-promo flag short-circuits to true.
     */
    public boolean isAnyAdAvailable(boolean isAttempt) {
        boolean available = false;
        Mediation instance = Mediation.getInstance();
        if (!instance.getMediationInitDone()) {
            // Asks cross-promo only while ads init is being delayed and its flow switch is on, and
            // stores the answer for showAnyAdAvailable.
            if (instance.getFeatureController().getAdsSdkInitDelay().shouldDelayAdsInit() && instance.getFeatureController().getAdsSdkInitDelay().getPspnFlowSwitch()) {
                available = XpromoVideos.getInstance().isAvailable(isAttempt);
                instance.getFeatureController().getAdsSdkInitDelay().setCanShowPspnAd(available);
            }
            // A real attempt is recorded and lets the init-delay feature re-check whether to start
            // the ads SDK now.
            if (isAttempt) {
                instance.getFeatureController().getAdsSdkInitDelay().setRewardedVideoAttempted(true);
                instance.getFeatureController().getAdsSdkInitDelay().checkAdsSdkInitDelay();
            }
            if (available || instance.getMediationInitAttempted()) {
                return available;
            }
        } else if (instance.getFeatureController().getAdsSdkInitDelay().getCanShowPspnAd()) {
            return true;
        }
        return Mediation.getInstance().getDecisionMaker().isAnyAdUnitAvailable(getEligibleAdUnitNames(), 3);
    }

    @Override
    protected void setRvCachingParameters(MethodCall methodCall) {
        // Caching is switched on unconditionally, then both switches are read from the platform
        // call.
        setRvCachingEnabledForUser(true);
        setRewardedVideoReloadSwitch(methodCall);
        setInterstitialInclusionSwitch(methodCall);
    }

    /**
     * Availability is checked before any show so the cross-promo fallback and the tracking event
     * can use it.
     */
    public boolean showAnyAdAvailable() {
        Mediation instance = Mediation.getInstance();
        DecisionMaker decisionMaker = instance.getDecisionMaker();
        boolean isAnyAdUnitAvailable = decisionMaker.isAnyAdUnitAvailable(getEligibleAdUnitNames(), 3);
        // The cross-promo video is shown only when no mediation unit is ready. Either way, the
        // pending flag and flow switch are cleared so the fallback is used at most once.
        if (instance.getFeatureController().getAdsSdkInitDelay().getCanShowPspnAd() && !isAnyAdUnitAvailable) {
            XpromoVideos.getInstance().show();
            instance.getFeatureController().getAdsSdkInitDelay().setPspnFlowSwitch(0);
            instance.getFeatureController().getAdsSdkInitDelay().setCanShowPspnAd(false);
            return true;
        } else if (instance.getFeatureController().getAdsSdkInitDelay().getCanShowPspnAd()) {
            instance.getFeatureController().getAdsSdkInitDelay().setPspnFlowSwitch(0);
            instance.getFeatureController().getAdsSdkInitDelay().setCanShowPspnAd(false);
        }
        String[] adUnitsToSurface = getAdUnitsToSurface();
        try {
            // A second sort that repeats getAdUnitsToSurface's ordering when caching is on.
            if (isRvCachingEnabledForUser()) {
                for (String adUnitName : adUnitsToSurface) {
                    Log.d("WordBliss", "mediation log: MediationRvHandler: showAnyPlacementAvailableNative: " + adUnitName + " -> " + (decisionMaker.getAdUnitForAdUnitName(adUnitName) != null ? decisionMaker.getAdUnitForAdUnitName(adUnitName).getCpm() : 0.0d));
                }
                // Sort by CPM, highest first
                Arrays.sort(adUnitsToSurface, (first, second) -> {
                    double secondCpm = 0.0d;
                    double firstCpm = decisionMaker.getAdUnitForAdUnitName(first) != null ? decisionMaker.getAdUnitForAdUnitName(first).getCpm() : 0.0d;
                    if (decisionMaker.getAdUnitForAdUnitName(second) != null) {
                        secondCpm = decisionMaker.getAdUnitForAdUnitName(second).getCpm();
                    }
                    return Double.compare(secondCpm, firstCpm);
                });
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        Log.d("WordBliss", "mediation log: MediationRvHandler: showAnyPlacementAvailableNative: " + Arrays.toString(adUnitsToSurface));
        // Load state is gathered only for the debug tracking event below and does not affect which
        // unit is shown.
        boolean loadInProgress = false;
        try {
            int length = adUnitsToSurface.length;
            int i = 0;
            while (i < length) {
                AdUnit adUnitForAdUnitName = decisionMaker.getAdUnitForAdUnitName(adUnitsToSurface[i]);
                if (adUnitForAdUnitName != null && adUnitForAdUnitName.getLoadInProgress()) {
                    loadInProgress = true;
                }
                i++;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        boolean showAnyAdUnitAvailable = decisionMaker.showAnyAdUnitAvailable(adUnitsToSurface, 3);
        if (showAnyAdUnitAvailable) {
            Log.d("WordBliss", "mediation log: MediationRvHandler: showAnyPlacementAvailableNative: appOpen setting flag for showing RV");
            // Marks the coming app pause as caused by a rewarded ad before it happens.
            instance.setIsAdAppPause(true, "REWARDED");
        }
        try {
            MaxAds maxAds = MaxAds.getInstance();
            // Flags are joined as adUnitsComputed@maxInitComplete@anyAvailable@loadInProgress@,
            // for example "True@False@True@False@".
            Track.trackCounter("ad_tracking_debug", "REWARDED", "show_status", "", showAnyAdUnitAvailable ? "True" : "False", (maxAds.getAdUnitsComputed() ? "True" : "False") + "@" + (maxAds.getMaxInitComplete() ? "True" : "False") + "@" + (isAnyAdUnitAvailable ? "True" : "False") + "@" + (loadInProgress ? "True" : "False") + "@", "", "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return showAnyAdUnitAvailable;
    }

    public void showRewardedVideoRetry() {
        Log.d("WordBliss", "mediation log: MediationRvHandler: showRewardedVideoRetry: view fail retry for rewarded video");
        ViewFailRetry viewFailRetry = Mediation.getInstance().getFeatureController().getViewFailRetry();
        // Allows one retry per failure. If the switch is off or a retry was already made, the
        // failure is reported and the count reset. Otherwise the count goes to 1 and the show is
        // tried again, so a second failure takes the reporting branch.
        if (!viewFailRetry.getViewFailRvRetrySwitch() || viewFailRetry.getRvRetryCount() > 0) {
            Mediation.getInstance().updateForAdViewFail(3);
            viewFailRetry.setRvRetryCount(0);
            return;
        }
        viewFailRetry.setRvRetryCount(viewFailRetry.getRvRetryCount() + 1);
        showAnyAdAvailable();
    }
}
