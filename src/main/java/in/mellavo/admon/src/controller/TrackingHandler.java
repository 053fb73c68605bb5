/*
 * Builds analytics events about ad loading, showing and latency, and about memory and device
 * state, then hands them to Track.trackCounter or Track.trackLatency. Each method fills a fixed
 * set of positional string fields: a key such as "ad_tracking_max", a placement label, an action,
 * a screen and several values. Sub-values are joined with "@" and list items with "#". Ad-unit
 * data comes either from the AdUnit passed in or from a lookup by name through the Mediation
 * singleton's DecisionMaker, and the current screen also comes from Mediation. Several methods
 * check a feature flag first and return without sending anything when it is off.
 */
package in.mellavo.admon.src.controller;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.model.DecisionMaker;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import java.util.Locale;

public class TrackingHandler
{
    /**
     * Shared instance, created lazily by getInstance; creation is not synchronized.
     */
    private static TrackingHandler trackingHandler;

    /**
     * Private so that callers obtain the object only through getInstance.
     */
    private TrackingHandler()
    {

    }

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static TrackingHandler getInstance()
    {
        if (trackingHandler == null)
        {
            trackingHandler = new TrackingHandler();
        }

        return trackingHandler;
    }


    /**
     * Reports the CPM of every default ad unit when an ad unit is viewed or cached. The
     * interstitial, rewarded and app-open default unit names are merged into one "@"-separated
     * list, and a parallel "@"-separated list of two-decimal CPMs is built in the same order. The
     * unit that triggered the event reports successfulCpm times 1000. Every other unit reports its
     * stored CPM, or 0.00 when no unit has that name.
     */
    public void fireViewCPMCachingTracking(AdUnit adUnit,String errorCode,double successfulCpm)
    {
        // ":" separators become "@" so that all three lists share one delimiter, and the trailing
        // "@" lets the next list start as a new item; for example "a:b" becomes "a@b@".
        String interstitialAdUnitNames = Mediation.getInstance().getInterstitialAdModel().getDefaultInterstitialAdUnitNames().replace(":","@");
        interstitialAdUnitNames += "@";
        String rvAdUnitNames = Mediation.getInstance().getMediationRvHandler().getDefaultRewardedAdUnitNames().replace(":","@");
        rvAdUnitNames += "@";

        // The app-open list is appended last, without a trailing separator.
        String appOpenAdUnitNames = Mediation.getInstance().getMediationAoHandler().getDefaultAppOpenAdUnitNames();

        String adUnitNames = interstitialAdUnitNames+rvAdUnitNames+appOpenAdUnitNames;

        String trackG = Mediation.getInstance().getScreen();
        // A non-empty errorCode is attached to the screen name, for example "home@204".
        if(!errorCode.isEmpty()) {
            trackG = trackG + "@" + errorCode;
        }
        // split drops trailing empty strings, so a final "@" adds no extra name.
        String[] adUnitNamesArr = adUnitNames.split("@");

        StringBuilder cpms = new StringBuilder();
        for(String adUnitName : adUnitNamesArr)
        {
            double th = 0;
            if(adUnit.getName().equals(adUnitName)){
                // The triggering unit's CPM is scaled: a successfulCpm of 0.0025 is reported as
                // 2.50, while other units use getCpm unscaled.
                th = successfulCpm*1000;
            }else {
                AdUnit adUnitTH = null;
                adUnitTH = Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitName(adUnitName);
                if (adUnitTH != null)
                    th = adUnitTH.getCpm();
            }
            // Locale.US keeps "." as the decimal separator whatever the device locale, for example
            // "1.20" rather than "1,20".
            cpms.append(String.format(Locale.US, "%.2f", th));
            cpms.append("@");
        }
        if(!cpms.toString().isEmpty()){
            cpms = new StringBuilder(cpms.substring(0, cpms.length() - 1));
        }
        String trackK = "ad_tracking_max";
        String trackP = adUnit.getTrackP();

        String trackA = "view_caching_cpm";
        // trackV ends up as adUnitId@networkPlacement@waterfallName@name. The waterfall field is
        // empty when the waterfall name is null.
        String trackV = adUnit.getAdUnitId()+"@"+ adUnit.getNetworkPlacement()+"@";
        trackV += adUnit.getWaterFallName()!=null?adUnit.getWaterFallName():"";
        trackV += "@" + adUnit.getName();

        // Sends the key, placement, action, screen (with any error), unit names, CPMs and unit
        // details, with two empty trailing fields.
        Track.trackCounter(trackK, trackP, trackA, trackG, adUnitNames, cpms.toString(), trackV, "", "");
    }


    /**
     * Mediation source 3 is reported under "ad_tracking_pb_old"; every other source is reported
     * under "ad_tracking_max".
     */
    public String getTrackK(AdUnit adUnit)
    {
        String trackK =  "ad_tracking_max";
        if(adUnit.getMediationSource() == 3){
            trackK =  "ad_tracking_pb_old";
        }
        return trackK;
    }

    /**
     * Replaces the unit's own trackP with a label for the format the ad is actually shown as. The
     * checks run in order and the first match wins, so a unit flagged both as shown-as-rewarded
     * and shown-as-app-open is reported as "w2e". When no flag is set, the unit's own trackP is
     * kept.
     */
    String getTrackP(AdUnit adUnit)
    {
        String trackP = adUnit.getTrackP();

        if(adUnit.isInterstitialShownAsRewardedVideo() || adUnit.isRvBackfillShownAsRewardedVideo())
        {
            trackP = "w2e";
        }
        else if (adUnit.isRewardedVideoShownAsInterstitial() || adUnit.isRvBackfillShownAsInterstitial())
        {
            trackP = "interstitial";
        }
        else if (adUnit.isInterstitialShownAsAppOpen() || adUnit.isRvBackfillShownAsAppOpen())
        {
            trackP = "app_open";
        }
        else if(adUnit.isRvShownAsMidPuzzleAd() || adUnit.isRvBackFillShownAsMidPuzzleAd() || adUnit.isInterstitialShownAsMidPuzzleAd())
        {
            trackP = "mid_interstitial";
        }
        else if(adUnit.isAppOpenShownAsScreenTransitionAd() || adUnit.isInterstitialShownAsScreenTransitionAd() || adUnit.isRvBackFillShownAsScreenTransitionAd())
        {
            trackP = "screen_transition";
        }

        return trackP;
    }

    /**
     * Reports at puzzle clear whether an ad is available. trackVideoType is used as the ad unit
     * name and trackScreen as the screen, and nothing is sent when no unit has that name.
     */
    public void sendAdAvailableTracking(String trackP, String trackVideoType, String trackScreen, boolean isStarted, String auFetchね)
    {

        String adUnitName = trackVideoType;
        String screenName = trackScreen;

        AdUnit adUnit = Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitName(adUnitName);
        if(adUnit == null)
        {
            return;
        }

        // Value field is cpm@timeToLoad@auFetchね, for example "1.50@800@2".
        String cpmTimeTakenAdFetchCount = String.format(Locale.US, "%.2f", adUnit.getCpm())+"@"+adUnit.getAdTimeToLoad()+"@"+auFetchね;
        String status = "not_available";
        // The 1 fills the same parameter that sendGameViewRequestTracking passes as csToNotShow.
        if(Mediation.getInstance().getDecisionMaker().isAnyAdUnitAvailable(trackVideoType, 1))
        {
            status = "available";
        }

        String fireBeedleTrackK = "ad_tracking_max";
        String fireBeedleTrackingA = "puzzle_clear";
        // Gives availability@isStarted@online, for example "available@true@false".
        String fireBeedleTrackingG = status+(isStarted?"@true":"@false")+"@"+PSUtil.isOnline();
        String fireBeedleTrackingV = adUnit.getAdUnitId();

        Track.trackCounter(fireBeedleTrackK, trackP, fireBeedleTrackingA, screenName, fireBeedleTrackingG, cpmTimeTakenAdFetchCount, fireBeedleTrackingV, "", "");
    }



    /**
     * Passes the seven fields through unchanged and pads the last two with empty strings.
     */
    public void sendAdTracking(String trackK, String trackP, String trackA, String trackG, String trackV,String trackL,String trackX)
    {
        Track.trackCounter(trackK, trackP, trackA, trackG, trackV,trackL,trackX,"", "");
    }



    /**
     * Sends under "ad_tracking_creative" with the unit's own trackP, not the override from
     * getTrackP. A null unit is logged and the event is dropped.
     */
    public void sendAdTrackingCreative(AdUnit adUnit, String trackA, String trackG, String trackV, String trackL, String trackX)
    {
        if(adUnit == null)
        {
            Log.i("WordBliss", "mediation log: max: BAD LOGIC - adUnit match failed in tracking");
            return;
        }

        String trackK = "ad_tracking_creative";
        Track.trackCounter(trackK, adUnit.getTrackP(), trackA, trackG, trackV,trackL,trackX,"", "");
    }


    /**
     * Minimal per-unit event carrying the screen, the online state, the unit's trackG and its id.
     * A null unit is ignored without logging.
     */
    public void sendAdTrackingWithAdUnitId(AdUnit adUnit, String trackA)
    {
        if(adUnit == null)
        {
            return;
        }

        String trackK = "ad_tracking_max";
        String trackP = adUnit.getTrackP();

        String trackG = Mediation.getInstance().getScreen();
        // Concatenating with "" turns the boolean into "true" or "false".
        String trackV = PSUtil.isOnline()+"";
        String trackL = adUnit.getTrackG();
        String trackX = adUnit.getAdUnitId();



        Track.trackCounter(trackK, trackP, trackA, trackG, trackV, trackL, trackX,"", "");
    }

    /**
     * Reports a game's request to show an ad. Availability is sent as "true" or "false". The ad
     * unit id goes in the last value field only when a unit is available; otherwise that field
     * stays empty. Nothing is sent when adUnitName matches no unit.
     */
    public void sendGameViewRequestTracking(String adUnitName, String trackP, String trackG, int csToNotShow)
    {
        AdUnit adUnit = Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitName(adUnitName);
        if(adUnit == null)
        {
            return;
        }
        String fireBeedleTrackK = "ad_tracking_max";
        boolean trackVideoType2 = Mediation.getInstance().getDecisionMaker().isAnyAdUnitAvailable(adUnitName, csToNotShow);
        String fireBeedleTrackingLAvailable = trackVideoType2?"true":"false";

        String fireBeedleTrackingA = "game_view_request";
        String fireBeedleTrackingX = "";
        if(trackVideoType2) {
            fireBeedleTrackingX = adUnit.getAdUnitId();
        }

        Track.trackCounter(fireBeedleTrackK, trackP, fireBeedleTrackingA, trackG, "", fireBeedleTrackingLAvailable, fireBeedleTrackingX, "", "");
    }

    /**
     * When latency tracking is on, sends two latency events for a loaded ad. The summary carries
     * adType@waterfall, test name, waterfall latency, winning network@placement and the winner's
     * latency, all latencies in seconds. The detail event lists the networks tried. Any exception
     * is passed to Analytics.logException instead of reaching the caller.
     */
    public void sendLatencyTracking(MaxAd maxAd){
        if(!AdsGameSpecific.getAdmonLatencyTrackingEnabled()){
            return;
        }
        try
        {
            StringBuilder networkLatencyInfoBuilder = new StringBuilder();

            // Stays -1 when there is no waterfall or no network reports AD_LOADED, and is then
            // sent as "-1.00000".
            long successFullNetworkLatency = -1;
            String waterfallName = "";
            String waterfallTestName = "";
            long waterfallLatency = -1;
            if(maxAd.getWaterfall()!=null)
            {
                // Each network becomes name@placement_id@seconds@loadStateOrdinal#, where 250 ms
                // is written as "0.25000". The loop stops at the first network that loaded, so
                // networks after the winner are not listed.
                for (MaxNetworkResponseInfo networkResponseInfo : maxAd.getWaterfall().getNetworkResponses())
                {
                    networkLatencyInfoBuilder.append(networkResponseInfo.getMediatedNetwork().getName());
                    networkLatencyInfoBuilder.append("@");
                    networkLatencyInfoBuilder.append(networkResponseInfo.getCredentials().getString("placement_id"));
                    networkLatencyInfoBuilder.append("@");
                    networkLatencyInfoBuilder.append(String.format(Locale.US, "%.5f", networkResponseInfo.getLatencyMillis() / 1000.0));
                    networkLatencyInfoBuilder.append("@");
                    // The ordinal of AdLoadState is sent rather than its name, so the reported
                    // number depends on the enum's declaration order.
                    networkLatencyInfoBuilder.append(networkResponseInfo.getAdLoadState().ordinal());
                    networkLatencyInfoBuilder.append("#");
                    if (networkResponseInfo.getAdLoadState() == MaxNetworkResponseInfo.AdLoadState.AD_LOADED) {
                        successFullNetworkLatency = networkResponseInfo.getLatencyMillis();
                        break;
                    }
                }

                // Without a waterfall these fields keep their defaults: empty names and a latency
                // of -1.
                waterfallName = maxAd.getWaterfall().getName();
                waterfallTestName = maxAd.getWaterfall().getTestName();
                waterfallLatency = maxAd.getWaterfall().getLatencyMillis();
            }



            String latencyTrackingK = "ad_tracking_max_l";
            String latencyTrackingH = MediationUtil.getAdTypeNameForAdUnitId(maxAd.getAdUnitId())+ "@" +waterfallName;

            String latencyTrackingJ = waterfallTestName;
            String latencyTrackingLatency = String.format(Locale.US, "%.5f", waterfallLatency / 1000.0);

            String latencyTrackingL = maxAd.getNetworkName() + "@" + maxAd.getNetworkPlacement();
            String latencyTrackingM = String.format(Locale.US, "%.5f", successFullNetworkLatency / 1000.0);
            String latencyTrackingX = maxAd.getAdUnitId();

            Track.trackLatency(latencyTrackingK, latencyTrackingH, latencyTrackingJ, latencyTrackingLatency, latencyTrackingL, latencyTrackingM, latencyTrackingX,"", "");

            // The detail event reuses the key and the adType@waterfall label, puts the per-network
            // list in the third field and leaves the latency fields empty.
            Track.trackLatency(latencyTrackingK, MediationUtil.getAdTypeNameForAdUnitId(maxAd.getAdUnitId())+ "@" +waterfallName, networkLatencyInfoBuilder.toString(), "", "", "", latencyTrackingX,"", "");

        }
        catch (Exception e)
        {
            Analytics.logException(e);
        }

    }

    /**
     * When memory tracking is enabled through gameSpecificAdmonCallback, sends at session start
     * the UTC timestamp offset, networkType@connectionSpeed and the airplane-mode state.
     */
    public void sendSessionStartMemoryTracking(){
        if(!Mediation.getInstance().gameSpecificAdmonCallback.getAdmonMemoryTrackingEnabled()){
            return;
        }

        String memoryTrackingK = "ad_tracking_max";
        String memoryTrackingP = "memory_tracking_session_start";
        String memoryTrackingVal1 = DeviceInfo.GetTimestampDifferenceFromUTC()+"";
        String networkConnectionType = DeviceInfo.getNetworkType(Mediation.getInstance().getMActivity());
        String memoryTrackingVal2 = networkConnectionType+"@"+DeviceInfo.getNetworkConnectionSpeed(Mediation.getInstance().getMActivity());
        String memoryTrackingVal3 = DeviceInfo.isAirplaneModeOn(Mediation.getInstance().getMActivity())?"airplane_mode_on":"airplane_mode_off";
        String memoryTrackingVal4 = "";
        String memoryTrackingVal5 = "";
        String memoryTrackingVal6 = "";
        Track.trackCounter(memoryTrackingK, memoryTrackingP, memoryTrackingVal1, memoryTrackingVal2, memoryTrackingVal3, memoryTrackingVal4, memoryTrackingVal5,memoryTrackingVal6, "");
    }

    /**
     * Sends the device volume percentage under the caller's placement and group. It is gated by
     * AdsGameSpecific's sound flag, not by the memory flag the neighbouring methods use.
     */
    public void trackDeviceVolumePercentage(String trackP, String trackG){
        if(!AdsGameSpecific.getAdmonSoundTrackingEnabled()){
            return;
        }

        String memoryTrackingK = "ad_tracking_max";
        String memoryTrackingP = trackP;
        String memoryTrackingVal1 = "sound_tracking";
        String memoryTrackingVal2 = trackG;
        String memoryTrackingVal3 = DeviceInfo.getDeviceVolumePercentage(Mediation.getInstance().getMActivity())+"";
        String memoryTrackingVal4 = "";
        String memoryTrackingVal5 = "";
        String memoryTrackingVal6 = "";
        Track.trackCounter(memoryTrackingK, memoryTrackingP, memoryTrackingVal1, memoryTrackingVal2, memoryTrackingVal3, memoryTrackingVal4, memoryTrackingVal5, memoryTrackingVal6,"");
    }

    /**
     * Sends a memory snapshot for an ad unit: availableMemory@appUsed@appRemaining,
     * initialized-unit counts for type arguments 2, 1 and 3, name@id@shownAsLabel, trackG, and
     * battery@charging@airplane. adUnit is dereferenced without a null check, so it must not be
     * null.
     */
    public void trackMemoryForUser(AdUnit adUnit, String trackG){
        if(!Mediation.getInstance().gameSpecificAdmonCallback.getAdmonMemoryTrackingEnabled()){
            return;
        }

        Mediation mediation = Mediation.getInstance();
        DecisionMaker decisionMaker = Mediation.getInstance().getDecisionMaker();
        String trackTypeOfAdUnit = "";
        // Same precedence as getTrackP, but the label is empty when nothing matches, and only
        // isInterstitialShownAsAppOpen maps to "app_open".
        if(adUnit.isInterstitialShownAsRewardedVideo() || adUnit.isRvBackfillShownAsRewardedVideo())
        {
            trackTypeOfAdUnit = "w2e";
        }
        else if (adUnit.isRewardedVideoShownAsInterstitial() || adUnit.isRvBackfillShownAsInterstitial())
        {
            trackTypeOfAdUnit = "interstitial";
        }
        else if (adUnit.isInterstitialShownAsAppOpen())
        {
            trackTypeOfAdUnit = "app_open";
        }
        else if(adUnit.isRvShownAsMidPuzzleAd() || adUnit.isRvBackFillShownAsMidPuzzleAd() || adUnit.isInterstitialShownAsMidPuzzleAd())
        {
            trackTypeOfAdUnit = "mid_interstitial";
        }
        else if(adUnit.isAppOpenShownAsScreenTransitionAd() || adUnit.isInterstitialShownAsScreenTransitionAd() || adUnit.isRvBackFillShownAsScreenTransitionAd())
        {
            trackTypeOfAdUnit = "screen_transition";
        }
        String memoryTrackingK = "ad_tracking_max";
        String memoryTrackingP = "memory_tracking";
        String memoryTrackingVal1 = DeviceInfo.getAvailableMemory(mediation.getMActivity())+"@"+DeviceInfo.getMemoryUsedByApplication()+"@"+DeviceInfo.getRemainingMemoryForApplication();
        String numberOfBannerAdsInitialised = decisionMaker.getNumberOfAdUnitsInitialized(2)+"";
        String numberOfFullscreenAdsInitialised = decisionMaker.getNumberOfAdUnitsInitialized(1)+"";
        String numberOfRVAdsInitialised = decisionMaker.getNumberOfAdUnitsInitialized(3)+"";
        String memoryTrackingVal2 = numberOfBannerAdsInitialised+"@"+numberOfFullscreenAdsInitialised+"@"+numberOfRVAdsInitialised;
        String memoryTrackingVal3 = adUnit.getName()+"@"+adUnit.getAdUnitId()+"@"+trackTypeOfAdUnit;
        String memoryTrackingVal4 = trackG;
        String memoryTrackingVal5 = DeviceInfo.isAirplaneModeOn(Mediation.getInstance().getMActivity())?"airplane_mode_on":"airplane_mode_off";
        // The airplane-mode state is not sent as its own field; it is folded in at the end of
        // val6, which fills the seventh argument.
        String memoryTrackingVal6 = DeviceInfo.getBatteryPercentage(mediation.getMActivity())+"@"+DeviceInfo.isBatteryGettingCharged(mediation.getMActivity())+"@"+memoryTrackingVal5;
        Track.trackCounter(memoryTrackingK, memoryTrackingP, memoryTrackingVal1, memoryTrackingVal2, memoryTrackingVal3, memoryTrackingVal4, memoryTrackingVal6, "", "");
    }


    public void sendAdTrackingWithAdUnitId(AdUnit adUnit, String trackA, String trackV, String adFetchNumber)
    {
        if(adUnit == null)
        {
            return;
        }


        String trackK = getTrackK(adUnit);
        String trackP = getTrackP(adUnit);

        if(trackA.equals("request"))
        {
            if(CustomAdapterController.getInstance().isAnyExternalFlowLogicRunningForUser() && CustomAdapterController.getInstance().getCustomAdapterUserData()!=null) {
                if (adFetchNumber.isEmpty()) {
                    adFetchNumber = CustomAdapterController.getInstance().getCustomAdapterUserData().getEncodedRequestIdForAdUnit(adUnit.getAdUnitId());
                } else {
                    adFetchNumber = CustomAdapterController.getInstance().getCustomAdapterUserData().getEncodedRequestIdForAdUnit(adUnit.getAdUnitId())+"@"+adFetchNumber;
                }
            }
        }



        String trackG = Mediation.getInstance().getScreen();
        String trackX = adUnit.getAdUnitId();
        Track.trackCounter(trackK, trackP, trackA, trackG, trackV,adFetchNumber,trackX,"", "");
    }


    /**
     * Variant for callers that supply trackL and trackX. While an external flow is running with
     * user data, empty "@" fields are added before the encoded request id: one for "load_fail" or
     * "view_fail", two for "view_request", none otherwise. For example, "x" with "view_request"
     * becomes "x@@@<id>".
     */
    public void sendAdTrackingWithAdUnitId(AdUnit adUnit, String trackA, String trackV, String trackL, String trackX)
    {
        if(adUnit == null)
        {
            return;
        }


        String trackK = getTrackK(adUnit);
        String trackP = getTrackP(adUnit);

        String trackG = Mediation.getInstance().getScreen();
        if(CustomAdapterController.getInstance().isAnyExternalFlowLogicRunningForUser() && CustomAdapterController.getInstance().getCustomAdapterUserData()!=null) {
            if (trackA.equals("load_fail") || trackA.equals("view_fail")) {
                trackX = trackX + "@";
            }
            if (trackA.equals("view_request")) {
                trackX = trackX + "@";
                trackX = trackX + "@";
            }
            trackX = trackX + "@" + CustomAdapterController.getInstance().getCustomAdapterUserData().getEncodedRequestIdForAdUnit(adUnit.getAdUnitId());
        }
        Track.trackCounter(trackK, trackP, trackA, trackG, trackV,trackL,trackX,"", "");
    }

    /**
     * Failure version of sendLatencyTracking. It sends nothing when the error has no waterfall.
     * Every network response is listed, with no early stop. The summary has an empty winner field
     * and a winner latency of "-1".
     */
    public void sendLatencyTracking(String ad_unit_id,MaxError error){
        if(!AdsGameSpecific.getAdmonLatencyTrackingEnabled()){
            return;
        }
        try
        {
            StringBuilder networkLatencyInfoBuilder = new StringBuilder();

            if(error.getWaterfall()==null)
                return;
            for (MaxNetworkResponseInfo networkResponseInfo : error.getWaterfall().getNetworkResponses())
            {
                networkLatencyInfoBuilder.append(networkResponseInfo.getMediatedNetwork().getName());
                networkLatencyInfoBuilder.append("@");
                networkLatencyInfoBuilder.append(networkResponseInfo.getCredentials().getString("placement_id"));
                networkLatencyInfoBuilder.append("@");
                networkLatencyInfoBuilder.append(String.format(Locale.US, "%.5f", networkResponseInfo.getLatencyMillis() / 1000.0));
                networkLatencyInfoBuilder.append("@");
                networkLatencyInfoBuilder.append(networkResponseInfo.getAdLoadState().ordinal());
                networkLatencyInfoBuilder.append("#");
            }


            String latencyTrackingK = "ad_tracking_max_l";
            String latencyTrackingH = MediationUtil.getAdTypeNameForAdUnitId(ad_unit_id)+ "@" +error.getWaterfall().getName();

            String latencyTrackingJ = error.getWaterfall().getTestName();
            String latencyTrackingLatency = String.format(Locale.US, "%.5f", error.getWaterfall().getLatencyMillis() / 1000.0);

            String latencyTrackingL = "";
            // Plain text "-1", unlike the formatted "-1.00000" that the success path sends.
            String latencyTrackingM = "-1";

            String latencyTrackingX = ad_unit_id;

            Track.trackLatency(latencyTrackingK, latencyTrackingH, latencyTrackingJ, latencyTrackingLatency, latencyTrackingL, latencyTrackingM, latencyTrackingX,"", "");

            Track.trackLatency(latencyTrackingK, MediationUtil.getAdTypeNameForAdUnitId(ad_unit_id)+ "@" +error.getWaterfall().getName(), networkLatencyInfoBuilder.toString(), "", "", "", latencyTrackingX,"", "");

        }
        catch (Exception e)
        {
            Analytics.logException(e);
        }
    }
}
