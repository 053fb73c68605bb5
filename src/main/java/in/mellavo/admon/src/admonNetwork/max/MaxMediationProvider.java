/*
 * Routes every AppLovin MAX SDK callback and every mediation request from the shared Mediation
 * layer to the matching per-format handler: banners, interstitials, rewarded videos and app open.
 * For banners and interstitials it re-checks each time whether multi-unit caching is on, and picks
 * the caching controller or the single-unit static object from that answer. init and the consent
 * calls start the SDK, and checkAndInitAdUnits starts the format handlers once dart units, SDK
 * init and consent all line up. showPlacement sets cross-format flags, such as an interstitial
 * played as rewarded, which later callbacks read to reroute events and pick tracking prefixes;
 * resetCachingParameters clears them after a display failure.
 */
package in.mellavo.admon.src.admonNetwork.max;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.admonNetwork.max.aps.MaxMediationAPS;
import in.mellavo.admon.src.admonNetwork.max.aps.MaxMediationAPSBanners;
import in.mellavo.admon.src.admonNetwork.max.aps.MaxMediationAPSRewardedVideos;
import in.mellavo.admon.src.admonNetwork.max.aps.MaxMediationAPSVideoInterstitials;
import in.mellavo.admon.src.admonNetwork.max.controller.CustomAdUnitInit;
import in.mellavo.admon.src.admonNetwork.max.mintegral.MaxMediationMintegral;
import in.mellavo.admon.src.admonNetwork.max.model.MaxMediationAppOpen;
import in.mellavo.admon.src.admonNetwork.max.model.MaxMediationBanners;
import in.mellavo.admon.src.admonNetwork.max.model.MaxMediationInterstitials;
import in.mellavo.admon.src.admonNetwork.max.model.MaxMediationRewardedVideos;
import in.mellavo.admon.src.admonNetwork.max.model.banners.MaxMediationMultipleBanners;
import in.mellavo.admon.src.admonNetwork.max.model.interstitials.MaxMediationInterstitialsController;
import in.mellavo.admon.src.audio.AudioAdController;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.AdUnit;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.model.MediationInstanceHandler;
import in.mellavo.admon.src.model.MediationInterface;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.PSXpromoAds;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements all five MAX listener interfaces, so this one object can take callbacks for every ad
 * format. Each callback first works out which format the ad unit id belongs to, then forwards the
 * event to that format's handler.
 */
public class MaxMediationProvider extends Mediation implements MediationInterface, MaxAdViewAdListener, MaxAdListener, MaxRewardedAdListener, MaxAdRevenueListener, MaxAdReviewListener
{
    /**
     * Shared instance that other classes reach through this static field; creating it runs the
     * constructor, which builds the banner and interstitial controllers and passes this provider
     * to them.
     */
    public static MaxMediationProvider maxMediationProvider = new MaxMediationProvider();

    /**
     * Set to true by both grantConsent and revokeConsent, so it records that a consent decision
     * was made, not which one; init and checkAndInitAdUnits gate on it.
     */
    private Boolean consentChecked = false;
    /**
     * Becomes true only inside the SDK initialization callback; init returns early once it is set,
     * and apsNetworkInit and checkAndInitAdUnits wait for it.
     */
    private Boolean maxInitComplete = false;
    /**
     * Starts as true and is replaced in init with the game-specific value through
     * setShouldAdjustTrackRevenue.
     */
    private Boolean shouldAdjustTrackRevenue = true;
    /**
     * Makes the body of checkAndInitAdUnits run once: it is set before any format handler is
     * started, so later calls from consent changes or the SDK callback do nothing.
     */
    private boolean adUnitsInitDone = false;
    /**
     * Static, so a new CustomAdUnitInit built by any constructor call replaces the one every
     * instance sees; it drives custom ad unit creation, de-init and tracking.
     */
    public static CustomAdUnitInit _customAdUnitInit;

    /**
     * APS helper objects; maxMediationAPS is started in apsNetworkInit and loads its eligible
     * variants during init.
     */
    public MaxMediationAPS maxMediationAPS = new MaxMediationAPS();
    public MaxMediationAPSBanners maxMediationAPSBanners = new MaxMediationAPSBanners();
    public MaxMediationAPSVideoInterstitials maxMediationAPSVideoInterstitials = new MaxMediationAPSVideoInterstitials();
    public MaxMediationAPSRewardedVideos maxMediationAPSRewardedVideos = new MaxMediationAPSRewardedVideos();

    private MaxMediationMultipleBanners _maxMediationMultipleBanners;
    private MaxMediationInterstitialsController _maxMediationInterstitialsController;

    /**
     * Variant numbers pushed from dart in updateSessionDataReceivedFromDart and read through the
     * static getters below; they stay 0 until that call arrives.
     */
    private static int bannerVariant;
    private static int interstitialVariant;
    private static int videoVariant;

    public MaxMediationProvider()
    {
        if(_maxMediationMultipleBanners == null)
            _maxMediationMultipleBanners = MaxMediationMultipleBanners.getMaxMediationMultipleBannersInstance(this);
        if(_maxMediationInterstitialsController == null)
            _maxMediationInterstitialsController = MaxMediationInterstitialsController.getMaxMediationInterstitialsControllerInstance(this);
        // Must run after both controllers exist, because CustomAdUnitInit keeps the banner and
        // interstitial controllers it is given here.
        _customAdUnitInit = new CustomAdUnitInit(mediation, this, _maxMediationMultipleBanners, _maxMediationInterstitialsController);
    }

    /**
     * Keeps any user identifier the SDK already has; only when it is null or empty is the
     * identifier from getUid pushed through setMediationUid. initMax calls this before the SDK is
     * initialized.
     */
    private void checkAndSetUid()
    {
        String mediationUid = AppLovinSdk.getInstance(mediation.getMActivity()).getUserIdentifier();

        if(mediationUid == null || mediationUid.equals(""))
            setMediationUid(getUid());
    }

    /**
     * Sends one tracking row that compares the CPM of the impression just paid with the current
     * CPM of each of the four cacheable placements; onAdRevenuePaid calls it only for placements
     * that are neither banner nor app open.
     */
    private void fireViewCPMCachingTracking(MaxAd ad, String adTypeTag, String netPlacement)
    {
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());
        if(adUnit == null)
            return;

        // getRevenue is revenue for a single impression, so it is multiplied by 1000 below to give
        // CPM; for example 0.0025 becomes 2.50.
        double cpm = ad.getRevenue();
        String screen = mediation.getScreen();
        double itLoadCpm = 0;
        double rv1LoadCpm = 0;
        double rv2LoadCpm = 0;
        double rvbfLoadCpm = 0;
        // Screen is tagged with how the ad was really shown; a screen "S" with tag "inter" becomes
        // "S@inter".
        if(!adTypeTag.isEmpty())
            screen += "@" + adTypeTag;

        // The placement just shown uses its live revenue, and every other placement uses the CPM
        // stored on its AdUnit; a placement with no AdUnit stays 0.
        if(netPlacement.equals("INTERSTITIAL"))
            itLoadCpm = cpm * 1000;
        else if(mediation.getAdUnitForPlacementName("INTERSTITIAL") != null)
            itLoadCpm = mediation.getAdUnitForPlacementName("INTERSTITIAL").getCpm() * 1000;

        if(netPlacement.equals("VIDEO_1"))
            rv1LoadCpm = cpm * 1000;
        else if(mediation.getAdUnitForPlacementName("VIDEO_1") != null)
            rv1LoadCpm = mediation.getAdUnitForPlacementName("VIDEO_1").getCpm() * 1000;

        if(netPlacement.equals("VIDEO_2"))
            rv2LoadCpm = cpm * 1000;
        else if(mediation.getAdUnitForPlacementName("VIDEO_2") != null)
            rv2LoadCpm = mediation.getAdUnitForPlacementName("VIDEO_2").getCpm() * 1000;

        if(netPlacement.equals("RV_BACKFILL"))
            rvbfLoadCpm = cpm * 1000;
        else if(mediation.getAdUnitForPlacementName("RV_BACKFILL") != null)
            rvbfLoadCpm = mediation.getAdUnitForPlacementName("RV_BACKFILL").getCpm() * 1000;

        String loadInfo = String.format(Locale.US, "%.2f", itLoadCpm) + "@" +
                String.format(Locale.US, "%.2f", rv1LoadCpm) + "@" +
                String.format(Locale.US, "%.2f", rv2LoadCpm) + "@" +
                String.format(Locale.US, "%.2f", rvbfLoadCpm);

        // Joins the ad unit id, network placement, waterfall name and MAX placement with "@" to
        // identify what was shown.
        String placementInfo = ad.getAdUnitId() + "@" + ad.getNetworkPlacement() + "@" + ad.getWaterfall().getName() + "@" + ad.getPlacement();
        Track.trackCounter("ad_tracking_max", adUnit.getTrackP(), "view_caching_cpm", screen, "INTERSTITIAL@VIDEO_1@VIDEO_2@RV_BACKFILL", loadInfo, placementInfo, "", "");
    }

    /**
     * Adds "maxRvCpm" and/or "maxItCpm" to the impressionInfo object it is given and returns that
     * same object; if the ad unit id is unknown, nothing is added. Stored CPMs are per impression
     * and are multiplied by 1000 only when written.
     */
    private JSONObject getCpmComparisonDataForDart(JSONObject impressionInfo, String adUnitId, String placementType) {
        try {
            AdUnit adUnit = this.getAdUnitForAdUnitId(adUnitId);
            if (adUnit == null) return impressionInfo;
            double cpmIT = 0.0;
            double cpmRV1 = 0.0;
            double cpmRV2 = 0.0;
            double cpmRVBF = 0.0;
            if (mediation.getAdUnitForPlacementName("INTERSTITIAL") != null) {
                cpmIT = mediation.getAdUnitForPlacementName("INTERSTITIAL").getCpm();
            }
            if (mediation.getAdUnitForPlacementName("VIDEO_1") != null) {
                cpmRV1 = mediation.getAdUnitForPlacementName("VIDEO_1").getCpm();
            }
            if (mediation.getAdUnitForPlacementName("VIDEO_2") != null) {
                cpmRV2 = mediation.getAdUnitForPlacementName("VIDEO_2").getCpm();
            }
            if (mediation.getAdUnitForPlacementName("RV_BACKFILL") != null) {
                cpmRVBF = mediation.getAdUnitForPlacementName("RV_BACKFILL").getCpm();
            }
            // Rewarded-style impressions, meaning an interstitial played as rewarded or any
            // rewarded or backfill placement, get the best of the interstitial, VIDEO_2 and
            // RV_BACKFILL stored CPMs. With 0.002, 0.003 and 0.001, maxRvCpm is 3.0.
            if (isInterstitialShownAsRewardedVideo(adUnit) || placementType.equals("VIDEO_1") || placementType.equals("VIDEO_2") || placementType.equals("RV_BACKFILL")) {
                double rvCpm = Math.max(cpmIT, Math.max(cpmRV2, cpmRVBF));
                impressionInfo.put("maxRvCpm", rvCpm * 1000);
            }
            // Interstitial-style impressions get maxItCpm only when multi-interstitial caching is
            // on. It starts from the controller's highest loaded CPM and is raised by backfill or
            // by the scaled rewarded CPMs when the matching switches are on.
            if (((placementType.equals("VIDEO_1") || placementType.equals("VIDEO_2")) && MaxMediationRewardedVideos.maxRVObj.getIsRvShownAsIT()) || isRVBackFillShownAsInterstitial(adUnit) || placementType.equals("INTERSTITIAL")) {
                if (_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn()) {
                    double itCpm = _maxMediationInterstitialsController.getMaxLoadedCpmForInterstitial();
                    if (_maxMediationInterstitialsController.getRvbSwitch()) {
                        itCpm = Math.max(itCpm, cpmRVBF);
                    }
                    if (_maxMediationInterstitialsController.getRvSwitch()) {
                        // Rewarded CPMs are scaled by the multiplier before they are compared.
                        // With a loaded 0.002, RV1 at 0.003 and a multiplier of 0.5, the scaled
                        // 0.0015 loses and maxItCpm is 2.0.
                        itCpm = Math.max(itCpm, Math.max(cpmRV1 * mediation.getRvMultiplierValue(), cpmRV2 * mediation.getRvMultiplierValue()));
                    }
                    impressionInfo.put("maxItCpm", itCpm * 1000);
                }
            }
        } catch (JSONException e) {
            Analytics.logException(e);
            e.printStackTrace();
        }
        return impressionInfo;
    }

    /**
     * Returns the banner variant last received from dart, or 0 if none has arrived yet.
     */
    public static int getMaxBannerVariant()
    {
        return bannerVariant;
    }

    public static int getMaxInterstitialVariant()
    {
        return interstitialVariant;
    }

    public static int getMaxVideoVariant()
    {
        return videoVariant;
    }

    // mediation ad types: 1 interstitial, 2 banner, 3 rewarded video, 4 app open
    private int getMediationAdTypeForAdUnitId(String adUnitId)
    {
        // Rewarded is checked first, so an id known to the rewarded handler is always classed as
        // 3. The interstitial check asks the controller or the single object, depending on caching
        // mode, and app open comes after it.
        int mediationAdType = -1;
        if(MaxMediationRewardedVideos.maxRVObj.isRewardedVideoAdUnit(adUnitId))
            mediationAdType = 3;
        else if (_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn()) {
            if (_maxMediationInterstitialsController.isInterstitialAdUnit(adUnitId))
                mediationAdType = 1;
            else if(MaxMediationAppOpen.maxAppOpenObj.isAppOpenAdUnit(adUnitId))
                mediationAdType = 4;
        } else {
            if (MaxMediationInterstitials.maxITObj.isInterstitialAdUnit(adUnitId))
                mediationAdType = 1;
            else if(MaxMediationAppOpen.maxAppOpenObj.isAppOpenAdUnit(adUnitId))
                mediationAdType = 4;
        }

        // any unmatched ad unit is treated as a banner
        if(mediationAdType == -1)
            mediationAdType = 2;

        return mediationAdType;
    }

    /**
     * Turns the numeric type into the label used by latency tracking. The method above always
     * returns 1 to 4, so each case here is reachable and the empty default is never returned.
     */
    private String getMediationAdTypeFormatForAdUnitId(String adUnitId)
    {
        int adType = getMediationAdTypeForAdUnitId(adUnitId);
        String mediationAdType = "";
        switch(adType) {
            case 2:
                mediationAdType = "BANNER";
                break;
            case 1:
                mediationAdType = "INTERSTITIAL";
                break;
            case 3:
                mediationAdType = "REWARDED";
                break;
            case 4:
                mediationAdType = "APP_OPEN";
                break;
        }

        return mediationAdType;
    }

    private int getNumBNAdUnitsActive()
    {
        // Counts active banner units from whichever banner handler is in use; feeds the genus
        // field of custom ad unit init tracking.
        if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
            return _maxMediationMultipleBanners.getAdUnitsActive();
        else
            return MaxMediationBanners.maxBNObj.getAdUnitsActive();
    }

    private int getNumITAdUnitsActive()
    {
        return MaxMediationInterstitials.maxITObj.getAdUnitsActive();
    }

    private int getNumRVAdUnitsActive()
    {
        // The RV_BACKFILL interstitial unit counts as one more rewarded slot. Two active rewarded
        // units with backfill active give 3.
        int adUnitsActive = MaxMediationRewardedVideos.maxRVObj.getAdUnitsActive();

        if(MaxMediationInterstitials.maxITObj.isRVBackfillActive())
            adUnitsActive = adUnitsActive + 1;

        return adUnitsActive;
    }

    private int getTotalNumOfBNAdUnit()
    {
        // In multi-banner mode this is the number of units allowed in the session; in single mode
        // it falls back to the active count.
        if (_maxMediationMultipleBanners.isMultipleBannerCachingOn())
            return _maxMediationMultipleBanners.getTotalAdUnitsAllowedInSession();
        else
            return MaxMediationBanners.maxBNObj.getAdUnitsActive();
    }

    private int getTotalNumOfITAdUnit()
    {
        return MaxMediationInterstitials.maxITObj.getAdUnitsActive();
    }

    private int getTotalNumOfRVAdUnit()
    {
        // Adds one for the backfill unit, the same way getNumRVAdUnitsActive does.
        if (MaxMediationInterstitials.maxITObj.isRVBackfillActive())
            return MaxMediationRewardedVideos.maxRVObj.getTotalAdUnitsAllowed() + 1;
        else
            return MaxMediationRewardedVideos.maxRVObj.getTotalAdUnitsAllowed();
    }

    /**
     * Builds the game's ad unit maps and sets the user id before SDK init starts, so the id is
     * already in place when the SDK comes up. Verbose logging is turned on only in test mode.
     */
    private void initMax()
    {
        AdsGameSpecific.initAdUnitMaps();

        checkAndSetUid();
        AppLovinSdk.getInstance(mediation.getMActivity()).setMediationProvider("max");
        if(AdsGameSpecific.shouldEnableTestMode()) {
            AppLovinSdk.getInstance(mediation.getMActivity()).getSettings().setVerboseLogging(true);
        }

        // Initialization is asynchronous. This callback marks the SDK ready and starts ad units
        // only if the privacy policy status or a recorded consent allows it; otherwise a later
        // grantConsent or revokeConsent calls checkAndInitAdUnits.
        AppLovinSdk.initializeSdk(mediation.getMActivity(), new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                Log.i("WordBliss", "mediation log: max: Ad SDK initialization finished");
                Track.trackCounter("ad_tracking_max", "", "init_callback", "", "success", "", "", "", "");
                maxInitComplete = true;

                // Exceptions from starting ad units are logged here and go no further than this
                // callback.
                try
                {
                    if(AdsGameSpecific.getGamePrivacyPolicyStatus() || consentChecked) {
                        checkAndInitAdUnits();
                    }
                }
                catch (Exception e)
                {
                    Analytics.logException(e);
                }
            }
        });
    }

    /**
     * True when the ad's MAX placement maps to an AdUnit whose ps ad type is 3, the rewarded type;
     * false when the placement has no AdUnit.
     */
    private boolean isPlacementPlayedAsPSRewarded(MaxAd ad)
    {
        AdUnit adUnit = getAdUnitForPlacementName(ad.getPlacement());
        if(adUnit != null)
            return (adUnit.getPsAdType() == 3);

        return false;
    }

    /**
     * Only the ceiling is forwarded, to whichever banner handler is active; cpmFloor is not passed
     * on from here.
     */
    private void newCPMCeilAfterBannerImpressionReceived(String cpmCeil, String cpmFloor) {
        if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
            _maxMediationMultipleBanners.newCPMCeilAfterBannerImpressionReceived(cpmCeil);
        else
            MaxMediationBanners.maxBNObj.newCPMCeilAfterBannerImpressionReceived(cpmCeil);
    }

    /**
     * Static helper that logs a row under the "ps_custom_adapter" event, with the network name in
     * the slot after trackV.
     */
    public static void sendCustomAdapterAdTracking(String trackP, String trackS, String trackA, String trackSub, String trackV, String net)
    {
        Track.trackCounter("ps_custom_adapter", trackP, trackS, trackA, trackSub, trackV, net, "", "");
    }

    /**
     * The multi-banner controller gets both ceiling and floor, while the single banner object gets
     * only the ceiling for the named ad unit.
     */
    private void setBannerPriceCeilingCPM(String adUnit, String cpmCeil, String cpmFloor)
    {
        if (_maxMediationMultipleBanners.isMultipleBannerCachingOn())
            _maxMediationMultipleBanners.handlePriceCeilingUpdates(cpmCeil, cpmFloor);
        else
            MaxMediationBanners.maxBNObj.setPriceCeilingCPM(adUnit, cpmCeil);
    }

    /**
     * Ignored once dart units are computed, so caching data is accepted only before the ad unit
     * set is fixed.
     */
    private void setCachingMultipleInterstitialsData(MethodCall call) {
        if(mediation.isDartUnitsComputed()) {
            return;
        }
        _maxMediationInterstitialsController.setCachingMultipleInterstitialsData(call);
    }

    private void setCachingMultipleInterstitialsDynamicBid(MethodCall call) {

        _maxMediationInterstitialsController.setCachingMultipleInterstitialsDynamicBid(call);

    }

    private void setInterstitialPriceCeilingCPM(MethodCall call) {
        MaxMediationInterstitials.maxITObj.setInterstitialPriceCeilingCPM(call);
    }

    /**
     * Same rule as for interstitials: banner caching data is dropped once dart units are computed.
     */
    private void setMultipleBannersCachingData(MethodCall call) {
        if(mediation.isDartUnitsComputed()) {
            return;
        }
        _maxMediationMultipleBanners.setMultipleBannersCachingData(call);
    }

    private void setRewardedVideoPriceFloorCPM(MethodCall call)
    {
        MaxMediationRewardedVideos.maxRVObj.setRewardedVideoPriceFloorCPM(call);
    }

    @Override
    public void addBannerToFlutterView(Activity activity) {
        // Sends the banner view to whichever banner handler is active.
        if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
            _maxMediationMultipleBanners.addBannerToFlutterView(activity);
        else
            MaxMediationBanners.maxBNObj.addBannerToFlutterView(activity);
    }


    @Override
    public String appendItCachingPlacements(String placements)
    {
        // In multi-interstitial mode the generic "INTERSTITIAL" token is replaced by every
        // initialized interstitial placement. "INTERSTITIAL:VIDEO_1", with names "A:B" and the
        // backfill switch on, becomes "A:B:VIDEO_1:RV_BACKFILL" before filtering.
        if (_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
        {
            placements = placements.replace("INTERSTITIAL", _maxMediationInterstitialsController.getInitializedPlacementNames(":"));
            if (_maxMediationInterstitialsController.getRvbSwitch())
                placements += ":RV_BACKFILL";
            if (_maxMediationInterstitialsController.getRvSwitch())
                placements += ":VIDEO_1:VIDEO_2";
        }
        else if(mediation.isItCachingEnabledForUser())
        {
            if(mediation.getRvAsItEnabled())
                placements += ":VIDEO_1:VIDEO_2";

            if(mediation.getRvbAsItEnabled())
                placements += ":RV_BACKFILL";
        }
        // The result goes through the registered provider's filter, which may drop names that have
        // no AdUnit when custom ad units are on.
        return MediationInstanceHandler.mediationProvider.filterInvalidPlacementNames(placements);
    }

    @Override
    public String appendRvCachingPlacements(String placements) {
        // With rewarded caching on, the first interstitial placement is appended so an
        // interstitial can stand in for a rewarded video.
        if(mediation.isRvCachingEnabledForUser()) {
            if (_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                placements += ":" + _maxMediationInterstitialsController.getFirstInterstitialName();
            else
                placements += ":INTERSTITIAL";
        }

        placements = MediationInstanceHandler.mediationProvider.filterInvalidPlacementNames(placements);
        // When caching is off and filtering left nothing, the interstitial placement alone is
        // tried instead, so a rewarded request whose placements were all removed can still fall
        // back to an interstitial.
        if(!mediation.isRvCachingEnabledForUser() && placements.length() == 0) {
            String filteredPlacements = _maxMediationInterstitialsController.isCachingMultipleInterstitialsOn() ?
                    _maxMediationInterstitialsController.getFirstInterstitialName() : "INTERSTITIAL";
            placements = MediationInstanceHandler.mediationProvider.filterInvalidPlacementNames(filteredPlacements);
        }

        return placements;
    }

    /**
     * Starts APS only when session data has arrived, dart units are computed and the SDK is
     * initialized. It is called from both checkAndInitAdUnits and
     * updateSessionDataReceivedFromDart, so whichever of those runs last with all three conditions
     * true starts it.
     */
    public void apsNetworkInit()
    {
        if(mediation.getIsSessionDataReceived()) {
            if (mediation.isDartUnitsComputed() && maxInitComplete) {
                maxMediationAPS.init(mediation.getMActivity());
            }
        }
    }

    @Override
    public void checkAndInitAdUnits()
    {
        Log.d("WordBliss", "mediation log: max: checkAndInitAdUnits " + mediation.isDartUnitsComputed() + " " + maxInitComplete + " " + consentChecked);
        // All four conditions must hold: dart units computed, SDK initialized, consent recorded or
        // privacy status granted, and no earlier run. Each is set by a different path, which is
        // why several callers retry this method.
        if(mediation.isDartUnitsComputed() && maxInitComplete && (consentChecked || AdsGameSpecific.getGamePrivacyPolicyStatus()) && !adUnitsInitDone)
        {
            adUnitsInitDone = true;
            apsNetworkInit();

            // Format handlers start on the UI thread in the order banners, interstitials,
            // rewarded. Each banner and interstitial step picks the caching controller or the
            // single object.
            mediation.getMActivity().runOnUiThread(() -> {
                if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
                    _maxMediationMultipleBanners.init();
                else
                    MaxMediationBanners.maxBNObj.init();

                if(_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                    _maxMediationInterstitialsController.init();
                else
                    MaxMediationInterstitials.maxITObj.init();

                MaxMediationRewardedVideos.maxRVObj.init();
            });

            // App open setup and the game's init callback run on the calling thread, so they may
            // run before the UI-thread block above has run.
            checkAndInitAppOpenAds();

            AdsGameSpecific.handleMediationInitCallback();
        }
    }

    @Override
    public void checkAndInitAppOpenAds()
    {
        MaxMediationAppOpen.maxAppOpenObj.checkAndInitAppOpenAdUnit();
    }

    public void checkAndLoad(AdUnit adUnit)
    {
        // Reloads by the AdUnit's own mediation type; called after a display failure. Banners are
        // left alone here.
        int psAdType = adUnit.getMediationAdType();
        switch (psAdType) {
            case 2: // banner
                break;

            case 1: // interstitial
                if (_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                    _maxMediationInterstitialsController.load(adUnit.getAdUnitId(), false);
                else
                    MaxMediationInterstitials.maxITObj.checkAndLoad(adUnit);
                break;

            case 3: // rewarded video
                MaxMediationRewardedVideos.maxRVObj.checkAndLoad(adUnit);
                break;

            case 4: // app open
                MaxMediationAppOpen.maxAppOpenObj.checkAndLoad(adUnit);
                break;
        }
    }

    @Override
    public boolean checkIfConsentChecked() {
        return consentChecked;
    }

    @Override
    public String filterInvalidPlacementNames(String validPlacements)
    {
        // With custom ad units off, placements pass through unchanged. Otherwise only names with
        // an AdUnit in getAdUnitsByName are kept, in their original order: "VIDEO_1:X:VIDEO_2",
        // with X unknown, becomes "VIDEO_1:VIDEO_2".
        if(!_customAdUnitInit.getCustomAdUnitEnabledForUser())
            return validPlacements;

        HashMap<String, AdUnit> adUnitsMap = getAdUnitsByName();
        String[] placements = validPlacements.split(":");

        ArrayList placementNameList = new ArrayList<String>();

        for (String placementName : placements)
        {
            if (adUnitsMap.containsKey(placementName))
                placementNameList.add(placementName);
        }
        return String.join(":", placementNameList);
    }

    @Override
    public AdUnit getAdUnitForAdUnitId(String adUnitId)
    {
        // Searches rewarded, then interstitial in the active mode, then app open, then banner in
        // the active mode, and returns the first AdUnit that owns the id, or null.
        AdUnit adUnitForAdUnitId = MaxMediationRewardedVideos.maxRVObj.getAdUnitForAdUnitId(adUnitId);
        if(adUnitForAdUnitId == null)
        {
            if(_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                adUnitForAdUnitId = _maxMediationInterstitialsController.getAdUnitForAdUnitId(adUnitId);
            else
                adUnitForAdUnitId = MaxMediationInterstitials.maxITObj.getAdUnitForAdUnitId(adUnitId);

            if(adUnitForAdUnitId == null)
            {
                adUnitForAdUnitId = MaxMediationAppOpen.maxAppOpenObj.getAdUnitForAdUnitId(adUnitId);
                if(adUnitForAdUnitId == null) {
                    if (_maxMediationMultipleBanners.isMultipleBannerCachingOn()) {
                        adUnitForAdUnitId = _maxMediationMultipleBanners.getMaxMediationBannerAdUnitControllerInstance().getAdUnitForAdUnitId(adUnitId);
                    } else
                        adUnitForAdUnitId = MaxMediationBanners.maxBNObj.getAdUnitForAdUnitId(adUnitId);
                }
            }
        }

        return adUnitForAdUnitId;
    }

    @Override
    public AdUnit getAdUnitForPlacementName(String placementName)
    {
        // Builds a fresh merged map on each call. Later putAll calls overwrite earlier keys, so a
        // name present in several handlers resolves to the banner entry first, then interstitial,
        // then app open, then rewarded.
        HashMap<String, AdUnit> adUnitsMap = new HashMap<String, AdUnit>();

        adUnitsMap.putAll(MaxMediationRewardedVideos.maxRVObj.getAdUnitsMap());
        adUnitsMap.putAll(MaxMediationAppOpen.maxAppOpenObj.getAdUnitsMap());

        if (_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn()) {
            // In multi-interstitial mode the generic name "INTERSTITIAL" resolves to the
            // controller's first interstitial placement.
            if (placementName.equals("INTERSTITIAL"))
                placementName = _maxMediationInterstitialsController.getFirstInterstitialName();

            adUnitsMap.putAll(_maxMediationInterstitialsController.getAdUnitsMap());
        }
        else
            adUnitsMap.putAll(MaxMediationInterstitials.maxITObj.getAdUnitsMap());

        if (_maxMediationMultipleBanners.isMultipleBannerCachingOn()) {
            // In multi-banner mode the generic name "BANNER" resolves to "banner_0".
            if (placementName.equals("BANNER"))
                placementName = "BANNER".toLowerCase() + "_0";

            adUnitsMap.putAll(_maxMediationMultipleBanners.getAdUnitsMap());
        }
        else
            adUnitsMap.putAll(MaxMediationBanners.maxBNObj.getAdUnitsMap());

        return adUnitsMap.get(placementName);
    }

    public HashMap<String, AdUnit> getAdUnitsByName()
    {
        // Same merge as getAdUnitForPlacementName but without aliasing. The map is new, while the
        // AdUnit objects in it are the handlers' own, so updateAdUnits can change ids through it.
        HashMap<String, AdUnit> adUnitsMap = new HashMap<String, AdUnit>();

        adUnitsMap.putAll(MaxMediationRewardedVideos.maxRVObj.getAdUnitsMap());
        adUnitsMap.putAll(MaxMediationAppOpen.maxAppOpenObj.getAdUnitsMap());

        if(_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
            adUnitsMap.putAll(_maxMediationInterstitialsController.getAdUnitsMap());
        else
            adUnitsMap.putAll(MaxMediationInterstitials.maxITObj.getAdUnitsMap());

        if (_maxMediationMultipleBanners.isMultipleBannerCachingOn())
            adUnitsMap.putAll(_maxMediationMultipleBanners.getAdUnitsMap());
        else
            adUnitsMap.putAll(MaxMediationBanners.maxBNObj.getAdUnitsMap());

        return adUnitsMap;
    }

    public boolean getBids(String placementName) {
        AdUnit adUnit = getAdUnitForPlacementName(placementName);
        boolean isSuccess = false;
        // Interstitial-family names include the generic name, names starting with "interstitial"
        // and RV_BACKFILL. App open goes to its own handler and every other name is treated as
        // rewarded, using the AdUnit's ps ad type.
        if(placementName.equals("INTERSTITIAL") || placementName.startsWith("INTERSTITIAL".toLowerCase()) || placementName.equals("RV_BACKFILL")) {
            if(_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                isSuccess = _maxMediationInterstitialsController.load(adUnit.getAdUnitId(), false);
            else
                isSuccess = MaxMediationInterstitials.maxITObj.getBids(adUnit.getPsAdType());
        } else if(placementName.equals("APP_OPEN")) {
            isSuccess = MaxMediationAppOpen.maxAppOpenObj.getBids(adUnit.getPsAdType());
        } else {
            isSuccess = MaxMediationRewardedVideos.maxRVObj.getBids(adUnit.getPsAdType());
        }
        return isSuccess;
    }

    @Override
    public String getFirstInterstitialPlacementName() {
        // Returns the controller's first placement in multi-interstitial mode, otherwise the
        // generic name; showPlacement compares against this to detect an interstitial shown for a
        // rewarded request.
        if(_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn()) {
            return (_maxMediationInterstitialsController.getFirstInterstitialName());
        }
        else
            return ("INTERSTITIAL");
    }

    @Override
    public JSONObject getSessionData(JSONObject data)
    {
        try
        {
            // Each feature adds a nested object that is turned into a string before it is stored,
            // so dart receives every entry as a JSON string, not as a nested object.
            JSONObject maxVariantInfo = new JSONObject();
            maxVariantInfo.put("initMaxVariantExp", AdsGameSpecific.getIsMaxSingleAdTypeExperimentEnabled());
            maxVariantInfo.put("maxVariantRuntimes", AdsGameSpecific.loadMaxSingleAdTypeRuntime());
            data.put("maxVariantInfo", maxVariantInfo.toString());

            JSONObject dtInfo = new JSONObject();
            dtInfo.put("initDT", AdsGameSpecific.getIsDTBuildFeatureEnabled());
            dtInfo.put("dtRuntimes", AdsGameSpecific.loadAdmonMaxDTBuildRuntime());
            data.put("dtInfo", dtInfo.toString());

            JSONObject ecInfo = new JSONObject();
            ecInfo.put("initEC", AdsGameSpecific.getIsEarlyCohortFeatureEnabled());
            ecInfo.put("ecRuntimes", AdsGameSpecific.loadAdmonMaxECRuntime());
            data.put("ecInfo", ecInfo.toString());

            JSONObject pcbInfo = new JSONObject();
            pcbInfo.put("initPCB", AdsGameSpecific.getIsPriceCeilingBannerFeatureEnabled());
            pcbInfo.put("pcbRuntimes", AdsGameSpecific.loadAdmonMaxPCBRuntime());
            data.put("pcbInfo", pcbInfo.toString());

            JSONObject pcfitInfo = new JSONObject();
            pcfitInfo.put("initPCFIT", AdsGameSpecific.getIsPriceCeilingInterstitialFeatureEnabled());
            pcfitInfo.put("pcfitRuntimes", AdsGameSpecific.loadAdmonMaxPCFITRuntime());
            data.put("pcfitInfo", pcfitInfo.toString());

            JSONObject pcfrvInfo = new JSONObject();
            pcfrvInfo.put("initPFRV", AdsGameSpecific.getIsPriceFloorRewardedVideoFeatureEnabled());
            pcfrvInfo.put("pfrvRuntimes", AdsGameSpecific.loadAdmonMaxPFRVRuntime());
            data.put("pfrvInfo", pcfrvInfo.toString());

            JSONObject historicalClientDataInfo = new JSONObject();
            historicalClientDataInfo.put("initHistoric", AdsGameSpecific.getIsHistoricalClientDataFeatureEnabled());
            data.put("historicClientInfo", historicalClientDataInfo.toString());

            JSONObject itImpsDauInfo = new JSONObject();
            itImpsDauInfo.put("initITIDI", AdsGameSpecific.getIsItImpsDauImprovementFeatureEnabled());
            itImpsDauInfo.put("itidiRuntimes", AdsGameSpecific.loadAdmonItImpsDauImprovementRuntime());
            data.put("itidiInfo", itImpsDauInfo.toString());

            JSONObject itCachingInfo = new JSONObject();
            itCachingInfo.put("itCachingInit", AdsGameSpecific.getIsItCachingEnabled());
            itCachingInfo.put("itCachingRuntime", AdsGameSpecific.loadItCachingRuntime());
            data.put("itCachingInfo", itCachingInfo.toString());

            JSONObject rvCachingInfo = new JSONObject();
            rvCachingInfo.put("rvCachingInit", AdsGameSpecific.getIsRvCachingEnabled());
            rvCachingInfo.put("rvCachingRuntime", AdsGameSpecific.loadRvCachingRuntime());
            data.put("rvCachingInfo", rvCachingInfo.toString());

            JSONObject viewFailRetryInfo = new JSONObject();
            viewFailRetryInfo.put("vfrInit", AdsGameSpecific.getIsViewFailRetryFeatureEnabled());
            viewFailRetryInfo.put("vfrRuntime", AdsGameSpecific.loadViewFailRetryRuntime());
            data.put("vfrInfo", viewFailRetryInfo.toString());

            JSONObject memoryTrackingInfo = new JSONObject();
            memoryTrackingInfo.put("memoryTrackingInit", AdsGameSpecific.getIsMemoryTrackingFeatureEnabled());
            memoryTrackingInfo.put("memoryTrackingRuntime", AdsGameSpecific.loadMemoryTrackingRuntime());
            data.put("memoryTrackingInfo", memoryTrackingInfo.toString());

            JSONObject rvAfterRewardInfo = new JSONObject();
            rvAfterRewardInfo.put("rvAfterRewardInit", AdsGameSpecific.getIsRVAfterRewardFeatureEnabled());
            rvAfterRewardInfo.put("rvAfterRewardRuntime", AdsGameSpecific.loadRVAfterRewardRuntime());
            data.put("rvAfterRewardInfo", rvAfterRewardInfo.toString());

            JSONObject rvUsersPerDauInfo = new JSONObject();
            rvUsersPerDauInfo.put("rvUserPerDauInfoInit", AdsGameSpecific.getIsRVUsersPerDauFeatureEnabled());
            rvUsersPerDauInfo.put("rvUserPerDauInfoRuntime", AdsGameSpecific.loadRvUsersPerDauRuntime());
            data.put("rvUserPerDauInfo", rvUsersPerDauInfo.toString());

            JSONObject cachingMultipleBannerInfo = new JSONObject();
            cachingMultipleBannerInfo.put("initCachingMultipleBanners", AdsGameSpecific.getIsMultipleBannerCachingFeatureEnabled());
            cachingMultipleBannerInfo.put("cmbRuntimes", AdsGameSpecific.loadMultipleBannerCachingRuntime());
            data.put("cmbInfo", cachingMultipleBannerInfo.toString());

            JSONObject cachingMultipleInterstitialInfo = new JSONObject();
            cachingMultipleInterstitialInfo.put("initCachingMultipleInterstitials", AdsGameSpecific.getIsCachingMultipleInterstitialFeatureEnabled());
            cachingMultipleInterstitialInfo.put("cmitRuntimes", AdsGameSpecific.loadCachingMultipleInterstitialRuntime());
            data.put("cmitInfo", cachingMultipleInterstitialInfo.toString());

            JSONObject rvBfFeatureInfo = new JSONObject();
            rvBfFeatureInfo.put("initRVBF", AdsGameSpecific.getRVButtonFillFeatureEnabled());
            rvBfFeatureInfo.put("rvbfRuntime", AdsGameSpecific.loadAdmonRVButtonFillRuntime());
            data.put("rvbfInfo", rvBfFeatureInfo.toString());

            JSONObject rvCoolDownPayersInfo = new JSONObject();
            rvCoolDownPayersInfo.put("rvCoolDownPayersInit", AdsGameSpecific.getIsRVCoolDownPayersEnabled());
            rvCoolDownPayersInfo.put("rvCoolDownPayersRuntime", AdsGameSpecific.loadRvCoolDownPayersRuntime());
            data.put("rvCoolDownPayersInfo", rvCoolDownPayersInfo.toString());

            JSONObject customAdUnitInfo = new JSONObject();
            customAdUnitInfo.put("initCustomAdUnit", mediation.gameSpecificAdmonCallback.getIsCustomAdUnitEnabled());
            customAdUnitInfo.put("customAdUnitRuntime", _customAdUnitInit.loadAdmonCustomAdUnitRuntime());
            data.put("caitInfo", customAdUnitInfo.toString());
        }
        catch (Exception e)
        {
            Analytics.logException(e);
        }

        return data;
    }

    @Override
    public boolean getShouldAdjustTrackRevenue() {
        // Set in init from the game-specific setting; true until then.
        return shouldAdjustTrackRevenue;
    }

    @Override
    public boolean getShouldShowFlutterBanner() {
        // Reads the flag from whichever banner handler is active.
        if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
            return _maxMediationMultipleBanners.getShouldShowFlutterBanner();
        else
            return MaxMediationBanners.maxBNObj.getShouldShowFlutterBanner();
    }

    @Override
    public void grantConsent(boolean isPostConsentChecked)
    {
        Log.d("WordBliss", "mediation log: max: consent: grant consent getting called on native");
        Log.i("WordBliss", "mediation log: " + " max: " + "privacy: grant consent");
        Track.trackCounter("consent", "max_mediation", "true", "", "", "", "", "", "");

        // Tells the SDK that consent is given and that selling is allowed, before startup
        // continues below.
        AppLovinPrivacySettings.setHasUserConsent(true, mediation.getMActivity());
        AppLovinPrivacySettings.setDoNotSell(false, mediation.getMActivity());
        updateCurrentConsentStatus(true);
        // Marks consent as decided, which unblocks init for CMP-variant users and lets
        // checkAndInitAdUnits pass its consent check.
        consentChecked = true;
        AudioAdController.getAudioAdControllerInstance().grantConsent();
        try
        {
            Track.trackCounter("consent_sdk", "max_mediation", "" + AppLovinPrivacySettings.hasUserConsent(mediation.getMActivity()), "", "", "", "", "", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Analytics.logException(e);
        }

        // Debug tracking failures are swallowed so they cannot stop the startup step below.
        try {
            Track.trackCounter("debug", "grant", "" + AdsGameSpecific.isCMPVariantUser(), "" + maxInitComplete, "" + isPostConsentChecked, "", "", "", "");
        } catch (Exception e) {
        }

        // A post-consent check only records the choice. Otherwise startup continues: init runs
        // with the CMP check bypassed if the SDK has not started, or ad units are started if it
        // has.
        if(!isPostConsentChecked) {
            if (!maxInitComplete) {
                init(true);
            } else {
                checkAndInitAdUnits();
            }
        }
    }

    @Override
    public boolean handleDartCall(MethodCall call)
    {
        // The action name comes from argument "a". A missing action, or one not listed below,
        // returns false so the caller knows the call was not handled here.
        String action = call.argument("a");
        if (action == null)
            return false;

        switch (action)
        {
            case "setBannerCPMCeil":
                setBannerPriceCeilingCPM(call.argument("adUnit"), call.argument("cpmCeil"), call.argument("cpmFloor"));
                return true;
            case "setRewardedVideoPriceFloor":
                setRewardedVideoPriceFloorCPM(call);
                return true;
            case "setCachingMultipleInterstitialsData":
                setCachingMultipleInterstitialsData(call);
                return true;
            case "setInterstitialCPMCeil":
                setInterstitialPriceCeilingCPM(call);
                return true;
            case "newCPMCeilAfterBannerImpression":
                newCPMCeilAfterBannerImpressionReceived(call.argument("cpmCeil"), call.argument("cpmFloor"));
                return true;
            case "setMultipleBannersCachingData":
                setMultipleBannersCachingData(call);
                return true;
            case "setTimeForNextInterstitial":
                // timeInSeconds is read as a string and parsed in setTimeForNextInterstitial.
                this.setTimeForNextInterstitial(call.argument("timeInSeconds"));
                return true;
            case "setCachingMultipleInterstitialsDynamicBid":
                setCachingMultipleInterstitialsDynamicBid(call);
                return true;
            case "updateCustomUnitsParameter":
                _customAdUnitInit.setCustomUnitsParameter(call);
                return true;
        }

        return false;
    }

    @Override
    public void handleOnLowMemoryWarning() {
        // Passes low-memory handling to the custom ad unit initializer.
        _customAdUnitInit.handleOnLowMemoryWarning();
    }

    @Override
    public boolean hidePlacement(String placementName, String screen, String puzzle)
    {
        AdUnit adUnit = getAdUnitForPlacementName(placementName);
        // An unknown placement still hides banners by clearing the show flag on the active banner
        // handler, and reports failure.
        if (adUnit == null) {
            if (_maxMediationMultipleBanners.isMultipleBannerCachingOn()) {
                _maxMediationMultipleBanners.setShouldShowPlacement(false);
            }
            else {
                MaxMediationBanners.maxBNObj.setShouldShowPlacement(false);
            }

            return false;
        }

        Log.d("WordBliss", "mediation log: max: multiple banners: hidePlacement: " + adUnit.getJSONObject().toString());
        int mediationAdType = adUnit.getMediationAdType();
        boolean success = false;
        // Only banner placements can be hidden; any other type returns false.
        if(mediationAdType == 2) {
            if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
                success = _maxMediationMultipleBanners.hidePlacement(screen, puzzle);
            else
                success = MaxMediationBanners.maxBNObj.hidePlacement(screen, puzzle);
        }

        return success;
    }

    @Override
    public void init(boolean bypassCmpValidation)
    {
        // CMP-variant users without a recorded consent decision are stopped, unless the caller
        // bypasses this check, as the consent methods do after a decision is recorded.
        if(!bypassCmpValidation) {
            if (AdsGameSpecific.isCMPVariantUser() && !consentChecked) {
                Track.trackCounter("debug", "cmp", "ads_init", "stopped", "", "", ""+ PSUtil.getCurrentTimestampMs(), "", "");

                return;
            }
        }

        // Users eligible for delayed ad init are stopped here whatever the bypass flag says; init
        // must be called again later for ads to start.
        if(AdsGameSpecific.getIsEligibleForAdsInitDelay())
        {
            Track.trackCounter("debug", "delayed_ad_init", "ads_init", "stopped", "", "", ""+ PSUtil.getCurrentTimestampMs(), "", "");
            return;
        }

        // Returns early once the SDK has reported init, so repeat calls do not reinitialize it.
        if(maxInitComplete)
            return;

        // Starts SDK initialization, which is asynchronous, then loads the APS eligible variants
        // and the revenue setting without waiting for it.
        initMax();
        maxMediationAPS.loadAdmonAPSEligibleVariants();
        setShouldAdjustTrackRevenue(AdsGameSpecific.getShouldAdjustTrackRevenue());

        // The session-start memory row records the UTC offset, network type and speed, and
        // airplane mode.
        if(AdsGameSpecific.getAdmonMemoryTrackingEnabled())
            Track.trackCounter("ad_tracking_max", "memory_tracking_session_start", "" + DeviceInfo.GetTimestampDifferenceFromUTC(), DeviceInfo.getNetworkType(mediation.getMActivity()) + "@" + DeviceInfo.getNetworkConnectionSpeed(mediation.getMActivity()), DeviceInfo.isAirplaneModeOn(mediation.getMActivity()) ? "airplane_mode_on": "airplane_mode_off", "", "", "", "");
    }

    @Override
    public boolean isAnyPlacementAvailable(String placementsList, int showType)
    {
        // Returns true at the first available placement.
        String[] placements = placementsList.split(":");
        boolean placementAvailable = false;
        for (String placement : placements)
        {
            if (isPlacementAvailable(placement))
                return true;
        }

        // show type 4 is app open
        if(showType == 4 && Mediation.mediation.isItAsAppOpenBackFillEnabledForUser()) {
            MaxMediationAppOpen.maxAppOpenObj.sendAppOpenUnavailableTracking();
        }

        // Cross-promo ads count as availability only when the list asks for rewarded videos alone;
        // otherwise the result is false.
        if(PSXpromoAds.canShowPSXpromoAds() && PSXpromoAds.checkIfOnlyRewardedVideosReq(placements))
            return true;

        return placementAvailable;
    }


    /**
     * True only for an interstitial-type unit while the single-interstitial object's app open
     * flag, set by showPlacement for show type 4, is on.
     */
    public boolean isInterstitialShownAsAppOpen(AdUnit adUnit) {
        if(adUnit == null) {
            return false;
        }
        boolean isItShownAsAppOpen = false;
        if(adUnit.getMediationAdType() == 1) {
            isItShownAsAppOpen = MaxMediationInterstitials.maxITObj.getIsInterstitialShownAsAppOpen();
        }
        return isItShownAsAppOpen;
    }

    public boolean isInterstitialShownAsRewardedVideo(AdUnit adUnit)
    {
        if(adUnit == null) {
            return false;
        }

        // Reads the "shown as rewarded" flag from whichever interstitial handler is active;
        // showPlacement sets it when show type 3 hits the first interstitial placement.
        boolean isIsInterstitialShownAsRewardedVideo = _maxMediationInterstitialsController.isCachingMultipleInterstitialsOn() ? _maxMediationInterstitialsController.isIsInterstitialShownAsRewardedVideo() :
                MaxMediationInterstitials.maxITObj.isIsInterstitialShownAsRewardedVideo();
        if(adUnit.getMediationAdType() == 1) {
            // Also requires rewarded caching to be on for the user; a null unit or a
            // non-interstitial unit gives false.
            if(mediation.isRvCachingEnabledForUser() && isIsInterstitialShownAsRewardedVideo)
                return true;
        }
        return false;
    }

    @Override
    public boolean isPlacementAvailable(String placementName)
    {
        AdUnit adUnit = getAdUnitForPlacementName(placementName);
        if(adUnit == null)
            return false;

        int mediationAdType = adUnit.getMediationAdType();
        boolean isPlacementAvailable = false;

        switch (mediationAdType) {
            case 1: // interstitial
                if( _maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                    isPlacementAvailable = _maxMediationInterstitialsController.isPlacementAvailable(adUnit);
                else
                    isPlacementAvailable =  MaxMediationInterstitials.maxITObj.isPlacementAvailable(placementName);
                break;

            case 3: // rewarded video
                isPlacementAvailable = (MaxMediationRewardedVideos.maxRVObj.isPlacementAvailable(placementName) || PSXpromoAds.canShowPSXpromoAds());
                break;

            case 4: // app open
                isPlacementAvailable = MaxMediationAppOpen.maxAppOpenObj.isPlacementAvailable(placementName);
                if(!isPlacementAvailable && !Mediation.mediation.isItAsAppOpenBackFillEnabledForUser()) {
                    MaxMediationAppOpen.maxAppOpenObj.sendAppOpenUnavailableTracking();
                }
                break;

            case 2: // banner
                isPlacementAvailable = true;
                break;

            default:
                isPlacementAvailable = false;
                break;
        }

        return isPlacementAvailable;
    }

    @Override
    public boolean isPlacementPlaying(int mediationAdType)
    {
        boolean isPlacementPlaying = false;

        switch (mediationAdType) {
            case 1: // interstitial
                if(_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                    isPlacementPlaying = _maxMediationInterstitialsController.getIsPlacementPlaying();
                else
                    isPlacementPlaying = MaxMediationInterstitials.maxITObj.getIsPlacementPlaying();
                break;

            case 3: // rewarded video
                isPlacementPlaying = MaxMediationRewardedVideos.maxRVObj.getIsPlacementPlaying();
                break;

            case 4: // app open
                isPlacementPlaying = MaxMediationAppOpen.maxAppOpenObj.getIsPlacementPlaying();
                break;
        }

        return isPlacementPlaying;
    }

    public boolean isRVBackFillShownAsInterstitial(AdUnit adUnit) {
        if(adUnit == null) {
            return false;
        }

        boolean isIsRvBackFillShownAsIT;
        // In multi-interstitial mode this needs the backfill switch plus the controller flag;
        // otherwise it needs interstitial caching plus the single object's flag. Only
        // interstitial-type units can return true.
        if(_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn()) {
            isIsRvBackFillShownAsIT = (_maxMediationInterstitialsController.getRvbSwitch() && _maxMediationInterstitialsController.getIsRvBackFillShownAsIT());
        } else {
            isIsRvBackFillShownAsIT = (mediation.isItCachingEnabledForUser() && MaxMediationInterstitials.maxITObj.getIsRvBackFillShownAsIT());
        }
        if(adUnit.getMediationAdType() == 1) {
            if(isIsRvBackFillShownAsIT) {
                return true;
            }
        }
        return false;
    }

    public boolean isRVBackFillShownAsRewardedVideo(AdUnit adUnit)
    {
        if(adUnit == null) {
            return false;
        }
        // interstitial ad unit carrying the rewarded ps ad type (3)
        if(adUnit.getMediationAdType() == 1) {
            if((adUnit.getPsAdType() == 3) && (!isRVBackFillShownAsInterstitial(adUnit)) && (!isInterstitialShownAsAppOpen(adUnit))) {
                return true;
            }
        }
        return false;
    }

    public boolean isRewardedVideoShownAsInterstitial(AdUnit adUnit)
    {
        if(adUnit == null) {
            return false;
        }
        // The rewarded handler's "shown as interstitial" flag counts only when some interstitial
        // caching mode is on; only rewarded-type units return true.
        boolean isRvShownAsIt = (_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn() || mediation.isItCachingEnabledForUser()) && MaxMediationRewardedVideos.maxRVObj.getIsRvShownAsIT();
        if(adUnit.getMediationAdType() == 3) {
            if(isRvShownAsIt)
                return true;
        }

        return false;
    }

    @Override
    public void loadAdForPlacement(String placementName)
    {
        // Unknown placements are ignored; app open placements have no case here and are not
        // loaded.
        AdUnit adUnit = getAdUnitForPlacementName(placementName);
        if(adUnit == null)
            return;

        int mediationAdType = adUnit.getMediationAdType();

        switch (mediationAdType) {
            case 1: // interstitial
                if(_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                    _maxMediationInterstitialsController.load(adUnit.getAdUnitId(), false);
                else
                    MaxMediationInterstitials.maxITObj.loadAdForPlacement(adUnit);
                break;

            case 3: // rewarded video
                MaxMediationRewardedVideos.maxRVObj.loadAdForPlacement(adUnit);
                break;

            case 2: // banner
                if(_maxMediationMultipleBanners.isMultipleBannerCachingOn()) {
                    // The multi-banner controller is asked to load this specific ad unit id.
                    _maxMediationMultipleBanners.load(adUnit.getAdUnitId(), false);
                }
                else
                    MaxMediationBanners.maxBNObj.load();
                break;
        }
    }

    @Override
    public void loadAdForPlacements(String placementsList)
    {
        String[] placements = placementsList.split(":");
        for (String placement : placements)
            loadAdForPlacement(placement);
    }

    @Override
    public boolean loadMediationAdType(int mediationAdType, int psAdType)
    {
        boolean isSuccess = false;

        switch (mediationAdType) {
            case 1: // interstitial
                if(_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                    isSuccess = _maxMediationInterstitialsController.load("", false);
                else
                    isSuccess = MaxMediationInterstitials.maxITObj.getBids(psAdType);
                break;

            case 3: // rewarded video
                isSuccess = MaxMediationRewardedVideos.maxRVObj.getBids(psAdType);
                break;

            case 2: // banner
                if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
                    isSuccess = _maxMediationMultipleBanners.load("", false);
                else
                    isSuccess = MaxMediationBanners.maxBNObj.load();
                break;
            case 4: // app open
                isSuccess = MaxMediationAppOpen.maxAppOpenObj.getBids(psAdType);
                break;
        }

        return isSuccess;
    }

    @Override
    public void onAdClicked(final MaxAd ad)
    {
        Log.d("WordBliss", "mediation log: max: onAdClicked "+ ad.getPlacement());

        // The first switch tracks by the AdUnit's configured type; the second routes by the
        // id-based type, where the cross-format flags decide which handler gets the click.
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());
        if(adUnit == null)
            return;

        switch (adUnit.getMediationAdType()) {
            case 1:
            case 3:
            case 4:
                // Builds "adUnitId@networkPlacement@" and adds the waterfall name only when one is
                // present.
                String adPlacementInfo = adUnit.getAdUnitId() + "@" + ad.getNetworkPlacement() + "@";
                if (ad.getWaterfall() != null)
                    adPlacementInfo += ad.getWaterfall().getName();
                sendAdTrackingWithAdUnitId(adUnit, "click", ad.getAdReviewCreativeId(), ad.getNetworkName(), adPlacementInfo);
                mediation.updateForAdClick(adUnit);
                break;
        }

        switch (getMediationAdTypeForAdUnitId(ad.getAdUnitId())) {
            case 1: // interstitial
                // An interstitial played as rewarded, or a backfill unit treated as rewarded,
                // reports its click to the rewarded handler so that handler's flow sees it.
                if(isInterstitialShownAsRewardedVideo(adUnit) || isRVBackFillShownAsRewardedVideo(adUnit)) {
                    MaxMediationRewardedVideos.maxRVObj.onAdClicked(ad);
                } else if (isInterstitialShownAsAppOpen(adUnit)) {
                    MaxMediationAppOpen.maxAppOpenObj.onAdClicked(ad);
                } else {
                    if (_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                        _maxMediationInterstitialsController.onAdClicked(ad);
                    else
                        MaxMediationInterstitials.maxITObj.onAdClicked(ad);
                }
                break;

            case 3: // rewarded video
                if(isRewardedVideoShownAsInterstitial(adUnit)) {
                    if (_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                        _maxMediationInterstitialsController.onAdClicked(ad);
                    else
                        MaxMediationInterstitials.maxITObj.onAdClicked(ad);
                } else {
                    MaxMediationRewardedVideos.maxRVObj.onAdClicked(ad);
                }
                break;

            case 2: // banner
                // A banner click sets a flag that stops an app open ad on the next resume.
                AdsGameSpecific.setFlagNotShowAppOpenAdOnResume("banner_click");
                if (_maxMediationMultipleBanners.isMultipleBannerCachingOn())
                    _maxMediationMultipleBanners.onAdClicked(ad);
                else
                    MaxMediationBanners.maxBNObj.onAdClicked(ad);
                break;

            case 4: // app open
                MaxMediationAppOpen.maxAppOpenObj.onAdClicked(ad);
                break;
        }
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: onAdCollapsed "+ ad.getPlacement());

        switch (getMediationAdTypeForAdUnitId(ad.getAdUnitId())) {
            case 3: // rewarded video
                MaxMediationRewardedVideos.maxRVObj.onAdCollapsed(ad);
                break;

            case 2: // banner
                if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
                    _maxMediationMultipleBanners.onAdCollapsed(ad);
                else
                    MaxMediationBanners.maxBNObj.onAdCollapsed(ad);
                break;

        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError adError)
    {
        Log.d("WordBliss", "mediation log: max: onAdDisplayFailed "+ ad.getPlacement());

        // Tracking and routing are skipped entirely for ids with no AdUnit, so no reload happens
        // either.
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());
        if(adUnit == null)
            return;

        switch (adUnit.getMediationAdType()) {
            case 1:
            case 3:
            case 4:
                // Keeps only the first 50 characters of the error text and prefixes the network
                // name when there is one.
                String error = adError.toString().substring(0, 50);
                if(ad.getNetworkName() != null)
                    error = ad.getNetworkName() + "@" + error;
                String adFailedInfo = adUnit.getAdUnitId() + "@";
                if (ad.getWaterfall() != null)
                    adFailedInfo += ad.getWaterfall().getName();
                sendAdTrackingWithAdUnitId(adUnit, "view_fail", "" + adUnit.getAdTimeToShow(), error, adFailedInfo);
                // Clears the ad pause state, and a view_retry failure row is sent only while an
                // interstitial or rewarded retry is in progress.
                mediation.setIsAdAppPause(false);
                if(mediation.getItRetryCount() > 0 || mediation.getRvRetryCount() > 0)
                    sendAdTrackingWithAdUnitId(adUnit, "view_retry", "fail", ad.getNetworkName(), adFailedInfo);
                break;
        }

        switch (getMediationAdTypeForAdUnitId(ad.getAdUnitId())) {
            case 1: // interstitial
                if(isInterstitialShownAsRewardedVideo(adUnit) || isRVBackFillShownAsRewardedVideo(adUnit))
                    MaxMediationRewardedVideos.maxRVObj.onAdDisplayFailed(ad, adError);
                else if (isInterstitialShownAsAppOpen(adUnit)) {
                    MaxMediationAppOpen.maxAppOpenObj.onAdDisplayFailed(ad, adError);
                } else {
                    if (_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                        _maxMediationInterstitialsController.onAdDisplayFailed(ad, adError);
                    else
                        MaxMediationInterstitials.maxITObj.onAdDisplayFailed(ad, adError);
                }
                break;

            case 3: // rewarded video
                if(isRewardedVideoShownAsInterstitial(adUnit)) {
                    if (_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                        _maxMediationInterstitialsController.onAdDisplayFailed(ad, adError);
                    else
                        MaxMediationInterstitials.maxITObj.onAdDisplayFailed(ad, adError);
                } else
                    MaxMediationRewardedVideos.maxRVObj.onAdDisplayFailed(ad, adError);
                break;

            case 2: // banner
                if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
                    _maxMediationMultipleBanners.onAdDisplayFailed(ad, adError);
                else
                    MaxMediationBanners.maxBNObj.onAdDisplayFailed(ad, adError);
                break;

            case 4: // app open
                MaxMediationAppOpen.maxAppOpenObj.onAdDisplayFailed(ad, adError);
                break;
        }

        // Flags are reset only after the routing above has read them, then the same unit is
        // reloaded through checkAndLoad.
        resetCachingParameters();
        checkAndLoad(adUnit);
    }

    @Override
    public void onAdDisplayed(final MaxAd ad)
    {
        Log.d("WordBliss", "mediation log: max: onAdDisplayed "+ ad.getPlacement() + " " + ad.getNetworkName());

        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());
        if(adUnit == null)
            return;

        switch (adUnit.getMediationAdType()) {
            case 1:
            case 3:
            case 4:
                // viewInfo is built before setLastViewTime below, so it carries the previous view
                // time, not this one.
                String viewInfo = adUnit.getAdTimeToShow() + "@" + adUnit.getLastViewTime() + "@" + adUnit.getRequestCount();
                String requestInfo = adUnit.getAdUnitId() + "@" + ad.getNetworkPlacement() + "@";
                if (ad.getWaterfall() != null)
                    requestInfo += ad.getWaterfall().getName();

                sendAdTrackingWithAdUnitId(adUnit, "view", viewInfo, ad.getNetworkName(), requestInfo);
                if(mediation.getItRetryCount() > 0 || mediation.getRvRetryCount() > 0)
                    sendAdTrackingWithAdUnitId(adUnit, "view_retry", "success", ad.getNetworkName(), requestInfo);
                adUnit.setLastViewTime();

                try
                {
                    // The unit is looked up again by id for creative tracking; failures are logged
                    // without stopping the routing below.
                    sendAdTrackingCreative(getAdUnitForAdUnitId(ad.getAdUnitId()), ad.getAdReviewCreativeId(), ad.getNetworkName(), ad.getNetworkPlacement(), "", "" + ad.getRevenue());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Analytics.logException(e);
                }
                break;
        }

        switch (getMediationAdTypeForAdUnitId(ad.getAdUnitId())) {
            case 1: // interstitial
                if(isInterstitialShownAsRewardedVideo(adUnit) || isRVBackFillShownAsRewardedVideo(adUnit))
                    MaxMediationRewardedVideos.maxRVObj.onAdDisplayed(ad);
                else if (isInterstitialShownAsAppOpen(adUnit)) {
                    MaxMediationAppOpen.maxAppOpenObj.onAdDisplayed(ad);
                } else {
                    if (_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                        _maxMediationInterstitialsController.onAdDisplayed(ad);
                    else
                        MaxMediationInterstitials.maxITObj.onAdDisplayed(ad);
                }
                break;

            case 3: // rewarded video
                if(isRewardedVideoShownAsInterstitial(adUnit)) {
                    if (_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                        _maxMediationInterstitialsController.onAdDisplayed(ad);
                    else
                        MaxMediationInterstitials.maxITObj.onAdDisplayed(ad);
                } else {
                    MaxMediationRewardedVideos.maxRVObj.onAdDisplayed(ad);
                    // For a real rewarded display the start event is signaled here as well as
                    // display, so the rewarded handler gets both.
                    MaxMediationRewardedVideos.maxRVObj.onRewardedVideoStarted(ad);
                }
                break;

            case 4: // app open
                MaxMediationAppOpen.maxAppOpenObj.onAdDisplayed(ad);
                break;
        }

        // Any successful display ends the retry sequence for both interstitial and rewarded.
        mediation.setItRetryCount(0);
        mediation.setRvRetryCount(0);
    }

    @Override
    public void onAdExpanded(MaxAd ad)
    {
        Log.d("WordBliss", "mediation log: max: onAdExpanded "+ ad.getPlacement());

        switch (getMediationAdTypeForAdUnitId(ad.getAdUnitId())) {
            case 3: // rewarded video
                MaxMediationRewardedVideos.maxRVObj.onAdExpanded(ad);
                break;

            case 2: // banner
                if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
                    _maxMediationMultipleBanners.onAdExpanded(ad);
                else
                    MaxMediationBanners.maxBNObj.onAdExpanded(ad);
                break;

        }
    }

    @Override
    public void onAdHidden(MaxAd ad)
    {
        Log.d("WordBliss", "mediation log: max: onAdHidden "+ ad.getPlacement());

        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());
        if(adUnit == null)
            return;

        switch (adUnit.getMediationAdType()) {
            case 1:
            case 3:
            case 4:
                // Close tracking carries the creative id and network; banners are not tracked
                // here.
                String adCloseInfo = adUnit.getAdUnitId() + "@" + ad.getNetworkPlacement();
                sendAdTrackingWithAdUnitId(adUnit, "close", ad.getAdReviewCreativeId(), ad.getNetworkName(), adCloseInfo);
                break;
        }

        switch (getMediationAdTypeForAdUnitId(ad.getAdUnitId()))
        {
            case 1: // interstitial
                // An interstitial played as rewarded has no reward callback of its own, so close
                // is turned into completion, a reward with a null MaxReward, and hide, in that
                // order.
                if(isInterstitialShownAsRewardedVideo(adUnit) || isRVBackFillShownAsRewardedVideo(adUnit)) {
                    MaxMediationRewardedVideos.maxRVObj.onRewardedVideoCompleted(ad);
                    MaxMediationRewardedVideos.maxRVObj.onUserRewarded(ad, null);
                    MaxMediationRewardedVideos.maxRVObj.onAdHidden(ad);
                } else if (isInterstitialShownAsAppOpen(adUnit)) {
                    MaxMediationAppOpen.maxAppOpenObj.onAdHidden(ad);
                } else {
                    // Cross-format flags are not cleared on hide; they stay set until the next
                    // showPlacement changes them or a display failure resets them.
                    if(_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                        _maxMediationInterstitialsController.onAdHidden(ad);
                    else
                        MaxMediationInterstitials.maxITObj.onAdHidden(ad);
                }
                break;

            case 3: // rewarded video
                if(isRewardedVideoShownAsInterstitial(adUnit)) {
                    if (_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                        _maxMediationInterstitialsController.onAdHidden(ad);
                    else
                        MaxMediationInterstitials.maxITObj.onAdHidden(ad);
                } else
                    MaxMediationRewardedVideos.maxRVObj.onAdHidden(ad);
                break;

            case 4: // app open
                MaxMediationAppOpen.maxAppOpenObj.onAdHidden(ad);
                break;
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error)
    {
        Log.d("WordBliss", "mediation log: max: onAdLoadFailed "+ adUnitId + ", " + error.getMessage());

        // Latency rows are sent only when latency tracking is on and the error carries a
        // waterfall.
        if(AdsGameSpecific.getAdmonLatencyTrackingEnabled() && error.getWaterfall() != null) {
            try {
                StringBuilder networksLatencyData = new StringBuilder();
                for (MaxNetworkResponseInfo res : error.getWaterfall().getNetworkResponses()) {
                    networksLatencyData.append(res.getMediatedNetwork().getName());
                    networksLatencyData.append("@");
                    networksLatencyData.append(res.getCredentials().getString("placement_id"));
                    networksLatencyData.append("@");
                    // Each network is written as "name@placement_id@seconds@loadStateOrdinal#";
                    // 1234 ms becomes "1.23400".
                    networksLatencyData.append(String.format(Locale.US, "%.5f", ((double) res.getLatencyMillis() / 1000)));
                    networksLatencyData.append("@");
                    networksLatencyData.append(res.getAdLoadState().ordinal());
                    networksLatencyData.append("#");
                }

                // Two rows are sent: a summary with the waterfall test name and total latency
                // using -1 as the success latency, and a second row with the per-network list.
                Track.trackLatency("ad_tracking_max_l", getMediationAdTypeFormatForAdUnitId(adUnitId) + "@" + error.getWaterfall().getName(), error.getWaterfall().getTestName(), "" + String.format(Locale.US, "%.5f", ((double) error.getWaterfall().getLatencyMillis() / 1000)), "", "-1", adUnitId, "", "");

                Track.trackLatency("ad_tracking_max_l", getMediationAdTypeFormatForAdUnitId(adUnitId) + "@" + error.getWaterfall().getName(), networksLatencyData.toString(), "", "", "", adUnitId, "", "");
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        switch (getMediationAdTypeForAdUnitId(adUnitId)) {
            case 1: // interstitial
                if(_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                    _maxMediationInterstitialsController.onAdLoadFailed(adUnitId, error);
                else
                    MaxMediationInterstitials.maxITObj.onAdLoadFailed(adUnitId, error);
                break;

            case 3: // rewarded video
                MaxMediationRewardedVideos.maxRVObj.onAdLoadFailed(adUnitId, error);
                break;

            case 2: // banner
                if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
                    _maxMediationMultipleBanners.onAdLoadFailed(adUnitId, error);
                else
                    MaxMediationBanners.maxBNObj.onAdLoadFailed(adUnitId, error);
                break;

            case 4: // app open
                MaxMediationAppOpen.maxAppOpenObj.onAdLoadFailed(adUnitId, error);
                break;
        }
    }

    @Override
    public void onAdLoaded(final MaxAd ad)
    {
        Log.d("WordBliss", "mediation log: max: onAdLoaded "+ ad.getPlacement() + " " + ad.getNetworkName());

        if(AdsGameSpecific.getAdmonLatencyTrackingEnabled()) {
            try {
                StringBuilder networksLatencyData = new StringBuilder();
                long successLatency = -1;
                Iterator<MaxNetworkResponseInfo> responses = ad.getWaterfall().getNetworkResponses().iterator();
                while (responses.hasNext()) {
                    MaxNetworkResponseInfo res = responses.next();

                    networksLatencyData.append(res.getMediatedNetwork().getName());
                    networksLatencyData.append("@");
                    networksLatencyData.append(res.getCredentials().getString("placement_id"));
                    networksLatencyData.append("@");
                    networksLatencyData.append(String.format(Locale.US, "%.5f", ((double) res.getLatencyMillis() / 1000)));
                    networksLatencyData.append("@");
                    networksLatencyData.append(res.getAdLoadState().ordinal());
                    networksLatencyData.append("#");
                    // Stops at the first network that loaded, so networks after the winner are not
                    // listed. If none matches, successLatency stays -1 and is reported as
                    // "-0.00100".
                    if (res.getAdLoadState() == MaxNetworkResponseInfo.AdLoadState.AD_LOADED) {
                        successLatency = res.getLatencyMillis();
                        break;
                    }
                }

                Track.trackLatency("ad_tracking_max_l", getMediationAdTypeFormatForAdUnitId(ad.getAdUnitId()) + "@" + ad.getWaterfall().getName(), ad.getWaterfall().getTestName(), "" + String.format(Locale.US, "%.5f", ((double) ad.getWaterfall().getLatencyMillis() / 1000)), ad.getNetworkName() + "@" + ad.getNetworkPlacement(), "" + String.format(Locale.US, "%.5f", ((double) successLatency / 1000)), ad.getAdUnitId(), "", "");

                Track.trackLatency("ad_tracking_max_l", getMediationAdTypeFormatForAdUnitId(ad.getAdUnitId()) + "@" + ad.getWaterfall().getName(), networksLatencyData.toString(), "", "", "", ad.getAdUnitId(), "", "");
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        switch (getMediationAdTypeForAdUnitId(ad.getAdUnitId())) {
            case 1: // interstitial
                if(_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                    _maxMediationInterstitialsController.onAdLoaded(ad);
                else
                    MaxMediationInterstitials.maxITObj.onAdLoaded(ad);
                break;

            case 3: // rewarded video
                MaxMediationRewardedVideos.maxRVObj.onAdLoaded(ad);
                break;

            case 2: // banner
                if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
                    _maxMediationMultipleBanners.onLoaded(ad);
                else
                    MaxMediationBanners.maxBNObj.onLoaded(ad);
                break;

            case 4: // app open
                MaxMediationAppOpen.maxAppOpenObj.onAdLoaded(ad);
                break;
        }

    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        try {
            // If the ad exposes an "encrypted_cpm" value, that string is tracked instead of the
            // plain revenue, and isRevenueCpm stays false.
            String encryptedString = "";
            if (ad != null) {
                try {
                    encryptedString = ad.getAdValue("encrypted_cpm", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String finalCPM = "";
            boolean isRevenueCpm = false;
            if(!encryptedString.equals("")) {
                finalCPM = "" + encryptedString;
            } else if(ad != null) {
                isRevenueCpm = true;
                finalCPM = "" + ad.getRevenue();
            }
            // A null ad stops here, after the CPM choice above, which checks for null itself.
            if(ad == null) return;

            AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());
            if(adUnit == null)
                return;

            // The CPM label is "network.screen", with a tag added when the ad was shown as another
            // format.
            String adWhichCPM = ad.getNetworkName() + "." + mediation.getScreen();
            String adTypeTag = "";
            if (ad.getPlacement() != null) {
                // Tags are checked in order: app open, then interstitial as rewarded, then
                // backfill or rewarded shown as interstitial. The first match wins.
                if (isInterstitialShownAsAppOpen(adUnit))
                    adTypeTag = "app_open";
                else if (isInterstitialShownAsRewardedVideo(adUnit))
                    adTypeTag = "w2e";
                else if (isRVBackFillShownAsInterstitial(adUnit) || isRewardedVideoShownAsInterstitial(adUnit))
                    adTypeTag = "inter";

                if (!adTypeTag.isEmpty())
                    adWhichCPM += "." + adTypeTag;
            }

            Track.trackCounter("max_ilrd", ad.getNetworkPlacement(), ad.getPlacement(), ad.getAdUnitId(), adWhichCPM, ad.getAdReviewCreativeId(), finalCPM, "", "");
            String placementTypeKey = ad.getPlacement();
            // Indexed placement names are folded to the generic keys, so a name starting with
            // "banner" becomes "BANNER" and one starting with "interstitial" becomes
            // "INTERSTITIAL", but only in the matching caching mode.
            if(_maxMediationMultipleBanners.isMultipleBannerCachingOn()) {
                if (placementTypeKey != null && placementTypeKey.startsWith("BANNER".toLowerCase()))
                    placementTypeKey = "BANNER";
            }
            if(_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn()) {
                if (placementTypeKey != null && placementTypeKey.startsWith("INTERSTITIAL".toLowerCase()))
                    placementTypeKey = "INTERSTITIAL";
            }

            // Caching CPM tracking is skipped for app open, for interstitials shown as app open
            // and for banners, and runs only when interstitial or rewarded caching is on.
            if (ad.getPlacement() != null && !ad.getPlacement().equals("APP_OPEN") && !isInterstitialShownAsAppOpen(adUnit) && !ad.getPlacement().equals("BANNER") && (mediation.isItCachingEnabledForUser() || mediation.isRvCachingEnabledForUser())) {
                if(_maxMediationMultipleBanners.isMultipleBannerCachingOn()) {
                    // In multi-banner mode indexed banner names also start with "banner", so they
                    // are skipped here too.
                    if(!ad.getPlacement().startsWith("BANNER".toLowerCase()))
                        fireViewCPMCachingTracking(ad, adTypeTag, placementTypeKey);
                } else {
                    fireViewCPMCachingTracking(ad, adTypeTag, placementTypeKey);
                }
            }
            Formatter formatter = new Formatter(Locale.US);
            // Revenue is formatted with twelve decimals in US locale, so 0.0025 becomes
            // "0.002500000000" before it is stored on the client.
            formatter.format("%.12f", ad.getRevenue());
            String adRevenueString = formatter.toString();
            formatter.close();
            AdsGameSpecific.calculateAndStoreAdRevenueOnClientForMax(ad.getNetworkPlacement(), ad.getPlacement(), ad.getAdUnitId(), ad.getNetworkName() + "." + mediation.getScreen(), "" + adRevenueString, ad.getFormat().getLabel());

            // impression data goes to dart only when the plain (unencrypted) revenue is used
            if(isRevenueCpm && placementTypeKey != null) {
                try {
                JSONObject impressionInfo = new JSONObject();
                impressionInfo.put("placementType", placementTypeKey);
                impressionInfo.put("revenue", ad.getRevenue());
                Log.d("WordBliss", "mediation log: max: revenue and placement " + ad.getRevenue()+ " " +placementTypeKey);
                JSONObject impressionCompareData = getCpmComparisonDataForDart(impressionInfo, ad.getAdUnitId(), placementTypeKey);
                boolean canSendImpressionData = false;
                // Only the six generic keys are sent to dart; any other placement name, such as
                // one that was not folded above, is dropped.
                switch (placementTypeKey) {
                    case "BANNER":
                        canSendImpressionData = true;
                        break;
                    case "VIDEO_1":
                        canSendImpressionData = true;
                        break;
                    case "VIDEO_2":
                        canSendImpressionData = true;
                        break;
                    case "INTERSTITIAL":
                        canSendImpressionData = true;
                        break;
                    case "RV_BACKFILL":
                        canSendImpressionData = true;
                        break;
                    case "APP_OPEN":
                        canSendImpressionData = true;
                        break;
                }
                if(canSendImpressionData) {
                    // The impression JSON is sent to Flutter as a string under "impressionInfo",
                    // with the current mediation type.
                    JSONObject map = getBaseParamsForDartCall("onImpressionReceived", null);
                    try {
                        map.put("impressionInfo", impressionCompareData.toString());
                        map.put("mediationType", AdsGameSpecific.getAdMediationType());
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                    FlutterBridge.sendDataToFlutterModule(map.toString(), false);
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }

            }

            // Firebase gets an "ad_impression_shown" event with revenue as a string and empty
            // currency and precision; failures here are only printed.
            try {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mediation.getMActivity());
                Bundle bundle = new Bundle();
                bundle.putString("adunit_id", ad.getAdUnitId());
                bundle.putString("adunit_name", ad.getPlacement());
                bundle.putString("publisher_revenue", "" + ad.getRevenue());
                bundle.putString("currency", "");
                bundle.putString("network_name", ad.getNetworkName());
                bundle.putString("precision", "");


                firebaseAnalytics.logEvent("ad_impression_shown", bundle);
                Log.d("WordBliss", "mediation log: max: impression data received: "+ ad.getNetworkName() + " - " + ad.getAdUnitId() + " - " + ad.getAdReviewCreativeId() + " - " + ad.getRevenue() + " - " + ad.getNetworkPlacement() + " - " + ad.getPlacement() + " - " + mediation.getScreen());

                // The same impression is also passed to the MaxMediationMintegral integration.
                MaxMediationMintegral.returnOnAdSpendIntegration(ad, mediation.getMActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreativeIdGenerated(String creativeId, MaxAd ad)
    {
        Log.i("WordBliss", "mediation log: max: onCreativeIdGenerated "+ creativeId);
        sendAdTrackingCreative(getAdUnitForAdUnitId(ad.getAdUnitId()), ad.getAdReviewCreativeId(), ad.getNetworkName(), ad.getNetworkPlacement(), "onCreativeIdGenerated", "" + ad.getRevenue());
    }

    @Override
    public void onCreate()
    {

    }

    @Override
    public void onBackPressed()
    {

    }

    @Override
    public void onDestroy()
    {

    }

    @Override
    public void onPause()
    {
        // Always clears the multi-banner controller's show flag on pause, whichever banner mode is
        // in use.
        _maxMediationMultipleBanners.setShouldShowPlacement(false);
    }

    @Override
    public void onRestart()
    {

    }

    @Override
    public void onResume()
    {
        // On resume, a banner that was showing in the multi-banner controller is shown again for
        // the current screen and puzzle.
        if(_maxMediationMultipleBanners.getShowingBanner())
            _maxMediationMultipleBanners.checkAndShowPlacement(null, mediation.getScreen(),
                mediation.getPuzzleInfo());
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad)
    {
        Log.d("WordBliss", "mediation log: max: onRewardedVideoCompleted "+ ad.getPlacement());

        // A rewarded video played as an interstitial gives no completion to the rewarded handler.
        if(!isRewardedVideoShownAsInterstitial(getAdUnitForAdUnitId(ad.getAdUnitId())))
            MaxMediationRewardedVideos.maxRVObj.onRewardedVideoCompleted(ad);
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad)
    {
        Log.d("WordBliss", "mediation log: max: onRewardedVideoStarted "+ ad.getPlacement());

        // Start events are dropped for rewarded videos played as interstitials, for the same
        // reason.
        if(!isRewardedVideoShownAsInterstitial(getAdUnitForAdUnitId(ad.getAdUnitId())))
            MaxMediationRewardedVideos.maxRVObj.onRewardedVideoStarted(ad);
    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onStop()
    {

    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward)
    {
        Log.d("WordBliss", "mediation log: max: onUserRewarded "+ ad.getPlacement());

        // Rewards are granted only for rewarded videos shown as rewarded; a rewarded ad shown as
        // an interstitial gives no reward.
        if(!isRewardedVideoShownAsInterstitial(getAdUnitForAdUnitId(ad.getAdUnitId())))
            MaxMediationRewardedVideos.maxRVObj.onUserRewarded(ad, reward);
    }

    /**
     * Clears every cross-format flag on both interstitial handlers and the rewarded handler, so
     * the next callbacks route by plain ad type. onAdDisplayFailed calls it after routing.
     */
    public void resetCachingParameters() {
        Log.d("WordBliss", "mediation log: Resetting Caching parameters");
        MaxMediationInterstitials.maxITObj.setIsInterstitialShownAsRewardedVideo(false);
        MaxMediationInterstitials.maxITObj.setIsRvBackFillShownAsIT(false);
        MaxMediationInterstitials.maxITObj.setIsInterstitialShownAsAppOpen(false);
        _maxMediationInterstitialsController.setIsInterstitialShownAsRewardedVideo(false);
        _maxMediationInterstitialsController.setIsRvBackFillShownAsIT(false);
        _maxMediationInterstitialsController.setIsInterstitialShownAsAppOpen(false);
        MaxMediationRewardedVideos.maxRVObj.setIsRVShownAsIT(false);
    }

    @Override
    public void revokeConsent(boolean isPostConsentChecked)
    {
        Log.i("WordBliss", "mediation log: " + " max: " + "privacy: revoke consent");
        Track.trackCounter("consent", "max_mediation", "false", "", "", "", "", "", "");
        // Consent is set to false and do-not-sell to true. consentChecked still becomes true,
        // because a refusal also counts as a decision that lets ads start.
        AppLovinPrivacySettings.setHasUserConsent(false, mediation.getMActivity());
        AppLovinPrivacySettings.setDoNotSell(true, mediation.getMActivity());
        updateCurrentConsentStatus(false);
        consentChecked = true;
        AudioAdController.getAudioAdControllerInstance().revokeConsent();
        try
        {
            Track.trackCounter("consent_sdk", "max_mediation", "" + AppLovinPrivacySettings.hasUserConsent(mediation.getMActivity()), "", "", "", "", "", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Analytics.logException(e);
        }

        try {
            Track.trackCounter("debug", "revoke", "" + AdsGameSpecific.isCMPVariantUser(), "" + maxInitComplete, "" + isPostConsentChecked, "", "", "", "");
        } catch (Exception e) {
        }


        // Same follow-up as grantConsent: initialize the SDK if needed, otherwise start ad units,
        // unless this is only a post-consent check.
        if(!isPostConsentChecked) {
            if (!maxInitComplete) {
                init(true);
            } else {
                checkAndInitAdUnits();
            }
        }
    }


    public void sendAdTracking(String trackP, String trackS, String trackA, String trackSub, String trackV, String trackO)
    {
        // Writes one row under "ad_tracking_max" with the given fields in order.
        Track.trackCounter("ad_tracking_max", trackP, trackS, trackA, trackSub, trackV, trackO, "", "");
    }

    public void sendAdTrackingCreative(AdUnit adUnit, String creativeId, String network, String networkPlacement, String process, String revenue) {
        // Rows need the AdUnit's track prefix, so a missing unit is only logged.
        if (adUnit == null) {
            Log.i("WordBliss", "mediation log: max: BAD LOGIC - adUnit match failed in tracking");
            return;
        }

        Track.trackCounter("ad_tracking_creative", adUnit.getTrackP(), creativeId, network, networkPlacement, process, revenue, "", "");
    }

    @Override
    public void sendAdTrackingWithAdUnitId(AdUnit adUnit, String trackS)
    {
        if (adUnit == null) {
            Log.i("WordBliss", "mediation log: max: BAD LOGIC - adUnit match failed in tracking");
            return;
        }

        // The row layout is prefix, event, screen, online state, the unit's genus field and ad
        // unit id.
        Track.trackCounter("ad_tracking_max", adUnit.getTrackP(), trackS, mediation.getScreen(), PSUtil.isOnline() + "", adUnit.getTrackG(), adUnit.getAdUnitId(), "", "");
    }

    public void sendCustomAdUnitInitTracking(String processKey) {
        // Sent only when custom ad units are on. Genus holds the active banner, interstitial and
        // rewarded counts plus the audio feature flag, and species holds the session totals.
        if(!_customAdUnitInit.getCustomAdUnitEnabledForUser())
            return;

        Track.trackCounter("ad_tracking_max", "custom_ad_unit_init",
                processKey,
                _customAdUnitInit.getTrackOrder(processKey),
                _customAdUnitInit.getTrackFamily(processKey),
                _customAdUnitInit.getTrackGenus(getNumBNAdUnitsActive(), getNumITAdUnitsActive(), getNumRVAdUnitsActive(), AudioAdController.isFeatureOnForTheUser()),
                _customAdUnitInit.getTrackSpecies(getTotalNumOfBNAdUnit(), getTotalNumOfITAdUnit(), getTotalNumOfRVAdUnit()),
                "",
                "");
    }

    @Override
    public void sendDebugAdTrackingWithAdUnitId(AdUnit adUnit, String trackS)
    {
        if (adUnit == null) {
            Log.i("WordBliss", "mediation log: max BAD LOGIC - adUnit match failed in tracking");
            return;
        }

        Track.trackCounter("debug", adUnit.getTrackP(), trackS, mediation.getScreen(), PSUtil.isOnline() + "", adUnit.getTrackG(), adUnit.getAdUnitId(), "", "");
    }

    @Override
    public void sendITAvailableTracking(String placementName, String process, boolean collapsed)
    {
        AdUnit adUnit = getAdUnitForPlacementName(placementName);
        if (adUnit == null)
            return;

        // CPM is reported per thousand with two decimals, followed by the load time, so 0.0025
        // with a load time of 800 gives "2.50@800".
        double cpmDouble = adUnit.getCpm() * 1000;
        long cacheTime = adUnit.getAdTimeToLoad();

        String cpm = String.format(Locale.US, "%.2f", cpmDouble) + "@" + cacheTime;
        // Status is "availability@collapsed@online", for example "available@false@true".
        String availability = isPlacementAvailable(placementName) ? "available" : "not_available";
        String collapse = collapsed ? "true" : "false";
        String platform = PSUtil.isOnline() + "";
        String status = availability + "@" + collapse + "@" + platform;

        Track.trackCounter("ad_tracking_max", adUnit.getTrackP(), "puzzle_clear", process, status, cpm, adUnit.getAdUnitId(), "", "");
    }

    @Override
    public void setMediationUid(String uid)
    {
        AppLovinSdk.getInstance(mediation.getMActivity()).setUserIdentifier(uid);
    }

    @Override
    public void setShouldAdjustTrackRevenue(boolean value) {
        shouldAdjustTrackRevenue = value;
    }

    @Override
    public void setShouldShowFlutterBanner(boolean shouldShowFlutterBanner) {
        if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
            _maxMediationMultipleBanners.setShouldShowFlutterBanner(shouldShowFlutterBanner);
        else
            MaxMediationBanners.maxBNObj.setShouldShowFlutterBanner(shouldShowFlutterBanner);
    }

    @Override
    public void setTimeForNextInterstitial(String timeInSeconds) {
        MaxMediationInterstitials.maxITObj.setTimeForNextInterstitial(timeInSeconds);
        // The argument is an absolute timestamp, and the cooldown is its difference from now: a
        // value of 5060 with a current timestamp of 5000 sets 60.
        updateUserCoolDownTime((int) (Long.parseLong(timeInSeconds) - PSUtil.getCurrentTimestamp()));
    }

    @Override
    public boolean shouldShowHighestCpmPlacement() {
        // True when either interstitial caching mode is on.
        return _maxMediationInterstitialsController.isCachingMultipleInterstitialsOn() || mediation.isItCachingEnabledForUser();
    }

    @Override
    public boolean showAnyPlacementAvailable(String[] placements, String process, String puzzle, int showType)
    {
        // Each placement is shown only if it is available, and the loop stops at the first
        // successful show.
        for (String placement : placements) {
            if (isPlacementAvailable(placement) && showPlacement(placement, process, puzzle, showType))
                return true;
        }

        // Cross-promo is shown only when the requested placements are all rewarded ones.
        if(PSXpromoAds.canShowPSXpromoAds() && PSXpromoAds.checkIfOnlyRewardedVideosReq(placements)) {
            PSXpromoAds.showPlacement();
            return true;
        }

        return false;
    }

    @Override
    public void showMediationDebugger()
    {
        AppLovinSdk.getInstance(mediation.getMActivity()).showMediationDebugger();
    }

    @Override
    public void showOrHideFlutterBanner(Activity activity, boolean flag) {
        if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
            _maxMediationMultipleBanners.showOrHideFlutterBanner(activity, flag);
        else
            MaxMediationBanners.maxBNObj.showOrHideFlutterBanner(activity, flag);
    }

    // show types: 1 interstitial, 3 watch-to-earn, 4 app open
    @Override
    public boolean showPlacement(String placementName, String process, String puzzle, int showType)
    {
        AdUnit adUnit = getAdUnitForPlacementName(placementName);

        if (adUnit == null)
            return false;

        Log.d("WordBliss", "mediation log: max: multiple banners: showPlacement2: " + adUnit.getJSONObject().toString());
        boolean success = false;
        int mediationAdType = adUnit.getMediationAdType();
        switch (mediationAdType) {
            case 1: // interstitial
                if(_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                    success = _maxMediationInterstitialsController.showPlacement(placementName, process, puzzle);
                else
                    success = MaxMediationInterstitials.maxITObj.showPlacement(placementName, process, puzzle);

                // After a successful show, flags record the format substitution: show type 3 on
                // the first interstitial means played as rewarded, show type 1 on RV_BACKFILL
                // means played as interstitial, and show type 4 means played as app open. Later
                // callbacks and tracking read these flags.
                if(success) {
                    if(showType == 3 && placementName.equals(getFirstInterstitialPlacementName())) {
                        if(_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                            _maxMediationInterstitialsController.setIsInterstitialShownAsRewardedVideo(true);
                        else
                            MaxMediationInterstitials.maxITObj.setIsInterstitialShownAsRewardedVideo(true);
                    } else if(showType == 1 && placementName.equals("RV_BACKFILL")) {
                        if(_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                            _maxMediationInterstitialsController.setIsRvBackFillShownAsIT(true);
                        else
                            MaxMediationInterstitials.maxITObj.setIsRvBackFillShownAsIT(true);
                    } else if (showType == 4) {
                        if(_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                            _maxMediationInterstitialsController.setIsInterstitialShownAsAppOpen(true);
                        else
                            MaxMediationInterstitials.maxITObj.setIsInterstitialShownAsAppOpen(true);
                    }
                }
                break;
            case 3: // rewarded video
                success = MaxMediationRewardedVideos.maxRVObj.showPlacement(placementName, process, puzzle);
                // A rewarded video shown for an interstitial request is flagged, so its reward and
                // completion callbacks are suppressed later.
                if(showType == 1 && success) {
                    MaxMediationRewardedVideos.maxRVObj.setIsRVShownAsIT(true);
                }
                break;
            case 2: // banner
                // The multi-banner controller takes a null first argument here.
                if (_maxMediationMultipleBanners.isMultipleBannerCachingOn())
                    success = _maxMediationMultipleBanners.checkAndShowPlacement(null, process, puzzle);
                else
                    success = MaxMediationBanners.maxBNObj.showPlacement(process, puzzle);
                break;
            case 4: // app open
                success = MaxMediationAppOpen.maxAppOpenObj.showPlacement(placementName, process, puzzle);
                break;
        }

        return success;
    }

    @Override
    public void trackDeviceVolumePercentage(String trackP, String process)
    {
        // Sent only when sound tracking is on; the volume is read from the activity at call time.
        if(AdsGameSpecific.getAdmonSoundTrackingEnabled())
            Track.trackCounter("ad_tracking_max", trackP, "sound_tracking", process, "" + DeviceInfo.getDeviceVolumePercentage(mediation.getMActivity()), "", "", "", "");
    }

    public void trackMemoryForUser(AdUnit adUnit, String puzzleInfo) {
        if(AdsGameSpecific.getAdmonMemoryTrackingEnabled()) {

            String sysMemory = DeviceInfo.getAvailableMemory(mediation.getMActivity());
            String appMemoryTaken = DeviceInfo.getMemoryUsedByApplication();
            String appMemoryRemaining = DeviceInfo.getRemainingMemoryForApplication();

            String gameMemory = sysMemory + "@" + appMemoryTaken + "@" + appMemoryRemaining;

            // Single modes always report 1 banner and 1 interstitial, and the rewarded count is
            // always reported as 3.
            String numBannerActive = _maxMediationMultipleBanners.isMultipleBannerCachingOn() ? "" + _maxMediationMultipleBanners.getNumberOfAdUnitsInitialised() : "" + 1;
            String numInterstitialActive = _maxMediationInterstitialsController.isCachingMultipleInterstitialsOn() ? "" + _maxMediationInterstitialsController.getNumberOfAdUnitsInitialised() : "" +  1;
            String rvActive = 3 + "";

            String numAdUnitActive = numBannerActive + "@" + numInterstitialActive + "@" + rvActive;

            String adUnitDetails = adUnit.getName() + "@" + adUnit.getAdUnitId();
            String appInitializationStatus = DeviceInfo.isAirplaneModeOn(mediation.getMActivity()) ? "airplane_mode_on" : "airplane_mode_off";
            // The device row joins battery percentage, charging state and airplane mode status.
            String deviceMemory = DeviceInfo.getBatteryPercentage(mediation.getMActivity()) + "@" + DeviceInfo.isBatteryGettingCharged(mediation.getMActivity()) + "@"  + appInitializationStatus;

            Track.trackCounter("ad_tracking_max", "memory_tracking", gameMemory, numAdUnitActive, adUnitDetails, puzzleInfo, deviceMemory, "", "");
        }
    }

    @Override
    public void updateAdUnits(String adUnitIdList)
    {
        Log.d("WordBliss", "mediation log: max: updateAdUnits: " + adUnitIdList);
        // A null list or an empty JSON object "{}" leaves all ad units unchanged.
        if (adUnitIdList == null || adUnitIdList.equals("{}"))
            return;

        try
        {
            JSONObject adUnitJson = new JSONObject(adUnitIdList);
            // With custom ad units on, the initializer builds units from the JSON and queues
            // de-init; otherwise each known placement takes its new id from the JSON key with the
            // same name.
            if(_customAdUnitInit.getCustomAdUnitEnabledForUser()) {
                _customAdUnitInit.createAdUnitObjectForEachAdType(adUnitJson);
                _customAdUnitInit.updateAdUnitDeInitQueue(adUnitJson);
            }else {
                HashMap<String, AdUnit> adUnitsMap = getAdUnitsByName();
                Iterator<String> iter = adUnitsMap.keySet().iterator();
                while (iter.hasNext()) {
                    String placement = iter.next();
                    AdUnit adUnitObject = adUnitsMap.get(placement);
                    String adUnitString = "";
                    if (adUnitJson.has(placement))
                        adUnitString = adUnitJson.getString(placement);
                    // Placements missing from the JSON, or given "null" or an empty string, keep
                    // their current id.
                    if (adUnitObject == null || adUnitString.equals("null") || adUnitString.equals(""))
                        continue;

                    // This changes the shared AdUnit object, and the owning handler is then told
                    // to update below.
                    adUnitObject.setAdUnitId(adUnitString);

                    Log.i("WordBliss", "mediation max log: updated ad unit: " + adUnitObject.getName() + " " + adUnitObject.getAdUnitId());

                    int mediationAdType = adUnitObject.getMediationAdType();

                    switch (mediationAdType) {
                        case 1: // interstitial
                            MaxMediationInterstitials.maxITObj.updateAdUnit(adUnitObject);
                            break;

                        case 3: // rewarded video
                            MaxMediationRewardedVideos.maxRVObj.updateAdUnit(adUnitObject);
                            break;

                        case 2: // banner
                            MaxMediationBanners.maxBNObj.updateAdUnit(adUnitObject);
                            break;
                        case 4: // app open
                            MaxMediationAppOpen.maxAppOpenObj.updateAdUnit(adUnitObject);
                            break;
                    }
                }
            }

            // Multi-unit controllers always receive the whole JSON, and an "APP_OPEN" key always
            // updates the app open id, whichever path ran above.
            if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
                _maxMediationMultipleBanners.updateAdUnit(adUnitJson);
            if(_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
                _maxMediationInterstitialsController.updateAdUnit(adUnitJson);
            if(adUnitJson.has("APP_OPEN")) {
                MaxMediationAppOpen.maxAppOpenObj.setUpdatedAdUnitId(adUnitJson.optString("APP_OPEN"));
            }
        }
        catch (Exception e)
        {
            Analytics.logException(e);
            e.printStackTrace();
            Log.i("WordBliss", "mediation log: max: updateAdUnits - Unable to parse as json - " + adUnitIdList);
        }
    }

    @Override
    public void updateSessionDataReceivedFromDart(MethodCall call)
    {
        // The variants are stored statically for the getters, then each price setting is applied
        // only when all of its arguments are present.
        bannerVariant = call.argument("bannerVariant");
        interstitialVariant = call.argument("interstitialVariant");
        videoVariant = call.argument("videoVariant");
        Log.d("WordBliss", "mediation log: max: updateSessionDataReceivedFromDart: " + bannerVariant + " " + interstitialVariant + " " + videoVariant);
        String banner_adUnit = call.argument("bannerAdUnit");
        String banner_cpmCeil = call.argument("bannerCPMCeil");
        String banner_cpmFloor = call.argument("bannerCPMFloor");

        if(banner_cpmCeil != null && banner_cpmFloor != null && banner_adUnit != null)
            setBannerPriceCeilingCPM(banner_adUnit, banner_cpmCeil, banner_cpmFloor);
        String interstitialAdUnit = call.argument("interstitialAdUnit");
        String interstitialCpmCeil = call.argument("interstitialCPMCeil");
        String interstitialCpmFloor = call.argument("interstitialCPMFloor");
        if (interstitialAdUnit != null && interstitialCpmCeil != null && interstitialCpmFloor != null) {
            setInterstitialPriceCeilingCPM(call);
        }
        String rvPriceFloor = call.argument("rewardedVideoCPMFloor");
        String rvPriceFloorSwitch = call.argument("rewardedVideoCPMFloorSwitch");
        if(rvPriceFloor != null && rvPriceFloorSwitch != null) {
            setRewardedVideoPriceFloorCPM(call);
        }
        // Session data may be the last missing condition for APS, so its start is tried again
        // here.
        apsNetworkInit();
    }

    @Override
    public void updateUserCoolDownTime(int coolDownTime) {
        // Cooldown is used only by the multi-interstitial controller; in single mode the value is
        // ignored here.
        if(_maxMediationInterstitialsController.isCachingMultipleInterstitialsOn())
            _maxMediationInterstitialsController.setUserCoolDownTime(coolDownTime);
    }

    @Override
    public void sendAdTrackingWithAdUnitId(AdUnit adUnit, String trackS, String trackV, String trackO)
    {
        if (adUnit == null) {
            Log.i("WordBliss", "mediation log: max: BAD LOGIC - adUnit match failed in tracking");
            return;
        }
        // The prefix is the unit's own unless a substitution flag is on: rewarded-style first,
        // then interstitial-style, then app open, so an interstitial played as rewarded is logged
        // as "w2e".
        String prefix = adUnit.getTrackP();
        if (isInterstitialShownAsRewardedVideo(adUnit) || isRVBackFillShownAsRewardedVideo(adUnit))
            prefix = "w2e";
        else if(isRewardedVideoShownAsInterstitial(adUnit) || isRVBackFillShownAsInterstitial(adUnit))
            prefix = "interstitial";
        else if(isInterstitialShownAsAppOpen(adUnit))
            prefix = "app_open";

        Track.trackCounter("ad_tracking_max", prefix, trackS, mediation.getScreen(), trackV, trackO, adUnit.getAdUnitId(), "", "");
    }

    public void sendAdTrackingWithAdUnitId(AdUnit adUnit, String trackS, String trackV, String trackO, String trackSub)
    {
        if (adUnit == null) {
            Log.i("WordBliss", "mediation log: max: BAD LOGIC - adUnit match failed in tracking");
            return;
        }
        // Same prefix rules as above, but trackSub takes the last slot where the other overload
        // puts the ad unit id.
        String prefix = adUnit.getTrackP();
        if (isInterstitialShownAsRewardedVideo(adUnit) || isRVBackFillShownAsRewardedVideo(adUnit))
            prefix = "w2e";
        else if(isRewardedVideoShownAsInterstitial(adUnit) || isRVBackFillShownAsInterstitial(adUnit))
            prefix = "interstitial";
        else if(isInterstitialShownAsAppOpen(adUnit))
            prefix = "app_open";

        Track.trackCounter("ad_tracking_max", prefix, trackS, mediation.getScreen(), trackV, trackO, trackSub, "", "");
    }
}
