/*
 * Keeps a set of AppLovin MAX interstitial ad units ("interstitial_N" plus an optional
 * "RV_BACKFILL" unit) loaded, and offers a lazily created static instance. Units are registered in
 * the shared InterstitialAdModel, while their MaxInterstitialAd objects sit in a
 * MaxMediationInterstitialModelV3 map keyed by ad unit id, and every load, reload and show goes
 * through both. setITCachingV3Data reads settings from a Flutter MethodCall, and updateAdUnit
 * reads ids from a JSON config. updateAdUnit initialises the first unit at once, then adds the
 * rest one at a time after a delay, gated by free memory. Loads may carry a CPM ceil and floor,
 * and failed loads retry with a capped exponential delay.
 */
package in.mellavo.admon.src.admonNetwork.max.model.interstitials.multipleAdUnitV3;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import in.mellavo.admon.model.adTypeModel.InterstitialAdModel;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitIt;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaxMediationInterstitialsControllerV3 {

    /**
     * Owns the ad-unit-id to MaxInterstitialAd map and the floor switch; every ad object lookup,
     * replacement, load and show in this class goes through it.
     */
    private final MaxMediationInterstitialModelV3 _maxMediationMultipleInterstitialsV3;
    private final MaxAds _maxAds;
    /**
     * Set on the first call to getMaxMediationInterstitialsControllerInstance; later calls return
     * it whatever MaxAds they pass.
     */
    private static MaxMediationInterstitialsControllerV3 maxMediationInterstitialsControllerV3;
    /**
     * Full names such as "interstitial_3" or "VIDEO_2", decoded from the "reloadAdUnits" setting.
     * It is filled only while empty, so a repeated config does not add duplicates.
     */
    private final List<String> reloadAdUnits = new ArrayList<>();
    /**
     * True from onAdDisplayed until onAdHidden finds the shown unit.
     */
    private boolean isAdPlaying = false;
    /**
     * initRetryCount counts memory-gated init attempts in a row and goes back to 0 after a
     * success. For each memoryTracking counter, -1 means nothing sampled yet. An event is sampled
     * when the counter is -1 or above the under-sampling rate; the counter is then set to 0 and
     * always incremented. With rate 3, events 1, 5, 9 and so on are tracked.
     */
    private int initRetryCount = 0, memoryTrackingLoadCount = -1, memoryTrackingViewCount = -1, memoryTrackingCloseCount = -1;
    /**
     * memoryThreshold is compared with DeviceInfo.getAvailableMemory, and -1 turns the check off.
     * maxInterstitialAdUnitsAllowed is how many more units the scheduled initializer may create;
     * it is one less than totalAdUnitsAllowedInSession because updateAdUnit initialises the first
     * unit directly.
     */
    private int memoryThreshold = 0, maxInterstitialAdUnitsAllowed = 0, reloadAdUnitCount = 0;
    /**
     * Either copied from "reloadThresholdData", or, when floorFixSwitch is on, computed as
     * reloadCpmThreshold times the recent average CPM.
     */
    private double reloadItCpmThreshold = 0, reloadRvCpmThreshold  = 0;
    /**
     * A negative value falls back to 30 when the delay is computed in initialiseAdUnit.
     */
    private int timeToInitialize = 30 ;  //in seconds
    /**
     * Holds the base and the maximum, in seconds, for retries within the reload cap. A first
     * element of -1, or fewer than two elements, makes those retries immediate.
     */
    private List<Integer> retryTimeGap =  Arrays.asList(2, 64);
    private int rvEligibleDiff = 7; //days of difference between the installed day and current day
    /**
     * The number of active days in the 14-day window must be strictly greater than this for the
     * rewarded switch.
     */
    private int minRvDauDayForRv = 2 ;
    /**
     * The chained assignment starts both thresholds at -1. A placement threshold of -1 makes
     * updateRvSwitchEligibility use the ad-type threshold instead.
     */
    private Double maxAvgRvAdTypeDauDayForRV , maxAvgRvPlacementDauDayForRV = maxAvgRvAdTypeDauDayForRV = -1D ;
    /**
     * Element 0 is the ratio limit. Element 1 picks how it combines with the daily-average test:
     * -1 means the average alone, 0 means both, 1 means either. Any other value adds no condition.
     */
    private List<Double> rvToItRatioRuntime = Arrays.asList(0.2, 1.0);  // 20% ~ 0.2
    /**
     * Hour ranges [start, end) with a floor multiplier, parsed from "ltfm"; the first range that
     * matches wins.
     */
    private List<Pair<Pair<Integer, Integer>, Double>> localTimeFloorModifier = new ArrayList<>();
    /**
     * Compared in checkTimeoutReload with each loaded unit's getTimeFromLastLoad().
     */
    private int reloadNotShownCooldown = 60*60; //in seconds
    /**
     * Strings, where an invalid string means not set. cpmCeilFloorBucket records which bucket
     * produced the current ceil and floor, and it is stamped on each request.
     */
    private String cpmCeilFloorBucket = "", cpmCeil = "", cpmFloor = "";
    /**
     * reloadCap is the number of attempts that use the retryTimeGap schedule before the slower
     * back-off. reloadCapBucketIndex remembers the bucket at the last failure, so a change of
     * bucket can reset the per-bucket retry count.
     */
    private int reloadCap = 0, reloadCapBucketIndex = -1;
    private int rvMinFloorSwitch = 0;
    /**
     * Average of the recent interstitial CPMs, set in updateDynamicBidsData and stored on each
     * unit at request time.
     */
    private double avgCpm = 0;
    /**
     * Must be true for load to apply a ceil or floor. It is set by either the static
     * dynamicBidsData config or a successful bucket computation.
     */
    private boolean dynamicBidsInterstitialOn = false;
    /**
     * Defaults to 1. updateAdUnit lowers it to the number of entries in the config.
     */
    private int totalAdUnitsAllowedInSession = 1;
    private StringBuilder dynamicBidTrackingData = new StringBuilder("@@@@@");
    /**
     * Thresholds on the number of loaded units, expected in ascending order because
     * getAdLoadBucket stops at the first threshold above the loaded count.
     */
    private List<Integer> adLoadedBuckets = new ArrayList<>();
    /**
     * Per-bucket pairs; the list index is the bucket index from getAdLoadBucket, and a pair needs
     * at least two values to be used.
     */
    private List<List<Double>> bucketCeilMultiplier = new ArrayList<>();
    private List<List<Double>> bucketFloorMultiplier = new ArrayList<>();
    /**
     * Per-bucket reload caps that take the place of reloadCap when the floor switch and
     * floorFixSwitch are both on.
     */
    private List<Integer> bucketReloadCap = new ArrayList<>();
    /**
     * Multiplier that turns the recent average CPM into reloadItCpmThreshold and
     * reloadRvCpmThreshold.
     */
    private double reloadCpmThreshold = 0;
    /**
     * How many of the latest impressions are read from the history for averages and percentiles;
     * the sixth "ffs" field sets it.
     */
    private int priceHistImps = 25;
    /**
     * With fewer recent impressions than this, nothing is computed from the history and the
     * earlier values stay.
     */
    private final int minImpressionsForDynamicBids = 5;
    /**
     * floorFixSwitch turns on only when "ffs" parses into all six fields, and it then makes the
     * static reload thresholds and static bid data be ignored. destroyAndReloadFixSwitch turns on
     * when "dfs" is present, whatever its value.
     */
    private boolean floorFixSwitch = false, destroyAndReloadFixSwitch = false;
    /**
     * cachingMultipleInterstitialOn is set once "multipleInterstitialsData" is parsed, and both
     * ways of setting bid data require it. The two Calculated flags report whether the matching
     * reload threshold has a value.
     */
    private boolean cachingMultipleInterstitialOn = false, isInterstitialReloadThresholdCalculated = false,
            isRewardedVideoReloadThresholdCalculated = false;


    /**
     * Each instance builds its own model, so the ad objects are tied to this controller instance.
     */
    public MaxMediationInterstitialsControllerV3(MaxAds maxAds) {
        this._maxMediationMultipleInterstitialsV3 = new MaxMediationInterstitialModelV3(maxAds);
        _maxAds = maxAds;
    }



    /**
     * Returns the index of the last threshold that is at or below the loaded-unit count, or -1
     * when even the first threshold is higher. With thresholds [0,2,4] and 3 units loaded, indexes
     * 0 and 1 pass and 4 stops the loop, giving 1.
     */
    private int getAdLoadBucket(){
        int adLoadBucket = -1, interstitialLoaded = Mediation.getInstance().getInterstitialAdModel().getNumberOfLoadedAdUnits();
        for(int i = 0; i < adLoadedBuckets.size() && adLoadedBuckets.get(i) <= interstitialLoaded; i++)
            adLoadBucket = i;
        return adLoadBucket;
    }

    /**
     * Turns "IT<n>" into "interstitial_<n>" and "RV<n>" into "VIDEO_<n>". Any other text, or a
     * suffix that is not a number, gives "". Parsing drops leading zeros, so "IT03" becomes
     * "interstitial_3".
     */
    private String getAdUnitNameFromAbbreviation(String unityAdUnitName) {
        String adUnitName = "";
        if (unityAdUnitName.startsWith("IT") && unityAdUnitName.length() > 2) {
            try {
                //IT<number> -> interstitial_<number>
                adUnitName = "interstitial_" + Integer.parseInt(unityAdUnitName.substring(2));
            } catch (NumberFormatException ignored) {

            }
        } else if (unityAdUnitName.startsWith("RV") && unityAdUnitName.length() > 2) {
            try {
                //RV<number> -> VIDEO_<number>
                adUnitName = "VIDEO_" + Integer.parseInt(unityAdUnitName.substring(2));
            } catch (NumberFormatException ignored) {

            }
        }
        return adUnitName;
    }

    /**
     * Finds the first unit, not of psAdType 3, that is registered but has no ad object yet. Names
     * are taken shortest first, then in string order, so interstitial_2 is picked before
     * interstitial_10. If no unit qualifies, the model is asked for the empty id, and
     * scheduleInterstitialAdUnitInitializer treats a null result as all units being initialised.
     */
    private AdUnitIt getAdUnitWithNullAdObj() {
        List<String> adUnitNames = new ArrayList<>(Mediation.getInstance().getInterstitialAdModel().getNameToAdUnitMap(1).keySet());
        Collections.sort(adUnitNames, (a, b) -> a.length() != b.length() ? Integer.compare(a.length(), b.length()) : a.compareTo(b));
        String adUnitId = "";
        for(String adUnitName: adUnitNames){
            AdUnit adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForName(adUnitName);
            boolean isNonRewardedUnit = adUnit != null && adUnit.getPsAdType() != 3;
            if(isNonRewardedUnit && _maxMediationMultipleInterstitialsV3.getAdObjForAdUnitId(adUnit.getAdUnitId()) == null){
                adUnitId = adUnit.getAdUnitId();
                break;
            }
        }
        return Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(adUnitId);
    }

    /**
     * Returns the multiplier of the first range with start <= current hour < end. With "ltfm"
     * "0_6^0.8@6_24^1.0", 3 a.m. gives 0.8. With no match or an exception it gives 1.0, which
     * leaves the floor as it is.
     */
    private double getLocalTimeModifierValue() {
        try {
            int hour = MediationUtil.getCurrentHour();
            for (Pair<Pair<Integer, Integer>, Double> rangeValue : localTimeFloorModifier) {
                if (hour >= rangeValue.first.first && hour < rangeValue.first.second) {
                    Log.d("WordBliss", "mediation log: max: multiple interstitials V3: getLocalTimeModifier range - " +
                            rangeValue.first.first + "-" + rangeValue.first.second + " value - " + rangeValue.second);
                    return rangeValue.second;
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return 1.0;
    }


    public static MaxMediationInterstitialsControllerV3 getMaxMediationInterstitialsControllerInstance(MaxAds maxAds) {
        if (maxMediationInterstitialsControllerV3 == null)
            maxMediationInterstitialsControllerV3 = new MaxMediationInterstitialsControllerV3(maxAds);
        return maxMediationInterstitialsControllerV3;
    }


    /**
     * Uses the cap of the current bucket only when the floor switch and floorFixSwitch are both on
     * and that bucket has an entry; otherwise it uses reloadCap. With caps [3,1] and bucket 1, the
     * cap is 1.
     */
    private int getReloadCap(){
        if(_maxMediationMultipleInterstitialsV3.getFloorSwitch() && floorFixSwitch) {
            int adLoadBucket = getAdLoadBucket();
            if (adLoadBucket != -1 && bucketReloadCap.size() > adLoadBucket)
                return bucketReloadCap.get(adLoadBucket);
        }
        return reloadCap;
    }



    /**
     * Sends "load_fail" and "retry" events that share the value (loaded count @ initialised count
     * @ backfill available @ session total) and the last two payloads. A ceil of "0.0" or
     * "1000.0", and a floor of "0.0", are reported as not applied.
     */
    private void sendLoadFailTracking(AdUnit adUnit, String errorMessage){
        String adLoadBucket = floorFixSwitch ? String.valueOf(getAdLoadBucket()) : cpmCeilFloorBucket;
        String eventValue = Mediation.getInstance().getInterstitialAdModel().getNumberOfLoadedAdUnits()  + "@" + getNumberOfAdUnitsInitialised()  +  "@" + isRvBackFillAdUnitAvailable() + "@" + totalAdUnitsAllowedInSession;
        String eventPayload1 = MediationUtil.getCurrentTimestamp() - adUnit.getAdRequestTime() + "@" + adUnit.getRetryAttempt()  + "@" + adUnit.getRequestCount();
        String eventPayload2 = adUnit.getCpmCeil() + "@" + (!adUnit.getCpmCeil().equals("1000.0") && !adUnit.getCpmCeil().equals("0.0"))
                + "@" + adUnit.getCpmFloor() + "@" + (!adUnit.getCpmFloor().equals("0.0") && _maxMediationMultipleInterstitialsV3.getFloorSwitch()) + "@" +
                adUnit.getRequestAdLoadBucket() + "@" + adLoadBucket + "@" + adUnit.getDynamicBidTrackingDataForIT();
        String eventPayload3 = adUnit.getAdUnitId() + "@" + adUnit.getName() + "@" + getHighestAdjustedCpmKeyValue();
        _maxAds.sendAdTracking("multiple_interstitials", "load_fail", eventValue, eventPayload1, eventPayload2, eventPayload3);
        String retryPayload = getReloadCap() + "@" + adUnit.getRetryAttempt() + "@" + (MediationUtil.getCurrentTimestamp() - adUnit.getAdRequestTime()) + "@" + adUnit.getRequestCount();
        _maxAds.sendAdTracking("multiple_interstitials", "retry", eventValue, retryPayload, eventPayload2, eventPayload3);
    }

    private void updateCpmCeil(List<Double> lastPrices, int bucket){
        List<Double> multiplier = bucketCeilMultiplier.get(bucket);
        if(multiplier.size() < 2) return;
        double average = lastPrices.stream().mapToDouble(Double::doubleValue).average().orElse(0);
        // Sorts the caller's list in place. The averages here and in updateDynamicBidsData do not
        // depend on order.
        Collections.sort(lastPrices);
        int p80Index = (int) Math.round(lastPrices.size() * 0.80);
        double p80 = p80Index > 0 ? lastPrices.get(p80Index - 1) : 0.0;
        int p85Index = (int) Math.round(lastPrices.size() * 0.85);
        double p85 = p85Index > 0 ? lastPrices.get(p85Index - 1) : 0.0;
        int p90Index = (int) Math.round(lastPrices.size() * 0.90);
        double p90 = p90Index > 0 ? lastPrices.get(p90Index - 1) : 0.0;
        double percentileAverage = (p80 + p85 + p90) / 3;
        double firstMultiplier = average * multiplier.get(0);
        double secondMultiplier = percentileAverage * multiplier.get(1);
        Log.d("WordBliss", "mediation log: max: multiple interstitials V3: calculateCeil: averageCPM: " + average + " , multiplier1: " + multiplier.get(0));
        Log.d("WordBliss", "mediation log: max: multiple interstitials V3: calculateCeil: PercentileCPM: [" +
                String.format(Locale.US, "%.1f", p80) + "," + String.format(Locale.US, "%.1f", p85) + "," + String.format(Locale.US, "%.1f", p90) + "] " + percentileAverage);
        Log.d("WordBliss", "mediation log: max: multiple interstitials V3: calculateCeil: PercentileCPM: " + percentileAverage + " , multiplier2:" + multiplier.get(1));

        if(firstMultiplier >= secondMultiplier){
            dynamicBidTrackingData.append("@cm1@").append(multiplier.get(0));
            cpmCeil = String.valueOf(firstMultiplier);
            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: calculateCeil: ComputedCeil: " + firstMultiplier);
        }else{
            dynamicBidTrackingData.append("@cm2@").append(multiplier.get(1));
            cpmCeil = String.valueOf(secondMultiplier);
            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: calculateCeil: ComputedCeil: " + secondMultiplier);
        }
    }

    private void updateCpmFloor(List<Double> lastPrices, int bucket){
        List<Double> multiplier = bucketFloorMultiplier.get(bucket);
        if(multiplier.size() < 2) return;
        double average = lastPrices.stream().mapToDouble(Double::doubleValue).average().orElse(0);
        double maxloadedCPM = _maxAds.getMaxLoadedCpm(true) ;
        Log.d("WordBliss", "mediation log: max: multiple interstitials V3: calculateFloor: averageCPM: " + average + " , floor multiplier 1: " + multiplier.get(0));
        Log.d("WordBliss", "mediation log: max: multiple interstitials V3: calculateFloor: MaxLoadedCPM: " + maxloadedCPM + " , floor multiplier 2: " + multiplier.get(1));
        double firstMultiplier = average * multiplier.get(0);
        double secondMultiplier = maxloadedCPM * multiplier.get(1);
        if(maxloadedCPM == 0 || firstMultiplier <= secondMultiplier){
            dynamicBidTrackingData.append("@fm1@").append(multiplier.get(0));
            cpmFloor = String.valueOf(firstMultiplier);
            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: calculateFloor: ComputedFloor: " + firstMultiplier);
        }else{
            dynamicBidTrackingData.append("@fm2@").append(multiplier.get(1));
            cpmFloor = String.valueOf(secondMultiplier);
            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: calculateFloor: ComputedFloor: " + secondMultiplier);
        }
    }

    /**
     * Called at the start of every load. It runs only with enough history, with floorFixSwitch and
     * caching on, and with multipliers for the current bucket; otherwise the last ceil, floor and
     * bucket stay. The floor is worked out before the ceil, so the tracking text reads average,
     * floor part, ceil part.
     */
    private void updateDynamicBidsData(){
        List<Double> lastPrices = Mediation.getInstance().getFeatureController().getHistoricDataNative().getAdTypeCpmLastNImps("INTERSTITIAL", priceHistImps);
        Log.d("WordBliss", "mediation log: max: multiple interstitial: going to update dynamic bids data " + lastPrices.size() + " " + floorFixSwitch + " " + cachingMultipleInterstitialOn);
        if(lastPrices.size() >= minImpressionsForDynamicBids && floorFixSwitch && cachingMultipleInterstitialOn){
            int adLoadedBucket = getAdLoadBucket();
            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: interstitialsloaded: " + Mediation.getInstance().getInterstitialAdModel().getNumberOfLoadedAdUnits() + ", adloadedbucket: " + adLoadedBucket);
            if(adLoadedBucket == -1 || bucketCeilMultiplier.size() <= adLoadedBucket || bucketFloorMultiplier.size() <= adLoadedBucket) return;
            cpmCeilFloorBucket = String.valueOf(adLoadedBucket);
            avgCpm = lastPrices.stream().mapToDouble(Double::doubleValue).average().orElse(0);
            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: calculateFloorCeil: " + lastPrices + " averageCPM: " + avgCpm);
            dynamicBidTrackingData.setLength(0);
            dynamicBidTrackingData.append(avgCpm);
            updateCpmFloor(lastPrices, adLoadedBucket);
            updateCpmCeil(lastPrices, adLoadedBucket);
            dynamicBidsInterstitialOn = true;
            Log.d("WordBliss", "mediation log: max: multiple interstitial: dynamic tracking data " + dynamicBidTrackingData);
        }
    }

    /**
     * With reloadCpmThreshold 0.5 and an average recent interstitial CPM of 4.0, the threshold
     * becomes 2.0. Too little history leaves both the value and the flag as they were.
     */
    private void updateReloadItCpmThreshold() {
        List<Double> lastPrices = Mediation.getInstance().getFeatureController().getHistoricDataNative().getAdTypeCpmLastNImps("INTERSTITIAL", priceHistImps);
        if (lastPrices.size() < minImpressionsForDynamicBids) return;
        double average = lastPrices.stream().mapToDouble(Double::doubleValue).average().orElse(0);
        reloadItCpmThreshold = reloadCpmThreshold * average;
        isInterstitialReloadThresholdCalculated = true;
    }

    /**
     * The same as the interstitial version, but it reads the "REWARDED" history and sets the
     * rewarded threshold.
     */
    private void updateReloadRvCpmThreshold() {
        List<Double> lastPrices = Mediation.getInstance().getFeatureController().getHistoricDataNative().getAdTypeCpmLastNImps("REWARDED", priceHistImps);
        if (lastPrices.size() < minImpressionsForDynamicBids) return;
        double average = lastPrices.stream().mapToDouble(Double::doubleValue).average().orElse(0);
        reloadRvCpmThreshold = reloadCpmThreshold * average;
        isRewardedVideoReloadThresholdCalculated = true;
    }

    /**
     * Decides whether the rewarded switch may be used, sends the result as a
     * "rv_in_it_eligibility" event and returns it. Either a calendar-day check or an active-day
     * check can veto it, and then a daily-average test and a count-ratio test combine as
     * rvToItRatioRuntime[1] says.
     */
    private boolean updateRvSwitchEligibility() {
        // The window runs from midnight 14 days back to midnight 1 day back, as MediationUtil
        // computes them.
        long fromTimestamp = MediationUtil.getDMinusNthDayMidnightTimestamp(14);
        long toTimestamp = MediationUtil.getDMinusNthDayMidnightTimestamp(1);
        int uniqueActiveDay_maxavgW2E = Mediation.getInstance().getFeatureController().getAdsSdk().getDauDays(fromTimestamp, toTimestamp);

        // The variable names do not follow the calls. The ratio below is
        // getPlacementImpressionCount(3) divided by getPlacementImpressionCount(1). The ad-type
        // daily average uses getAdTypeImpressionCount(3), and the placement daily average uses
        // getPlacementImpressionCount(3).
        int w2eCount_placement = Mediation.getInstance().getFeatureController().getAdsSdk().getAdTypeImpressionCount(1, fromTimestamp, toTimestamp);
        int w2eCount_adtype = Mediation.getInstance().getFeatureController().getAdsSdk().getAdTypeImpressionCount(3, fromTimestamp, toTimestamp);
        int w2eCount_placement_max_avgw2e = Mediation.getInstance().getFeatureController().getAdsSdk().getPlacementImpressionCount(3, fromTimestamp, toTimestamp);
        int w2eCount_adtype_max_avgw2e = Mediation.getInstance().getFeatureController().getAdsSdk().getPlacementImpressionCount(1, fromTimestamp, toTimestamp);

        double avgw2eRV_adtype = 0;
        double avgw2eRV_adtype_avgw2e = 0;
        // With no active days, the daily averages stay 0.
        if (uniqueActiveDay_maxavgW2E > 0) {
            avgw2eRV_adtype_avgw2e = w2eCount_adtype_max_avgw2e / (uniqueActiveDay_maxavgW2E * 1.0);
            avgw2eRV_adtype = w2eCount_adtype / (uniqueActiveDay_maxavgW2E * 1.0);
        }

        double avgw2eRV_placement = 0;
        double avgw2eIT_placement = 0;
        if (uniqueActiveDay_maxavgW2E > 0) {
            avgw2eRV_placement = w2eCount_placement_max_avgw2e / (uniqueActiveDay_maxavgW2E * 1.0);
            avgw2eIT_placement = w2eCount_placement / (uniqueActiveDay_maxavgW2E * 1.0);
        }

        // Stays -1 when the divisor count is 0, and the ratio test then fails. With 5 and 50
        // impressions the ratio is 0.1, which is below the default limit of 0.2.
        double RV_IT_Ratio_avgw2e = -1;
        if (w2eCount_adtype_max_avgw2e > 0) {
            RV_IT_Ratio_avgw2e = w2eCount_placement_max_avgw2e / (w2eCount_adtype_max_avgw2e * 1.0);
        }
        Log.d("WordBliss", "mediation log: max: multiple interstitials V3: RV_IT_Ratio: " + w2eCount_placement_max_avgw2e + "/" + w2eCount_adtype_max_avgw2e + " > " + RV_IT_Ratio_avgw2e);
        int playerType = Mediation.getInstance().gameSpecificAdmonCallback.getCalendarDayOfUser();
        boolean eligibility = true;
        // An rvEligibleDiff of -1 always vetoes; otherwise the user's calendar day must be at
        // least rvEligibleDiff.
        if (rvEligibleDiff == -1 || playerType < rvEligibleDiff) {
            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: rv_in_it eligibility: false RV_in_IT_mindiff");
            eligibility = false;
        }
        if (uniqueActiveDay_maxavgW2E <= minRvDauDayForRv) {
            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: rv_in_it eligibility: false min_w2e_dau_days");
            eligibility = false;
        }
        boolean RV_IT_ratio = (RV_IT_Ratio_avgw2e != -1 && RV_IT_Ratio_avgw2e < rvToItRatioRuntime.get(0));
        boolean avgDAU = false;
        String switchColumnName = "";
        double columnValue = 0.0;
        // The placement threshold takes priority unless it is -1. A threshold left at -1 can never
        // be beaten because the averages are never negative, so with the defaults, mode 1 comes
        // down to the ratio test alone.
        if (maxAvgRvPlacementDauDayForRV == -1) {
            switchColumnName = "max_avgw2e_dau_day";
            columnValue = maxAvgRvAdTypeDauDayForRV;
            avgDAU = avgw2eRV_adtype < maxAvgRvAdTypeDauDayForRV;
        } else {
            switchColumnName = "max_avgw2e_placement_dau_day";
            columnValue = maxAvgRvPlacementDauDayForRV;
            avgDAU = avgw2eRV_placement < maxAvgRvPlacementDauDayForRV;
        }
        // Each veto only sets eligibility to false, so an earlier veto is never undone.
        if (rvToItRatioRuntime.get(1) == -1D) {
            if (!avgDAU) {
                Log.d("WordBliss", "mediation log: max: multiple interstitials V3: rv_in_it eligibility: false " + switchColumnName);
                eligibility = false;
            }
        } else if (rvToItRatioRuntime.get(1) == 0D) {
            if (!avgDAU || !RV_IT_ratio) {
                Log.d("WordBliss", "mediation log: max: multiple interstitials V3: rv_in_it eligibility: false " + switchColumnName + " AND RV_IT_ratio");
                eligibility = false;
            }
        } else if (rvToItRatioRuntime.get(1) == 1D) {
            if (!avgDAU && !RV_IT_ratio) {
                Log.d("WordBliss", "mediation log: max: multiple interstitials V3: rv_in_it eligibility: false " + switchColumnName + " OR RV_IT_ratio");
                eligibility = false;
            }
        }
        String eventPayload1 = uniqueActiveDay_maxavgW2E + "@" + minRvDauDayForRv;
        String eventPayload2 = avgw2eRV_adtype + "@" + avgw2eIT_placement + "@" + avgw2eRV_placement + "@" + avgw2eRV_adtype_avgw2e + "@" + columnValue + "@" + RV_IT_Ratio_avgw2e + "@" + rvToItRatioRuntime.get(1).intValue();
        String eventPayload3 = Mediation.getInstance().gameSpecificAdmonCallback.getIsPayer() + "@" + playerType;
        _maxAds.sendAdTracking("multiple_interstitials", "rv_in_it_eligibility", Boolean.toString(eligibility), eventPayload1, eventPayload2, eventPayload3);
        if (eligibility)
            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: rv_in_it eligibility: true");
        return eligibility;
    }


    /**
     * Runs on the executor thread set up by scheduleTimeoutReload. Each loaded unit not of
     * psAdType 3 that has gone unshown longer than reloadNotShownCooldown gets an "ad_destroy"
     * event and a reload with reason "NOT_SHOWN_TIMER".
     */
    public void checkTimeoutReload() {
        Log.d("WordBliss", "mediation log: max: multiple interstitials V3: checkTimeoutReload");
        Map<String, AdUnitIt> adUnitMap = Mediation.getInstance().getInterstitialAdModel().getNameToAdUnitMap(1);
        for(Map.Entry<String, AdUnitIt> entry: adUnitMap.entrySet()){
            AdUnit adUnit = entry.getValue();
            if(adUnit != null && adUnit.getLoaded() && adUnit.getPsAdType() != 3) {
                Log.d("WordBliss", "mediation log: max: multiple interstitials V3: checkReloadTime: name - " + adUnit.getName() + " time since not used - : " + adUnit.getTimeFromLastLoad());
            }else{
                continue;
            }
            if(adUnit.getTimeFromLastLoad() > reloadNotShownCooldown) {
                Log.d("WordBliss", "mediation log: max: multiple interstitials V3: checkReloadTime: " + adUnit.getName());
                String eventPayload1 = adUnit.getCpm() + "@" + reloadRvCpmThreshold;
                String eventPayload2 = adUnit.getAdUnitId() + "@" + adUnit.getName();
                _maxAds.sendAdTracking("multiple_interstitials", "ad_destroy", "success", "ad_exceed_not_shown",
                        eventPayload1, eventPayload2);
                reload(adUnit, "NOT_SHOWN_TIMER");
            }
        }
    }



    /**
     * MaxAds receives the revenue, ad event and review callbacks of every object made here.
     * Automatic retries are turned off only for a unit already in the model, and only when the
     * sequential-loading controller says so for that unit, which is asked whether the unit is
     * "RV_BACKFILL".
     */
    public MaxInterstitialAd createInterstitialAdObj(Activity context , String adUnitId){
        MaxInterstitialAd interstitialAd = new MaxInterstitialAd(adUnitId, context);
        Log.i("WordBliss", "mediation log: max: multiple interstitials V3: init logic: ad object is created: " + adUnitId);
        interstitialAd.setRevenueListener(_maxAds);
        interstitialAd.setListener(_maxAds);
        interstitialAd.setAdReviewListener(_maxAds);
        AdUnit adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(adUnitId);
        if(adUnit != null){
            boolean shouldDisableItAutoRetry = _maxAds.getMaxFeatureControllerInstance().getSequentialAdLoadingInstance()
                    .shouldDisableItAutoRetries(adUnit.getName().equals("RV_BACKFILL"));
            if(shouldDisableItAutoRetry) {
                Log.d("WordBliss", "mediation log: max: multiple interstitials V3: disabling auto retry for adUnitId " + adUnit.getAdUnitId());
                interstitialAd.setExtraParameter("disable_auto_retries", "true");
                _maxAds.sendAdTracking("", "autoretries_status", "", adUnit.getAdUnitId(), "","");
            }
        }
        return interstitialAd;
    }


    /**
     * "RV_BACKFILL" gets its own type and placement values; every other name gets the plain
     * interstitial set.
     */
    public AdUnitIt createInterstitialAdUnit(String adUnitName, String adUnitId){
        if(adUnitName.equals("RV_BACKFILL")){
            return new AdUnitIt(2, adUnitName, 1, adUnitId, "w2e", "max_rv_backfill", 3, 1);
        }else{
            return new AdUnitIt(1, adUnitName, 1, adUnitId,  "interstitial", "max_vi", 1, 1);
        }
    }


    /**
     * Gives "abbr-cpm@" for each unit not of psAdType 3, in plain string order (so
     * "interstitial_10" comes before "interstitial_2"), then "RV_BACKFILL" last without "@". A
     * loaded unit shows its stored CPM. An unloaded unit whose name matches the ad's placement
     * shows revenue*1000, so 0.0025 becomes "2.500000". Any other unit shows an empty CPM. Without
     * the backfill unit, the text ends in "@".
     */
    public String getAbbrAdUnitNamesToCpmData(MaxAd adInfo){
        InterstitialAdModel maxInterstitialModel = Mediation.getInstance().getInterstitialAdModel();
        List<String> adUnitNames = new ArrayList<>(maxInterstitialModel.getNameToAdUnitMap(1).keySet());
        Collections.sort(adUnitNames);
        StringBuilder abbAdUnitNamesToCpmData = new StringBuilder();
        for(String adUnitName : adUnitNames) {
            AdUnit adUnit = maxInterstitialModel.getAdUnitForName(adUnitName);
            boolean isNonRewardedUnit = adUnit != null && adUnit.getPsAdType() != 3;
            if(!isNonRewardedUnit) continue;
            String cpm = "";
            if(adUnit.getLoaded()) {
                cpm = String.format(Locale.US, "%.6f" , adUnit.getCpm());
            } else if(adInfo != null && adUnit.getName().equals(adInfo.getPlacement())){
                cpm = String.format(Locale.US, "%.6f", adInfo.getRevenue() * 1000);
            }
            abbAdUnitNamesToCpmData.append(_maxAds.getAbbreviationFromAdUnitName(adUnit.getName())).append("-").append(cpm).append("@");
        }

        AdUnit adUnit = maxInterstitialModel.getAdUnitForName("RV_BACKFILL");
        if(adUnit != null){
            String cpm = "";
            if(adUnit.getLoaded()){
                cpm = String.format(Locale.US, "%.6f", adUnit.getCpm());
            }else if(adInfo != null && adUnit.getName().equals(adInfo.getPlacement())){
                cpm = String.format(Locale.US, "%.6f", adInfo.getRevenue() * 1000);
            }
            abbAdUnitNamesToCpmData.append(_maxAds.getAbbreviationFromAdUnitName(adUnit.getName())).append("-").append(cpm);
        }

        if(abbAdUnitNamesToCpmData.length() > 0){
            return abbAdUnitNamesToCpmData.toString();
        }else {
            return "";
        }
    }


    /**
     * Like getAbbrAdUnitNamesToCpmData but without names. The placement match wins even for a
     * loaded unit, and unloaded units show their stored CPM, which reload and showAd set to 0.
     */
    public String getCPMDataForAllAdUnits(MaxAd adInfo) {
        InterstitialAdModel maxInterstitialModel = Mediation.getInstance().getInterstitialAdModel();
        List<String> adUnitNames = new ArrayList<>(maxInterstitialModel.getNameToAdUnitMap(1).keySet());
        Collections.sort(adUnitNames);

        StringBuilder cpmData = new StringBuilder();
        for(String adUnitName : adUnitNames) {
            AdUnit adUnit = maxInterstitialModel.getAdUnitForName(adUnitName);
            boolean isNonRewardedUnit = adUnit != null && adUnit.getPsAdType() != 3;
            if(!isNonRewardedUnit) continue;
            double cpm = adUnit.getCpm();
            if (adInfo != null && adUnit.getName().equals(adInfo.getPlacement())) {
                cpm = adInfo.getRevenue() * 1000;
            }
            cpmData.append(cpm).append("@");
        }

        AdUnit adUnit = maxInterstitialModel.getAdUnitForName("RV_BACKFILL");
        if(adUnit != null){
            double cpm = adUnit.getCpm();
            if(adInfo != null && adUnit.getName().equals(adInfo.getPlacement())){
                cpm = adInfo.getRevenue() * 1000;
            }
            cpmData.append(cpm);
        }

        if(cpmData.length() > 0){
            return cpmData.toString();
        }else{
            return "";
        }
    }

    /**
     * The stored floor without the local-time multiplier that load applies; 0 when no floor is
     * set.
     */
    public double getCpmFloor(){
        if(!MediationUtil.isStringValid(cpmFloor))
            return 0D;
        return Double.parseDouble(cpmFloor);
    }

    /**
     * Copying into a TreeMap sorts the names. Non-rewarded names are joined with "@" and the last
     * "@" is removed, giving for example "interstitial_0@interstitial_1".
     */
    public String getDefaultInterstitialAdUnitNames(){
        StringBuilder initializedAdUnitNames = new StringBuilder();
        Map<String, AdUnitIt> nameToAdUnitMap = new TreeMap<>(Mediation.getInstance().getInterstitialAdModel().getNameToAdUnitMap(1));
        for(Map.Entry<String, AdUnitIt> adUnitKv : nameToAdUnitMap.entrySet()){
            AdUnitIt adUnitIt = adUnitKv.getValue();
            boolean isNonRewardedUnit = adUnitIt != null && adUnitIt.getPsAdType() != 3;
            if(isNonRewardedUnit) {
                initializedAdUnitNames.append(adUnitKv.getKey()).append("@");
            }
        }
        StringBuilder refinedInitializedAdUnitNames = initializedAdUnitNames;
        if(MediationUtil.isStringValid(initializedAdUnitNames.toString())){
            refinedInitializedAdUnitNames = new StringBuilder(initializedAdUnitNames.substring(0, initializedAdUnitNames.length() - 1));
        }
        return refinedInitializedAdUnitNames.toString();
    }

    public boolean getDestroyAndReloadFixSwitch(){
        return destroyAndReloadFixSwitch;
    }


    public boolean getFloorSwitch() {
        return _maxMediationMultipleInterstitialsV3.getFloorSwitch();
    }


    /**
     * Finds the highest CPM among units not of psAdType 3, plus RV_BACKFILL when its switch is on,
     * plus VIDEO_1 and VIDEO_2 scaled by the multiplier when the rewarded switch is on. A
     * candidate must be strictly greater, so ties keep the earlier one and all-zero CPMs give "".
     * Example: VIDEO_1 at 5.0 with multiplier 0.8 gives 4.0, which beats an interstitial at 3.5,
     * so the result is the VIDEO_1 abbreviation plus "-4.000000".
     */
    public String getHighestAdjustedCpmKeyValue(){
        double highestCpm = 0;
        String highestCpmAdUnitName = "";
        Set<String> adUnitNames = Mediation.getInstance().getInterstitialAdModel().getNameToAdUnitMap(1).keySet();
        for(String adUnitName: adUnitNames){
            AdUnit adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForName(adUnitName);
            boolean isNonRewardedUnit = adUnit != null && adUnit.getPsAdType() != 3;
            if(isNonRewardedUnit && adUnit.getCpm() > highestCpm){
                highestCpm = adUnit.getCpm();
                highestCpmAdUnitName = adUnit.getName();
            }
        }
        if(_maxAds.getMaxMediationInterstitialHandler().getRvbSwitch()){
            AdUnit adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForName("RV_BACKFILL");
            if(adUnit != null && adUnit.getCpm() > highestCpm){
                highestCpm = adUnit.getCpm();
                highestCpmAdUnitName = adUnit.getName();
            }
        }
        if(_maxAds.getMaxMediationInterstitialHandler().getRvSwitch()){
            AdUnit adUnit1 = _maxAds.getAdUnitForAdUnitName("VIDEO_1");
            AdUnit adUnit2 = _maxAds.getAdUnitForAdUnitName("VIDEO_2");
            if(adUnit1 != null && adUnit1.getCpm() * _maxAds.getMaxMediationInterstitialHandler().getRvMultiplierValue() > highestCpm){
                highestCpm = adUnit1.getCpm() * _maxAds.getMaxMediationInterstitialHandler().getRvMultiplierValue();
                highestCpmAdUnitName = "VIDEO_1";
            }
            if(adUnit2 != null && adUnit2.getCpm() * _maxAds.getMaxMediationInterstitialHandler().getRvMultiplierValue() > highestCpm){
                highestCpm = adUnit2.getCpm() * _maxAds.getMaxMediationInterstitialHandler().getRvMultiplierValue();
                highestCpmAdUnitName = "VIDEO_2";
            }
        }

        if(!MediationUtil.isStringValid(highestCpmAdUnitName))
            return "";
        return _maxAds.getAbbreviationFromAdUnitName(highestCpmAdUnitName) + "-" + String.format(Locale.US, "%.6f", highestCpm);
    }

    /**
     * Lists non-rewarded units that already have an ad object. Only the last character is cut off,
     * so a one-character delimiter is expected.
     */
    public String getInitializedAdUnitNames(String delimiter){
        StringBuilder initializedAdUnitNames = new StringBuilder();
        Map<String, AdUnitIt> nameToAdUnitMap = Mediation.getInstance().getInterstitialAdModel().getNameToAdUnitMap(1);
        for(Map.Entry<String, AdUnitIt> adUnitKv : nameToAdUnitMap.entrySet()){
            AdUnitIt adUnitIt = adUnitKv.getValue();
            boolean isNonRewardedUnit = adUnitIt != null && adUnitIt.getPsAdType() != 3;
            if(!isNonRewardedUnit) continue;
            MaxInterstitialAd adObj = _maxMediationMultipleInterstitialsV3.getAdObjForAdUnitId(adUnitIt.getAdUnitId());
            if(adObj != null){
                initializedAdUnitNames.append(adUnitKv.getKey()).append(delimiter);
            }
        }
        StringBuilder refinedInitializedAdUnitNames = initializedAdUnitNames;
        if(MediationUtil.isStringValid(initializedAdUnitNames.toString())){
            refinedInitializedAdUnitNames = new StringBuilder(initializedAdUnitNames.substring(0, initializedAdUnitNames.length() - 1));
        }
        return refinedInitializedAdUnitNames.toString();
    }

    /**
     * Starts with ":" and the first interstitial name. It then goes through the other names,
     * shortest first, skipping psAdType 3 units and units from other mediation sources. Each
     * remaining unit uses up one switch and is added when that switch is 1, and the walk stops
     * when the switches run out. With switches [1,0,1] and units _0 (first), _1, _2, _3, the
     * result is ":interstitial_0:interstitial_1:interstitial_3". A name missing from the model is
     * not skipped and also uses up a switch.
     */
    public String getInterstitialInclusionAdUnitNames(){
        StringBuilder finalAdUnitNames = new StringBuilder();
        String firstInterstitialAdUnitName = Mediation.getInstance().getInterstitialAdModel().getFirstInterstitialName();
        finalAdUnitNames.append(":").append(firstInterstitialAdUnitName);

        List<Integer> includeInterstitialSwitches = Mediation.getInstance().getMediationRvHandler().getInterstitialInclusionSwitch();

        int switchIndex = 0;
        List<String> adUnitNames = new ArrayList<>(Mediation.getInstance().getInterstitialAdModel().getNameToAdUnitMap(1).keySet());
        // Sorted by length and then as strings, so "interstitial_2" comes before "interstitial_10".
        Collections.sort(adUnitNames, (a, b) -> a.length() != b.length() ? Integer.compare(a.length(), b.length()) : a.compareTo(b));
        Log.d("WordBliss", "mediation log: mediationrvhandler: sortedKeys start: " + Arrays.toString(adUnitNames.toArray()));
        try {
            for (String adUnitName : adUnitNames) {
                Log.d("WordBliss", "mediation log: mediationrvhandler: sortedKeys: " + adUnitName);
                if (adUnitName.equals(firstInterstitialAdUnitName)) continue;
                AdUnit adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForName(adUnitName);
                boolean skipUnit = adUnit != null && (adUnit.getPsAdType() == 3 || adUnit.getMediationSource() != 1);
                if (skipUnit) continue;
                if (includeInterstitialSwitches.size() > switchIndex && includeInterstitialSwitches.get(switchIndex) == 1) {
                    finalAdUnitNames.append(":").append(adUnitName);
                }
                switchIndex++;
                if (includeInterstitialSwitches.size() <= switchIndex) break;
            }
        } catch (Exception ex) {
            Log.d("WordBliss", "mediation log: mediationrvhandler: Exception :" + ex);
        }
        return finalAdUnitNames.toString();
    }


    public boolean getIsAdPlaying() {
        return isAdPlaying;
    }

    public boolean getIsInterstitialReloadThresholdCalculated(){
        return isInterstitialReloadThresholdCalculated;
    }

    public boolean getIsRewardedVideoReloadThresholdCalculated(){
        return isRewardedVideoReloadThresholdCalculated;
    }

    /**
     * Counts non-null ad objects, leaving out those whose unit is psAdType 3; ids that are not in
     * the model still count. The ids are copied first so the loop walks a snapshot of the keys.
     */
    public int getNumberOfAdUnitsInitialised(){
        int initialisedAdUnits = 0;
        List<String> adUnitIds = new ArrayList<>(_maxMediationMultipleInterstitialsV3.getAdUnitIdToAdObjMap().keySet());
        try {
            for(String adUnitId: adUnitIds){
                MaxInterstitialAd adObj = _maxMediationMultipleInterstitialsV3.getAdObjForAdUnitId(adUnitId);
                if(adObj != null) {
                    AdUnit adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(adObj.getAdUnitId());
                    if(adUnit != null && adUnit.getPsAdType() == 3) continue;
                    initialisedAdUnits += 1;
                }
            }
        }catch (Exception e){
            Analytics.logException(e);
        }
        return initialisedAdUnits;
    }

    public int getPriceHistImps() {
        return priceHistImps;
    }



    public int getReloadAdUnitCount() {
        return reloadAdUnitCount;
    }
    public List<String> getReloadAdUnits(){
        return reloadAdUnits;
    }
    public double getReloadItCpmThreshold() {
        return reloadItCpmThreshold;
    }
    public double getReloadRvCpmThreshold(){
        return reloadRvCpmThreshold;
    }


    /**
     * Registers the unit in both model maps, replacing any earlier entry. With init, it creates
     * the ad object and requests an "initial_request" load, and postInitialise also queues the
     * next deferred unit after timeToInitialize seconds. Without init, a null object is stored,
     * and getAdUnitWithNullAdObj later finds exactly such units.
     */
    public void initialiseAdUnit(Activity activity, String adUnitName, String adUnitId, boolean init, boolean postInitialise) {
        AdUnitIt adUnitIt = createInterstitialAdUnit(adUnitName, adUnitId);
        InterstitialAdModel maxInterstitialModel = Mediation.getInstance().getInterstitialAdModel();
        maxInterstitialModel.updateNameToAdUnitMap(adUnitName, adUnitIt);
        maxInterstitialModel.updateAdUnitIdToNameMap(adUnitId, adUnitName);
        Log.d("WordBliss", "mediation log: max: multiple interstitials V3: init logic: initialiseAdUnit: " + adUnitIt.getJSONObject().toString());
        if(init) {
            MaxInterstitialAd adObj = createInterstitialAdObj(activity, adUnitId);
            _maxMediationMultipleInterstitialsV3.updateAdUnitIdToAdObjMap(adUnitId, adObj);
            load(adUnitId, false, "initial_request");
            if(postInitialise) {
                Log.d("WordBliss", "mediation log: max: multiple interstitials V3: init logic: scheduleInterstitialAdUnitInitializer");
                long delayMillis = TimeUnit.SECONDS.toMillis(timeToInitialize < 0 ? 30 : timeToInitialize);
                // new Handler() uses the calling thread's Looper, so this must be called on a
                // thread that has one.
                new Handler().postDelayed(() -> scheduleInterstitialAdUnitInitializer(activity), delayMillis);
            }
        }else{
            _maxMediationMultipleInterstitialsV3.updateAdUnitIdToAdObjMap(adUnitId, null);
        }
    }


    public boolean isAdUnitAvailable(AdUnit adUnit){
        if(adUnit == null) return false;
        return _maxMediationMultipleInterstitialsV3.isAdUnitAvailable(adUnit);
    }

    /**
     * Reloading needs the per-user caching flag, a positive reloadAdUnitCount and at least one
     * decoded reload unit name.
     */
    public boolean isReloadEnabled(){
        return Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser() && reloadAdUnitCount > 0 && !reloadAdUnits.isEmpty();
    }

    public boolean isRvBackFillAdUnitAvailable() {
        boolean rvBackfillAdUnitStatus = false;
        AdUnit rvBackfillAdUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForName("RV_BACKFILL");
        if (rvBackfillAdUnit != null) {
            rvBackfillAdUnitStatus = isAdUnitAvailable(rvBackfillAdUnit);
        }
        return rvBackfillAdUnitStatus;
    }

    /**
     * An empty id means the first interstitial. The call stops early, returning false, when the
     * unit is unknown, has no ad object (after sending "request_fail") or is already loaded and
     * ready. Otherwise it returns the model's load result. Request bookkeeping and the ceil and
     * floor are done in the UI-thread block, while the model load is called on the calling thread.
     */
    public boolean load(String adUnitId, boolean isRetry, String reason) {
        Log.d("WordBliss", "mediation log: max: multiple interstitials V3: calling to load interstitial " + adUnitId);
        InterstitialAdModel maxInterstitialModel = Mediation.getInstance().getInterstitialAdModel();
        AdUnitIt adUnit = !MediationUtil.isStringValid(adUnitId) ? maxInterstitialModel.getAdUnitForName(maxInterstitialModel.getFirstInterstitialName()) :
                maxInterstitialModel.getAdUnitForAdUnitId(adUnitId);
        if(adUnit == null){
            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: interstitial adUnit is null for " + adUnitId);
            return  false;
        }
        MaxInterstitialAd adObj = _maxMediationMultipleInterstitialsV3.getAdObjForAdUnitId(adUnit.getAdUnitId());
        if (adObj == null) {
            _maxAds.sendAdTrackingWithAdUnitId(adUnit, "request_fail", "", "");
            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: ad object is null, so not loading");
            return false;
        }
        if (adUnit.getLoaded() && adObj.isReady()) {
            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: interstitial is already loaded, so not loading");
            return false;
        }
        // The bucket ceil and floor are worked out again before each request, so the bucket
        // matches the current number of loaded units.
        updateDynamicBidsData();

        // runOnUiThread runs at once when already on the UI thread, before the load below; from
        // another thread it is queued, and the load call is then not ordered after it.
        Mediation.getInstance().getMActivity().runOnUiThread(() -> {
            adUnit.updateDataBeforeRequest(reason);
            adUnit.setAdRequestTime();
            adUnit.setLoadInProgress(true);
            adUnit.setUserAvgCpmAtRequest(String.valueOf(avgCpm));
            maxInterstitialModel.updateNameToAdUnitMap(adUnit.getName(), adUnit);
            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: load call for " + adObj.getAdUnitId() + " " + adUnitId);
            String eventValue = maxInterstitialModel.getNumberOfLoadedAdUnits() + "@" + getNumberOfAdUnitsInitialised() + "@" + isRvBackFillAdUnitAvailable() + "@" + totalAdUnitsAllowedInSession;
            // "%5f" means a width of 5 with six decimals, so "2.5" becomes "2.500000".
            String ceil = MediationUtil.isStringValid(cpmCeil) ? String.format(Locale.US, "%5f", Double.parseDouble(cpmCeil)) : "";
            String floor = MediationUtil.isStringValid(cpmFloor) ? String.format(Locale.US, "%5f", Double.parseDouble(cpmFloor)) : "";
            boolean floorFlag = false, ceilFlag = false;
            // Bids are set only on psAdType 1 units, and only once bid data exists.
            if (dynamicBidsInterstitialOn && adUnit.getPsAdType()==1) {
                try {
                    Log.d("WordBliss", "mediation log: max: multiple interstitials V3: id " + adUnitId + ": floor: " + (!isRetry && MediationUtil.isStringValid(cpmFloor)  && _maxMediationMultipleInterstitialsV3.getFloorSwitch()) + " , ceil: " + (MediationUtil.isStringValid(cpmCeil)));
                    Log.d("WordBliss", "mediation log: max: multiple interstitials V3: call to set price data: " + adUnit.getRetryAttempt() + " " + isRetry + " " + ceil + " " + floor);
                    double localTimeModifierValue = 1;
                    // A retry past the reload cap (see onAdLoadFailed) sends only the ceil, which
                    // drops the floor so the next attempt is more likely to fill.
                    if(isRetry){
                        if(MediationUtil.isStringValid(cpmCeil)){
                            _maxMediationMultipleInterstitialsV3.setDynamicBidForAdView(Mediation.getInstance().getMActivity(), adObj, cpmCeil, "");
                            ceilFlag = true;
                        }
                    }else{
                        if(MediationUtil.isStringValid(floor) || MediationUtil.isStringValid(cpmCeil)) {
                            localTimeModifierValue = getLocalTimeModifierValue();
                            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: calculateFloor: Adjusting floor with local time multiplier: " + cpmFloor + " * " + localTimeModifierValue + ": " + (MediationUtil.isStringValid(cpmFloor) ? Double.parseDouble(cpmFloor) * localTimeModifierValue : ""));
                            // The floor is scaled by the hour multiplier: a stored floor of 2.0 at
                            // 0.8 becomes 1.6. floorFlag still requires the model's floor switch.
                            floor = MediationUtil.isStringValid(cpmFloor) ? Double.toString(Double.parseDouble(cpmFloor) * localTimeModifierValue) : "";
                            _maxMediationMultipleInterstitialsV3.setDynamicBidForAdView(Mediation.getInstance().getMActivity(), adObj, cpmCeil, floor);
                            ceilFlag = MediationUtil.isStringValid(cpmCeil);
                            floorFlag = MediationUtil.isStringValid(floor) && _maxMediationMultipleInterstitialsV3.getFloorSwitch();
                        }
                    }
                    // Each unit gets its own copy of the shared tracking text, plus "@" and the
                    // time multiplier when a floor was applied, so later updates do not change
                    // what is reported for this request.
                    StringBuilder dynamicBidTrackingDataForIT = new StringBuilder(dynamicBidTrackingData.toString());
                    dynamicBidTrackingDataForIT.append("@");
                    if(floorFlag)
                        dynamicBidTrackingDataForIT.append(localTimeModifierValue);
                    adUnit.setDynamicBidTrackingDataForIT(dynamicBidTrackingDataForIT.toString());
                }catch (Exception e){
                    Log.d("WordBliss", "mediation log: max: multiple interstitials V3: exception while setting ceil and floor values");
                    Analytics.logException(e);
                }
            }else{
                Log.d("WordBliss", "mediation log: max: multiple interstitials V3: id " + adUnitId + ": floor: " + floorFlag + ", ceil: " + ceilFlag);
            }
            adUnit.setRequestAdLoadBucket(cpmCeilFloorBucket);
            String eventPayload1 = adUnit.getRetryAttempt() + "@" + adUnit.getRequestCount();
            String eventPayload2 = cpmCeilFloorBucket + "@" + cpmCeil + "@" + ceilFlag
                    + "@" + (MediationUtil.isStringValid(floor) ? floor : "") + "@" + floorFlag + "@"  + adUnit.getDynamicBidTrackingDataForIT();
            String eventPayload3 = adUnit.getAdUnitId() + "@" + adUnit.getName() + "@" + getHighestAdjustedCpmKeyValue();
            _maxAds.sendAdTracking("multiple_interstitials", "request", eventValue, eventPayload1, eventPayload2, eventPayload3);
        });
        return _maxMediationMultipleInterstitialsV3.load(adObj, reason);
    }

    public void onAdClicked(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: multiple interstitials V3: " + ad.getPlacement() + ": onAdClicked");
    }

    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d("WordBliss", "mediation log: max: multiple interstitials V3: " + ad.getPlacement() + ": onAdDisplayFailed");
    }

    /**
     * Marks an ad as playing and refreshes the model entry. Ids that are not in the interstitial
     * model are looked up through MaxAds instead. View memory tracking is sampled only when its
     * switch is on, but the counter moves on either way.
     */
    public void onAdDisplayed(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: multiple interstitials V3: " + ad.getPlacement() + ": onAdDisplayed, network " + ad.getNetworkName());
        isAdPlaying = true;

        InterstitialAdModel maxInterstitialModel = Mediation.getInstance().getInterstitialAdModel();

        AdUnit adUnit = maxInterstitialModel.getAdUnitForAdUnitId(ad.getAdUnitId());

        if(adUnit != null){
            maxInterstitialModel.updateNameToAdUnitMap(adUnit.getName(), (AdUnitIt) adUnit);
        }else{
            adUnit = _maxAds.getAdUnitForAdUnitId(ad.getAdUnitId());
        }

        if(adUnit == null) return;

        _maxAds.fireItViewCpmTracking(ad);

        if(Mediation.getInstance().getMemoryTrackingViewSwitch()){
            if(memoryTrackingViewCount == -1 || memoryTrackingViewCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate()){
                _maxAds.trackMemoryForUser(adUnit, "view");
                memoryTrackingViewCount = 0;
            }
        }
        memoryTrackingViewCount +=1;
    }

    /**
     * Close memory tracking is sampled without a switch check. The unit is found through MaxAds,
     * so non-interstitial ids handled here are covered as well, and bids are requested again for
     * its name.
     */
    public void onAdHidden(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: multiple interstitials V3: " + ad.getPlacement() + ": onAdHidden");

        Log.d("WordBliss", "mediation log: historical client: Storing historical placement data: rewardedCPMs: " + Mediation.getInstance().getFeatureController().getAdsSdk().getRevenueLatestNImps(3));

        AdUnit adUnit = _maxAds.getAdUnitForAdUnitId(ad.getAdUnitId());

        if (adUnit == null) {
            return;
        }

        if(memoryTrackingCloseCount == -1 || memoryTrackingCloseCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate()){
            _maxAds.trackMemoryForUser(adUnit, "close");
            memoryTrackingCloseCount = 0;
        }
        memoryTrackingCloseCount += 1;
        adUnit.resetCurrentlyUsedAs();
        _maxAds.getBids(adUnit.getName());
        isAdPlaying = false;
    }


    /**
     * Marks the unit as not loaded, picks a retry delay and queues a new load on the calling
     * thread's Looper. With floorFixSwitch, a change of bucket since the last failure resets the
     * per-bucket retry count.
     */
    public void onAdLoadFailed(final String adUnitId, final MaxError errorCode) {

        InterstitialAdModel maxInterstitialModel = Mediation.getInstance().getInterstitialAdModel();
        AdUnitIt adUnit = maxInterstitialModel.getAdUnitForAdUnitId(adUnitId);
        if(adUnit == null) {
            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: onAdLoadFailed: adUnit is null " + adUnitId);
            return;
        }
        maxInterstitialModel.updateNameToAdUnitMap(adUnit.getName(), adUnit);
        Log.d("WordBliss", "mediation log: max: multiple interstitials V3: " + adUnit.getName() + ": interstitial failed to load: " + errorCode);
        Mediation.getInstance().updateAdUnitLoadStatus(false, adUnit);
        int reloadCap = getReloadCap();
        if(_maxMediationMultipleInterstitialsV3.getFloorSwitch() && floorFixSwitch) {
            int adLoadedBucket = getAdLoadBucket();
            if(reloadCapBucketIndex != adLoadedBucket)
                adUnit.resetReloadBucketRetryAttempt();
            reloadCapBucketIndex = adLoadedBucket;
        }
        long delay;
        // psAdType 3 units always use the slower back-off. With a cap of -1 this branch is never
        // taken.
        if (adUnit.getRetryAttempt() <= reloadCap && adUnit.getPsAdType() != 3) {
            //Immediate retry
            if(retryTimeGap.get(0) == -1 || retryTimeGap.size() < 2){
                delay = 0;
            } else {
                //Exponential retry interval
                delay = TimeUnit.SECONDS.toMillis(Math.min((long) retryTimeGap.get(0) * (long) Math.pow(2, adUnit.getRetryAttempt() - 1),
                        retryTimeGap.get(1)));
            }
        } else {
            adUnit.incReloadBucketRetryAttempt();
            // Counts attempts past the cap, or the per-bucket count with floorFixSwitch, and waits
            // 2^min(6,n) seconds, which is at most 64. With cap 2 and attempt 5, n=3 and the wait
            // is 8 seconds. Math.max keeps a cap of -1 from adding to the count.
            int retryAttempts = floorFixSwitch ? adUnit.getReloadBucketRetryAttempt() : adUnit.getRetryAttempt() - Math.max(reloadCap, 0);
            delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempts)));
        }
        Log.d("WordBliss", "mediation log: max: multiple interstitials V3: " + adUnit.getName() + ": load failure, retry after: " + delay + " " + adUnit.getRetryAttempt());
        String eventPayload3 = adUnit.getAdUnitId() + "@";
        if (errorCode.getWaterfall() != null) {
            eventPayload3 = eventPayload3 + errorCode.getWaterfall().getName();
        }
        _maxAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail", "" + adUnit.getAdTimeToLoad(), errorCode.toString().substring(0, 50), eventPayload3);
        sendLoadFailTracking(adUnit, errorCode.toString());
        final long scheduleRequestTime = MediationUtil.getCurrentTimestamp();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                String eventPayload = adUnit.getAdUnitId() + "@";
                if (errorCode.getWaterfall() != null) {
                    eventPayload = eventPayload + errorCode.getWaterfall().getName();
                }
                _maxAds.sendAdTrackingWithAdUnitId(adUnit, "retry", "" + adUnit.getRetryAttempt(), "", eventPayload);
                // The cap is read again when the retry runs, since the bucket may have changed.
                // Past the cap, load is called as a retry, which sends the ceil only.
                int retryCap = getReloadCap();
                boolean isAdRetryAllowed = retryCap == -1 || adUnit.getRetryAttempt() <= retryCap;
                Log.d("WordBliss", "mediation log: max: multiple interstitials V3: " + adUnit.getName() + " going for retry now: " + (MediationUtil.getCurrentTimestamp() - scheduleRequestTime));
                load(adUnit.getAdUnitId(), !isAdRetryAllowed, "retry_request");
            }
        }, delay);
    }

    /**
     * Only an ad object that reports ready marks the unit loaded with CPM revenue*1000; the
     * rounded copy is used only for the log. The load status is updated with the ready result
     * either way, and any load callback resets the per-bucket retry count. An ad object that is
     * missing stops processing before any status update.
     */
    public void onAdLoaded(MaxAd ad) {
        if(ad == null) return;

        double adjustedCpm = Double.parseDouble(new Formatter(Locale.US).format("%.6f", ad.getRevenue()*1000).toString());  //limiting to 6 decimal places
        Log.d("WordBliss", "mediation log: max: multiple interstitials V3: onAdLoaded: id " + ad.getAdUnitId() + ", network " + ad.getNetworkName() + " revenue " + adjustedCpm);

        InterstitialAdModel maxInterstitialModel = Mediation.getInstance().getInterstitialAdModel();
        AdUnitIt adUnit = maxInterstitialModel.getAdUnitForAdUnitId(ad.getAdUnitId());
        if(adUnit == null) {
            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: onAdLoaded: adUnit is null " + ad.getAdUnitId());
            return;
        }

        if(memoryTrackingLoadCount == -1 || memoryTrackingLoadCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate()){
            _maxAds.trackMemoryForUser(adUnit, "load");
            memoryTrackingLoadCount = 0;
        }
        memoryTrackingLoadCount +=1;

        MaxInterstitialAd adObj =  _maxMediationMultipleInterstitialsV3.getAdObjForAdUnitId(adUnit.getAdUnitId());

        if (adObj == null) {
            return;
        }

        String event = "load_s_fail";
        boolean ready = adObj.isReady();
        if (ready) {
            adUnit.setCpm(ad.getRevenue() * 1000);
            adUnit.setLoaded(true);
            maxInterstitialModel.updateNameToAdUnitMap(adUnit.getName(), adUnit);
            event = "load";
        } else {
            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: " +
                    adUnit.getName() + ": is loaded: fail" + ad.getNetworkName() + " - " + adUnit.getAdUnitId());
        }

        Mediation.getInstance().updateAdUnitLoadStatus(ready, adUnit);
        adUnit.resetReloadBucketRetryAttempt();
        String eventPayload1 = adUnit.getAdUnitId() + "@" + ad.getNetworkPlacement() + "@";
        if (ad.getWaterfall() != null) {
            eventPayload1 = eventPayload1 + ad.getWaterfall().getName();
        }
        String eventPayload2 = adUnit.getAdTimeToLoad() + "@" + adUnit.getTimeFromLastLoad() + "@" + adUnit.getRequestCount();
        String eventPayload3 = ad.getNetworkName() + "@";
        try {
            Formatter formatter1 = new Formatter(Locale.US);
            eventPayload3 = eventPayload3 + formatter1.format("%.6f", ad.getRevenue());
            formatter1.close();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        _maxAds.sendAdTrackingWithAdUnitId(adUnit, event, eventPayload2, eventPayload3, eventPayload1);

        _maxAds.sendAdTrackingWithAdUnitId(adUnit, "load_status", "", adUnit.getName(), eventPayload1);

        String adLoadBucket = floorFixSwitch ? String.valueOf(getAdLoadBucket()) : cpmCeilFloorBucket;
        String eventValue = Mediation.getInstance().getInterstitialAdModel().getNumberOfLoadedAdUnits()  + "@" + getNumberOfAdUnitsInitialised() + "@" + isRvBackFillAdUnitAvailable() + "@" + totalAdUnitsAllowedInSession;
        String eventPayload1_tracking = MediationUtil.getCurrentTimestamp() - adUnit.getAdRequestTime() + "@" + (MediationUtil.getCurrentTimestamp() - Mediation.getInstance().getMediationItHandler().getLastInterstitialShowTime()) + "@" + adUnit.getRetryAttempt() + "@" + adUnit.getRequestCount();
        String eventPayload2_tracking = adUnit.getNetworkServed() + "@" + adUnit.getCpm() + "@" + adUnit.getCpmCeil() + "@" + (!adUnit.getCpmCeil().equals("0.0") && !adUnit.getCpmCeil().equals("1000.0"))
                + "@" + adUnit.getCpmFloor() + "@" + (!adUnit.getCpmFloor().equals("0.0") && _maxMediationMultipleInterstitialsV3.getFloorSwitch()) + "@"
                + adUnit.getRequestAdLoadBucket() + "@" + adLoadBucket + "@"
                + adUnit.getDynamicBidTrackingDataForIT();
        String eventPayload3_tracking = adUnit.getAdUnitId() + "@" + adUnit.getName() + "@" + getHighestAdjustedCpmKeyValue();
        _maxAds.sendAdTracking("multiple_interstitials", "load", eventValue, eventPayload1_tracking, eventPayload2_tracking, eventPayload3_tracking);

        //Updating adunit details in the map
        maxInterstitialModel.updateNameToAdUnitMap(adUnit.getName(), adUnit);
    }


    /**
     * A load already in progress, or a missing ad object, makes this do nothing. Otherwise the
     * unit is marked unloaded in the model before the old object is destroyed, and a new object is
     * created with the mediation activity and loaded with the given reason.
     */
    public void reload(AdUnit adUnit, String reason) {
        if(adUnit == null) {
            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: reLoadInterstitialAd: adUnit is null");
            return;
        }
        if(adUnit.getLoadInProgress()) {
            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: load in progress");
            return;
        }
        MaxInterstitialAd adObj = _maxMediationMultipleInterstitialsV3.getAdObjForAdUnitId(adUnit.getAdUnitId());
        if (adObj != null) {
            Log.d("WordBliss", "mediation log: multiple interstitials V3: checkReloadTime: resetting reload time for " + adUnit.getName());
            adUnit.setCpm(0);
            adUnit.setLoaded(false);
            InterstitialAdModel maxInterstitialModel = Mediation.getInstance().getInterstitialAdModel();
            AdUnitIt adUnitIt = maxInterstitialModel.getAdUnitForAdUnitId(adUnit.getAdUnitId());
            maxInterstitialModel.updateNameToAdUnitMap(adUnit.getName(), adUnitIt);
            adObj.destroy();
            adObj = createInterstitialAdObj(Mediation.getInstance().getMActivity(), adUnit.getAdUnitId());
            _maxMediationMultipleInterstitialsV3.updateAdUnitIdToAdObjMap(adUnit.getAdUnitId(), adObj);
            load(adUnit.getAdUnitId(), false, reason);
        }
    }

    /**
     * Each run creates at most one deferred unit. The first try has no delay; memory-gated retries
     * wait 10, 20, then 40 seconds at most (initRetryCount 1, 2, 3 and up). After a success,
     * initialiseAdUnit queues the next run after timeToInitialize. The chain stops with a
     * "completed" event when the allowance reaches 0 or no unit is left without an ad object.
     */
    public void scheduleInterstitialAdUnitInitializer(Activity context) {
        if(!Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()) return;
        long delayMillis =
                initRetryCount == 0 ? 0 : TimeUnit.SECONDS.toMillis((long) Math.min(40, 10 * Math.pow(2, initRetryCount - 1)));
        // The unit is chosen now and used after the delay.
        AdUnitIt adUnitIt = getAdUnitWithNullAdObj();
        Log.d("WordBliss", "mediation log: max: multiple interstitials V3: init logic: _maxInterstitialAdUnitsAllowed: " + maxInterstitialAdUnitsAllowed + " " + _maxMediationMultipleInterstitialsV3);
        if(maxInterstitialAdUnitsAllowed > 0 && adUnitIt != null) {
            initRetryCount += 1;
            new Handler().postDelayed(() -> {
                long availableMemory = DeviceInfo.getAvailableMemory(context);
                Log.d("WordBliss", "mediation log: max: multiple interstitials V3: init logic: availableMemory: " + availableMemory +" " + memoryThreshold);
                // The +1 counts the unit this attempt would add.
                String eventValue = totalAdUnitsAllowedInSession + "@" + (getNumberOfAdUnitsInitialised() + 1);
                String eventPayload1 = adUnitIt.getAdUnitId() + "@" + adUnitIt.getName();
                String eventPayload2 = (initRetryCount - 1) + "@" + delayMillis + "@" + availableMemory;
                // A memoryThreshold of -1 skips the check; otherwise low memory sends a "failed"
                // event and tries again with a longer delay.
                if(memoryThreshold != -1 && availableMemory <= memoryThreshold){
                    _maxAds.sendAdTracking("multiple_interstitials", "ad_unit_init", eventValue, "failed", eventPayload1, eventPayload2);
                    scheduleInterstitialAdUnitInitializer(context);
                }else{
                    Log.d("WordBliss", "mediation log: max: multiple interstitials V3: init logic");
                    initialiseAdUnit(context, adUnitIt.getName(), adUnitIt.getAdUnitId(), true, true);
                    _maxAds.sendAdTracking("multiple_interstitials", "ad_unit_init", eventValue, "success", eventPayload1, eventPayload2);
                    _maxAds.sendCustomAdUnitInitTracking("interstitial_init");
                    maxInterstitialAdUnitsAllowed -= 1;
                    initRetryCount = 0;
                }
            }, delayMillis);
        }else{
            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: init logic: init completed for all adUnits");
            String eventValue = totalAdUnitsAllowedInSession + "@" + getNumberOfAdUnitsInitialised();
            _maxAds.sendAdTracking("multiple_interstitials", "ad_unit_init", eventValue, "completed", "", "");
        }
    }

    /**
     * The first check runs at once, then every 30 seconds after the last one ends. Each call
     * creates a separate executor, so repeated calls run checkTimeoutReload on several schedules.
     */
    public void scheduleTimeoutReload() {
        final long checkReloadTimeInterval = 30;
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(this::checkTimeoutReload, 0, checkReloadTimeInterval, TimeUnit.SECONDS);
    }

    /**
     * Parses the optional argument groups in a fixed order. "fsd" comes before
     * "reloadThresholdData" and "dynamicBidsData" because floorFixSwitch makes both of those
     * ignore their static values. An exception stops the remaining groups and also skips enabling
     * caching at the end, except for the bucketChangeEligible part, which has its own try.
     */
    public void setITCachingV3Data(MethodCall call){
        Log.d("WordBliss", "mediation log: max: multiple interstitials V3: setITCachingV3Data: " + call.arguments());
        try {
            if (call.hasArgument("multipleInterstitialsData")) {
                String multipleInterstitialsData = call.argument("multipleInterstitialsData");
                if (MediationUtil.isStringValid(multipleInterstitialsData)) {
                    JSONObject multipleInterstitialsDataJSONObject = new JSONObject(multipleInterstitialsData);
                    Log.d("WordBliss", "mediation log: max: multiple interstitials V3: setITCachingV3Data: "+
                            "multipleInterstitialsData: " + multipleInterstitialsDataJSONObject );
                    cachingMultipleInterstitialOn = true;
                    if (multipleInterstitialsDataJSONObject.has("minMemory")) {
                        String value = multipleInterstitialsDataJSONObject.getString("minMemory");
                        if(MediationUtil.isStringValid(value)) {
                            memoryThreshold = Integer.parseInt(value);
                        }
                    }
                    if (multipleInterstitialsDataJSONObject.has("maxInterstitialAdUnits")) {
                        String value = multipleInterstitialsDataJSONObject.getString("maxInterstitialAdUnits");
                        if(MediationUtil.isStringValid(value)) {
                            // For example, "3" allows three units in the session, two of them
                            // created later by the scheduled initializer.
                            totalAdUnitsAllowedInSession = Integer.parseInt(value);
                            maxInterstitialAdUnitsAllowed = totalAdUnitsAllowedInSession - 1;
                        }
                    }
                    if(multipleInterstitialsDataJSONObject.has("floorSwitch")) {
                        String value = multipleInterstitialsDataJSONObject.getString("floorSwitch");
                        if(MediationUtil.isStringValid(value))
                            _maxMediationMultipleInterstitialsV3.setFloorSwitch(value.equals("1"));
                    }
                    if (multipleInterstitialsDataJSONObject.has("tti")) {
                        String value = multipleInterstitialsDataJSONObject.getString("tti");
                        if (MediationUtil.isStringValid(value)) {
                            timeToInitialize  = Integer.parseInt(value);
                        }
                    }
                    if(multipleInterstitialsDataJSONObject.has("rtg")){
                        String rtg = multipleInterstitialsDataJSONObject.getString("rtg");
                        if(MediationUtil.isStringValid(rtg)){
                            // "2_64" becomes [2, 64]; a part that is not a number throws, which
                            // ends parsing of the rest of the call.
                            retryTimeGap = Arrays.stream(rtg.split("_")).map(Integer::parseInt).collect(Collectors.toList());
                        }
                    }
                    if(multipleInterstitialsDataJSONObject.has("ltfm")){
                        String ltfhv = multipleInterstitialsDataJSONObject.getString("ltfm");
                        // The format is "start_end^multiplier" entries joined by "@", such as
                        // "0_6^0.8@6_24^1.0". Malformed entries are dropped, and "-1" keeps the
                        // earlier list.
                        if(MediationUtil.isStringValid(ltfhv) && !ltfhv.equals("-1")){
                            List<Pair<Pair<Integer, Integer>, Double>> localTimeFloorModifiers = new ArrayList<>();
                            for (String modifierString : ltfhv.split("@")) {
                                String[] rangeAndValue = modifierString.split("\\^");
                                if (rangeAndValue.length == 2) {
                                    String[] range = rangeAndValue[0].split("_");
                                    if (range.length == 2) {
                                        try {
                                            int start = Integer.parseInt(range[0]);
                                            int end = Integer.parseInt(range[1]);
                                            double modifier = Double.parseDouble(rangeAndValue[1]);
                                            localTimeFloorModifiers.add(new Pair<>(new Pair<>(start, end), modifier));
                                        } catch (NumberFormatException ignored) {
                                        }
                                    }
                                }
                            }
                            this.localTimeFloorModifier = localTimeFloorModifiers;
                        }
                    }
                    if(multipleInterstitialsDataJSONObject.has("rnsc")){
                        String rnsc = multipleInterstitialsDataJSONObject.getString("rnsc");
                        if(MediationUtil.isStringValid(rnsc)){
                            reloadNotShownCooldown = Integer.parseInt(rnsc);
                        }
                    }
                }
            }
            if (call.hasArgument("fsd")) {
                String floorSwitchData = call.argument("fsd");
                if (MediationUtil.isStringValid(floorSwitchData)) {
                    JSONObject floorSwitchDataJson = new JSONObject(floorSwitchData);
                    Log.d("WordBliss", "mediation log: max: multiple interstitials V3: setITCachingV3Data: " +
                            "fixSwitchData: " + floorSwitchDataJson);
                    if(floorSwitchDataJson.has("ffs")){
                        String ffs = floorSwitchDataJson.getString("ffs");
                        if(MediationUtil.isStringValid(ffs)){
                            String[] ffsArray = ffs.split("_");
                            // Six "_"-separated fields are needed, for example
                            // "[0,2,4]_[[1.5,1.0],[1.4,1.0],[1.2,1.0]]_[[0.8,1.1],[0.9,1.1],[1.0,1.1]]_[3,2,1]_0.5_25".
                            // They are bucket thresholds, ceil pairs, floor pairs, reload caps,
                            // the threshold multiplier and the history size. The JSON arrays must
                            // not contain "_".
                            if(ffsArray.length >= 6){
                                adLoadedBuckets = MediationUtil.convertJSONArrayToList(new JSONArray(ffsArray[0]), Integer.class);
                                bucketCeilMultiplier = MediationUtil.convertJSONArrayToListOfList(new JSONArray(ffsArray[1]), Double.class);
                                bucketFloorMultiplier = MediationUtil.convertJSONArrayToListOfList(new JSONArray(ffsArray[2]), Double.class);
                                bucketReloadCap = MediationUtil.convertJSONArrayToList(new JSONArray(ffsArray[3]), Integer.class);
                                reloadCpmThreshold = Double.parseDouble(ffsArray[4]);
                                priceHistImps = Integer.parseInt(ffsArray[5]);
                                floorFixSwitch = true;
                            }
                        }
                    }
                    if(floorSwitchDataJson.has("dfs")){
                        destroyAndReloadFixSwitch = true;
                    }
                }
            }
            if (call.hasArgument("reloadThresholdData")) {
                String reloadThresholdData = call.argument("reloadThresholdData");
                if (MediationUtil.isStringValid(reloadThresholdData)) {
                    JSONObject reloadThresholdDataJSONObject = new JSONObject(reloadThresholdData);
                    Log.d("WordBliss", "mediation log: max: multiple interstitials V3: setITCachingV3Data: " +
                            "reloadData: " + reloadThresholdDataJSONObject );
                    if (reloadThresholdDataJSONObject.has("reloadAdUnits")) {
                        String value = reloadThresholdDataJSONObject.getString("reloadAdUnits");
                        if (MediationUtil.isStringValid(value)  && reloadAdUnits.isEmpty()) {
                            for (String adUnit : value.split("_")) {
                                // "IT1_RV2" adds "interstitial_1" and "VIDEO_2"; parts that cannot
                                // be decoded are skipped.
                                String adUnitName = getAdUnitNameFromAbbreviation(adUnit);
                                if (MediationUtil.isStringValid(adUnitName))
                                    reloadAdUnits.add(adUnitName);
                            }
                        }
                    }
                    if (reloadThresholdDataJSONObject.has("reloadAdUnitCount")) {
                        String value = reloadThresholdDataJSONObject.getString("reloadAdUnitCount");
                        if(MediationUtil.isStringValid(value))
                            reloadAdUnitCount = Integer.parseInt(value);
                    }
                    // With bucket config active, these thresholds come from updateReloadThreshold
                    // instead.
                    if (!floorFixSwitch) {
                        if (reloadThresholdDataJSONObject.has("reloadItCpmThreshold")) {
                            String value = reloadThresholdDataJSONObject.getString("reloadItCpmThreshold");
                            if (MediationUtil.isStringValid(value)) {
                                reloadItCpmThreshold = Double.parseDouble(value);
                                isInterstitialReloadThresholdCalculated = true;
                            }
                        }
                        if (reloadThresholdDataJSONObject.has("reloadRvCpmThreshold")) {
                            String value = reloadThresholdDataJSONObject.getString("reloadRvCpmThreshold");
                            if (MediationUtil.isStringValid(value)) {
                                reloadRvCpmThreshold = Double.parseDouble(value);
                                isRewardedVideoReloadThresholdCalculated = true;
                            }
                        }
                    }
                }
            }
            try {
                if(call.hasArgument("bucketChangeEligible")){
                    String bucketChangeEligible = call.argument("bucketChangeEligible");
                    if(MediationUtil.isStringValid(bucketChangeEligible))
                        Mediation.getInstance().getInterstitialAdModel().setOtherSourcesBucketChangeEligible(bucketChangeEligible.equals("1"));
                }
            }catch (Exception e){
                Analytics.logException(e);
            }
            // Static bid data is used only without bucket config and after the caching data was
            // parsed in this call or an earlier one.
            if(call.hasArgument("dynamicBidsData") && !floorFixSwitch && cachingMultipleInterstitialOn){
                String dynamicBidsData = call.argument("dynamicBidsData");
                if(MediationUtil.isStringValid(dynamicBidsData)){
                    JSONObject dynamicBidsDataJsonObject = new JSONObject(dynamicBidsData);
                    Log.d("WordBliss", "mediation log: max: multiple interstitials V3: setITCachingV3Data: " +
                            "dynamicBidsData: " + dynamicBidsDataJsonObject);
                    dynamicBidsInterstitialOn = true;
                    if(dynamicBidsDataJsonObject.has("bucket")){
                        String bucket = dynamicBidsDataJsonObject.getString("bucket");
                        if(MediationUtil.isStringValid(bucket)) cpmCeilFloorBucket = bucket;
                    }
                    if(dynamicBidsDataJsonObject.has("cpmCeil")){
                        String ceil = dynamicBidsDataJsonObject.getString("cpmCeil");
                        if(MediationUtil.isStringValid(ceil)) cpmCeil = ceil;
                    }
                    if(dynamicBidsDataJsonObject.has("cpmFloor")){
                        String floor = dynamicBidsDataJsonObject.getString("cpmFloor");
                        if(MediationUtil.isStringValid(floor)) cpmFloor = floor;
                    }
                    if(dynamicBidsDataJsonObject.has("reloadCap")){
                        String reloadCap2 = dynamicBidsDataJsonObject.getString("reloadCap");
                        if(MediationUtil.isStringValid(reloadCap2)) reloadCap = Integer.parseInt(reloadCap2);
                    }
                    if(dynamicBidsDataJsonObject.has("td")){
                        String data = dynamicBidsDataJsonObject.getString("td");
                        if(MediationUtil.isStringValid(data)) dynamicBidTrackingData = new StringBuilder(data);
                    }
                }
            }
            if(call.hasArgument("adTypeAsInterstitialData")) {
                String adTypeAsInterstitialData = call.argument("adTypeAsInterstitialData");
                if(MediationUtil.isStringValid(adTypeAsInterstitialData)) {
                    JSONObject adTypeAsInterstitialJSONObject = new JSONObject(adTypeAsInterstitialData);
                    Log.d("WordBliss", "mediation log: max: multiple interstitials V3: setITCachingV3Data: "+
                            "adTypeAsInterstitialData: " + adTypeAsInterstitialJSONObject );
                    boolean viSwitch = false;
                    double viSwitchFlag = 0;
                    double rvMultiplier = 0;
                    if(adTypeAsInterstitialJSONObject.has("viSwitch")) {
                        String viSwitchStr = adTypeAsInterstitialJSONObject.getString("viSwitch");
                        if(MediationUtil.isStringValid(viSwitchStr)) {
                            // Only "true", in any case, turns the switch on; viSwitchFlag records
                            // that a value was given at all.
                            viSwitch = Boolean.parseBoolean(viSwitchStr);
                            viSwitchFlag = 1;
                        }
                    }
                    if (adTypeAsInterstitialJSONObject.has("rvd")) {
                        String value = adTypeAsInterstitialJSONObject.getString("rvd");
                        if (MediationUtil.isStringValid(value)) {
                            rvEligibleDiff = Integer.parseInt(value);
                        }
                    }
                    if (adTypeAsInterstitialJSONObject.has("mrd")) {
                        String value = adTypeAsInterstitialJSONObject.getString("mrd");
                        if (MediationUtil.isStringValid(value)) {
                            minRvDauDayForRv = Integer.parseInt(value);
                        }
                    }
                    if (adTypeAsInterstitialJSONObject.has("marvat")) {
                        String value = adTypeAsInterstitialJSONObject.getString("marvat");
                        if (MediationUtil.isStringValid(value)) {
                            maxAvgRvAdTypeDauDayForRV = Double.parseDouble(value);
                        }
                    }
                    if (adTypeAsInterstitialJSONObject.has("marvp")) {
                        String value = adTypeAsInterstitialJSONObject.getString("marvp");
                        if (MediationUtil.isStringValid(value)) {
                            maxAvgRvPlacementDauDayForRV = Double.parseDouble(value);
                        }
                    }

                    if (adTypeAsInterstitialJSONObject.has("rvitr")) {
                        String value = adTypeAsInterstitialJSONObject.getString("rvitr");
                        // At least two parts are needed because updateRvSwitchEligibility reads
                        // elements 0 and 1.
                        if (MediationUtil.isStringValid(value) && value.split("_").length >= 2) {
                            rvToItRatioRuntime = Arrays.stream(value.split("_")).map(Double::parseDouble).collect(Collectors.toList());
                        }
                    }

                    // Called after the rvd, mrd, marvat, marvp and rvitr values are read, so they
                    // take part in this check. The multiplier stays 0 unless the user is eligible.
                    boolean isRvSwitchEligible = updateRvSwitchEligibility();
                    if (adTypeAsInterstitialJSONObject.has("rvMultiplier")) {
                        String rvMultiplierValue = adTypeAsInterstitialJSONObject.getString("rvMultiplier");
                        if (MediationUtil.isStringValid(rvMultiplierValue) && isRvSwitchEligible)
                            rvMultiplier = Double.parseDouble(rvMultiplierValue);
                    }

                    if(adTypeAsInterstitialJSONObject.has("rvMinFloorSwitch")){
                        String rvMinFloorSwitchStr = adTypeAsInterstitialJSONObject.getString("rvMinFloorSwitch");
                        if(MediationUtil.isStringValid(rvMinFloorSwitchStr))
                            rvMinFloorSwitch = Integer.parseInt(rvMinFloorSwitchStr);
                    }

                    Mediation.getInstance().getMediationItHandler().setItCachingV3Parameters(isRvSwitchEligible, rvMultiplier, viSwitch, viSwitchFlag);
                }
            }
            // Reached only when no exception came up in the groups above.
            Mediation.getInstance().getMediationItHandler().setItCachingV3EnabledForUser(true);
        }catch (Exception e){
            Analytics.logException(e);
        }
    }


    public boolean shouldCompareCpmToAppendRv(){
        // True only when rvMinFloorSwitch is 1 and the model's floor switch is on.
        return rvMinFloorSwitch == 1 && _maxMediationMultipleInterstitialsV3.getFloorSwitch();
    }

    /**
     * Shows a unit only if the model reports it available. After a successful show, the unit's CPM
     * and loaded flag are cleared so it is not offered again or counted as the highest CPM. An
     * unavailable unit sends "view_error" with the online status.
     */
    public boolean showAd(String adUnitName) {
        InterstitialAdModel maxInterstitialModel = Mediation.getInstance().getInterstitialAdModel();
        AdUnitIt adUnit = maxInterstitialModel.getAdUnitForName(adUnitName);
        if(adUnit == null) {
            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: " + adUnitName + ": ad unit is null");
            return false;
        }

        boolean adShown = false;
        if(isAdUnitAvailable(adUnit)){
            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: " + adUnitName + ": is ready and is shown");
            adShown = _maxMediationMultipleInterstitialsV3.showAdForAdUnit(adUnit);
            if (adShown) {
                Log.d("WordBliss", "mediation log: multiple interstitials V3: checkReloadTime: resetting reload time for " + adUnit.getName());
                adUnit.setCpm(0);
                adUnit.setLoaded(false);
                maxInterstitialModel.updateNameToAdUnitMap(adUnit.getName(), adUnit);
            }
        }else{
            Log.d("WordBliss", "mediation log: max: multiple interstitials V3: " + adUnitName + ": is not ready and not shown");
            _maxAds.sendAdTrackingWithAdUnitId(adUnit, "view_error", "",
                    "" + PSUtil.isOnline(), adUnit.getAdUnitId());
        }
        return adShown;
    }

    /**
     * The "MULTIPLE_INTERSTITIAL" value is a JSON object of name to id. The text "null", or an
     * invalid value, turns off caching for the user and skips the timeout scheduler.
     */
    public void updateAdUnit(JSONObject jsonObject) {
        Log.d("WordBliss", "mediation log: max: multiple interstitials V3: updateAdUnits " + jsonObject);
        if (!jsonObject.has("MULTIPLE_INTERSTITIAL")) {
            return;
        }
        try {
            String configValue = jsonObject.getString("MULTIPLE_INTERSTITIAL");
            if(configValue.equals("null") || !MediationUtil.isStringValid(configValue)){
                Log.d("WordBliss", "mediation log: max: multiple interstitials V3: " +
                        "null config received: " + configValue.equals("null") + " " + !MediationUtil.isStringValid(configValue));
                Mediation.getInstance().getMediationItHandler().setItCachingV3EnabledForUser(false);
                return;
            }else{
                JSONObject object = new JSONObject(configValue);
                // The session total is lowered to the number of config entries and never raised.
                if(totalAdUnitsAllowedInSession > object.length()){
                    totalAdUnitsAllowedInSession = object.length();
                }
                Log.d("WordBliss", "mediation log: max: multiple interstitials V3: " +
                        "updateAdUnits object: " + object);
                int numberOfAdUnits = 0;
                // interstitial_0, interstitial_1 and so on are visited up to the session total,
                // stopping at the first missing name. Because this is a do-while, interstitial_0
                // is checked even when the total is 0.
                do {
                    String adUnitName = "INTERSTITIAL".toLowerCase() + "_" + numberOfAdUnits;
                    AdUnitIt adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForName(adUnitName);
                    if(!object.has(adUnitName)) break;
                    String newAdUnitId = object.getString(adUnitName);
                    if(adUnit != null){
                        // An existing unit takes the new id. When the id changes, its ad object is
                        // replaced by one for the new id before a load is requested.
                        String oldAdUnitId = adUnit.getAdUnitId();
                        adUnit.setAdUnitId(newAdUnitId);
                        // If the unit had no ad object, none is created here, so the load below
                        // stops at its null-object check until the initializer creates one.
                        if(!newAdUnitId.equals(oldAdUnitId)){
                            Mediation.getInstance().getInterstitialAdModel().updateAdUnitIdToNameMap(newAdUnitId, adUnitName);
                            MaxInterstitialAd oldAdObj = _maxMediationMultipleInterstitialsV3.getAdObjForAdUnitId(oldAdUnitId);
                            if(oldAdObj != null){
                                adUnit.setCpm(0);
                                adUnit.setLoaded(false);
                                oldAdObj.destroy();
                                _maxMediationMultipleInterstitialsV3.updateAdUnitIdToAdObjMap(oldAdUnitId, null);
                                _maxMediationMultipleInterstitialsV3.updateAdUnitIdToAdObjMap(newAdUnitId, createInterstitialAdObj(Mediation.getInstance().getMActivity(), newAdUnitId));
                            }
                        }
                        Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnitName, adUnit);
                        load(adUnit.getAdUnitId(), false, "initial_request");
                    }else{
                        // Only the first interstitial gets an ad object now; the others are
                        // registered with a null object for scheduleInterstitialAdUnitInitializer.
                        // The selective-init check can leave a unit out completely.
                        boolean initializeAdObject = adUnitName.equals(Mediation.getInstance().getInterstitialAdModel().getFirstInterstitialName());
                        boolean proceed = _maxAds.checkAndVerifyAdUnitBasedOnSelectiveInit(newAdUnitId);
                        if(proceed) {
                            initialiseAdUnit(Mediation.getInstance().getMActivity(), adUnitName, newAdUnitId,
                                    initializeAdObject, true);
                            if(initializeAdObject){
                                String eventValue = totalAdUnitsAllowedInSession + "@" + getNumberOfAdUnitsInitialised();
                                String eventPayload1 = newAdUnitId + "@" + adUnitName;
                                String eventPayload2 = initRetryCount + "@" + 0 + "@" + DeviceInfo.getAvailableMemory(Mediation.getInstance().getMActivity());
                                _maxAds.sendAdTracking("multiple_interstitials", "ad_unit_init", eventValue, "success", eventPayload1, eventPayload2);
                            }
                        }
                    }
                    numberOfAdUnits++;
                } while(numberOfAdUnits < totalAdUnitsAllowedInSession);
                // The backfill id is read from the outer config, not from the
                // MULTIPLE_INTERSTITIAL object. It gets an ad object and a load but does not queue
                // the deferred initializer.
                if(jsonObject.has("RV_BACKFILL")) {
                    String newAdUnitId = jsonObject.getString("RV_BACKFILL");
                    initialiseAdUnit(Mediation.getInstance().getMActivity(), "RV_BACKFILL", newAdUnitId, true, false);
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        scheduleTimeoutReload();
    }


  /**
   * Only runs with bucket config; otherwise the thresholds set from "reloadThresholdData" stay as
   * they are.
   */
  public void updateReloadThreshold(){
        if(!floorFixSwitch) return;
        updateReloadItCpmThreshold();
        updateReloadRvCpmThreshold();
  }


  public void init(){

  }


}
