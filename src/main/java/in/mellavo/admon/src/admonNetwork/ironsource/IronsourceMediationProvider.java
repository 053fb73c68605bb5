/*
 * Connects the game's ad layer to the ironSource mediation SDK. It keeps consent and segment
 * state, starts the SDK once, sends placement calls to the per-format helpers, and reports
 * impressions and tracking counters. Start-up is gated: checkAndInitAdUnits runs once session data
 * and Dart units are ready, and init then calls tryToInit. tryToInit returns until consent info
 * exists, consent has been set by grantConsent or revokeConsent, and the APS check passes; only
 * then does initIronsource run. Placement calls look up an AdUnit by name and branch on its
 * mediation ad type: 1 is interstitial, 2 is banner and 3 is rewarded video. The state flags are
 * static, so they are shared by every instance.
 */
package in.mellavo.admon.src.admonNetwork.ironsource;

import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.SegmentListener;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.admon.src.admonNetwork.ironsource.aps.IronsourceMediationAPS;
import in.mellavo.admon.src.admonNetwork.ironsource.aps.IronsourceMediationAPSBanners;
import in.mellavo.admon.src.admonNetwork.ironsource.aps.IronsourceMediationAPSVideoInterstitials;
import in.mellavo.admon.src.admonNetwork.ironsource.model.IronsourceMediationBanners;
import in.mellavo.admon.src.admonNetwork.ironsource.model.IronsourceMediationInterstitials;
import in.mellavo.admon.src.admonNetwork.ironsource.model.IronsourceMediationRewardedVideos;
import in.mellavo.admon.src.admonNetwork.ironsource.moloco.IronsourceMediationMoloco;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.AdUnit;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.model.MediationInterface;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class IronsourceMediationProvider extends Mediation implements MediationInterface {

    /**
     * Set before any init work and never cleared. Together with ironsourceInitDone it stops
     * initIronsource and tryToInit from running a second time, across all instances.
     */
    private static Boolean ironsourceInitStart = false;
    private static Boolean ironsourceInitDone = false;
    /**
     * Set by checkAndInitAdUnits once the APS helper's init has been called. tryToInit accepts it
     * in place of a finished APS init.
     */
    private static Boolean apsInitChecked = false;
    /**
     * Records that a segment has already been sent to the SDK, so tryToInit does not replace a
     * segment from updateAdUnits with the control default.
     */
    private static Boolean ironSourceDefaultSegmentSet = false;
    /**
     * Becomes true in grantConsent or revokeConsent, whichever runs. tryToInit returns early until
     * it is true.
     */
    private static Boolean consentChecked = false;

    /**
     * Starts as true and is replaced in init with the game's setting. It is read on each
     * impression to decide whether revenue goes to Adjust.
     */
    private Boolean shouldAdjustTrackRevenue = true;
    /**
     * Kept so that onDestroy can remove the same listener object that was registered.
     */
    private ImpressionDataListener mImpressionListener;
    private SegmentListener segmentListener;
    private IronSourceSegment ironSourceSegment;

    /**
     * Written from Dart session data in updateSessionDataReceivedFromDart.
     */
    public static int userISSegment = 0;
    /**
     * Holds the last non-empty segment accepted by updateAdUnits. updateCPMBucketReceivedFromDart
     * reuses it as experimentVariant, and it stays empty until then.
     */
    private static String _segmentName = "";
    /**
     * Holds pending segment values parsed from the ad unit JSON. updateAdUnits sends at most one
     * of the two and clears only the one it sent.
     */
    private static String _earlyCohortFlag = "";
    private static String _priceCeilingBucket = "";

    /**
     * The main APS helper decides whether tryToInit may start the SDK, and whether banners reload
     * APS after an impression.
     */
    public IronsourceMediationAPS ironsourceMediationAPS = new IronsourceMediationAPS();
    public IronsourceMediationAPSBanners ironsourceMediationAPSBanners = new IronsourceMediationAPSBanners();
    public IronsourceMediationAPSVideoInterstitials ironsourceMediationAPSVideoInterstitials = new IronsourceMediationAPSVideoInterstitials();

    public static int getUserISSegment () {
        return userISSegment;
    }

    /**
     * Builds the listener that receives each impression and sends it out to several consumers: the
     * tracking counter, the client-side revenue store, Adjust, Firebase Analytics and, for four
     * placement types, the Flutter module. It is registered with the SDK at the end.
     */
    private void initImpressionDataListener() {
        mImpressionListener = new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                Log.d("WordBliss", "mediation log: ironsource: impression data received:" +  impressionData);
                // An impression with no data is dropped before any tracking happens.
                if (impressionData == null) return;
                String adUnitId = "";
                try {
                    // When the impression carries an encrypted CPM, that string replaces the plain
                    // revenue figure in the tracked revenue field.
                    if (impressionData != null && impressionData.getEncryptedCPM() != null) {
                        Log.i("WordBliss", "mediation log: ironsource: impression data adUnitId= data");
                        adUnitId = impressionData.getEncryptedCPM();

                    }
                } catch (Exception e) {
                    Log.i("WordBliss", "mediation log: ironsource: impression data adUnitId2= " + e.toString());
                    e.printStackTrace();
                    // If reading the encrypted CPM fails, the empty value makes adRevenue fall
                    // back to the plain revenue below.
                    adUnitId = "";
                }

                try {
                    // Worked example: with no encrypted CPM and revenue 0.0012, adRevenue becomes
                    // the string "0.0012".
                    final String adRevenue = (!adUnitId.equals("") ? "" + adUnitId : "" + impressionData.getRevenue());
                    // A screen name such as "home" becomes ".home" so it can be added to the
                    // network label. A null screen adds nothing.
                    String scr = mediation.getScreen();
                    if (scr == null)
                        scr = "";
                    else
                        scr = "." + scr;
                        String isRV = "";
                    // An interstitial shown as a rewarded video is tagged ".it.w2e". One shown
                    // only under the RV_BACKFILL placement is tagged ".w2e". All other impressions
                    // get no tag.
                    if ((impressionData.getAdUnit().equalsIgnoreCase("interstitial")) && (IronsourceMediationInterstitials.ironsourceITObj.getIsInterstitialShownAsRewardedVideo() || IronsourceMediationInterstitials.ironsourceITObj.getPlacementNameInProgress().equals("RV_BACKFILL"))) {
                        String isItAsRV = IronsourceMediationInterstitials.ironsourceITObj.getIsInterstitialShownAsRewardedVideo() ? ".it" : "";
                        isRV = isItAsRV + ".w2e";
                    }
                    // The fifth field joins the labels, for example
                    // "network.interstitial.home.w2e". The revenue field is the string chosen
                    // above.
                    Track.trackCounter("ironsource_ilrd", impressionData.getInstanceId(), impressionData.getInstanceName(), impressionData.getSegmentName(), impressionData.getAdNetwork() + "." + impressionData.getAdUnit() + scr + isRV, impressionData.getAuctionId(), adRevenue, "", "");

                    AdsGameSpecific.calculateAndStoreAdRevenueOnClient(impressionData.getInstanceId(), impressionData.getInstanceName(), impressionData.getSegmentName(), impressionData.getAdNetwork() + scr + isRV, adRevenue, impressionData.getAdUnit());
                    // For a banner impression, a success event is tracked against the banner's
                    // unit. A new APS banner bid is requested when APS ads are enabled.
                    if (impressionData.getAdUnit().equalsIgnoreCase("banner")) {
                        sendAdTrackingWithAdUnitId(IronsourceMediationBanners.ironsourceBNObj.getAdUnitForAdUnitId(), "success", "", "");
                        if (ironsourceMediationAPS.isAmazonAdsEnabled()) {
                            IronsourceMediationBanners.ironsourceBNObj.loadAps(false);
                        }
                    }
                    // Records the impression against the unit returned by getAdUnitForAdUnitId for
                    // this ad unit string.
                    updateAdUnitAfterImpression(1, getAdUnitForAdUnitId(impressionData.getAdUnit()));
                    // Adjust receives the full impression data only while the revenue flag set in
                    // init is true.
                    if (getShouldAdjustTrackRevenue())
                        Adjust.trackAdRevenue("ironsource_sdk", impressionData.getAllData());
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mediation.getMActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("adunit_id", impressionData.getAdUnit());
                    bundle.putString("adunit_name", impressionData.getAdUnit());
                    // Firebase gets the plain revenue even when the tracked revenue above used the
                    // encrypted CPM.
                    bundle.putString("publisher_revenue", "" + impressionData.getRevenue());
                    bundle.putString("network_name", impressionData.getAdNetwork());
                    bundle.putString("precision", impressionData.getPrecision());
                    mFirebaseAnalytics.logEvent("ad_impression_shown", bundle);
                    Log.d("WordBliss", "mediation log: ironsource: impression data received:" + impressionData.getInstanceId() + " - " + impressionData.getInstanceName() + " - " + impressionData.getAdUnit() + " - " + impressionData.getAuctionId() + "-" + impressionData.getPrecision() + " - " + scr + " - " + adRevenue);

                    try {
                        if (impressionData.getAdUnit() != null && impressionData.getRevenue() != null) {
                            String mediationAdType = "";
                            // The ad unit is mapped to a Dart placement type: a backfill
                            // interstitial becomes RV_BACKFILL, "rewarded_video" becomes VIDEO_1,
                            // and anything else keeps its SDK name.
                            if ((impressionData.getAdUnit().equalsIgnoreCase("interstitial")) && IronsourceMediationInterstitials.ironsourceITObj.getPlacementNameInProgress().equals("RV_BACKFILL")) {
                                mediationAdType = "RV_BACKFILL";
                            } else if (impressionData.getAdUnit().equalsIgnoreCase("rewarded_video")) {
                                mediationAdType = "VIDEO_1";
                            } else {
                                mediationAdType = impressionData.getAdUnit();
                            }
                            JSONObject impressionInfoData = new JSONObject();
                            impressionInfoData.put("placementType", mediationAdType.toUpperCase());
                            impressionInfoData.put("revenue", impressionData.getRevenue());
                            // Only these four upper-cased types are sent to Flutter. Any other ad
                            // unit name matches no case and sends nothing.
                            switch (mediationAdType.toUpperCase()){
                                case "BANNER":
                                case "VIDEO_1":
                                case "INTERSTITIAL":
                                case "RV_BACKFILL":
                                    JSONObject jsonData = mediation.getBaseParamsForDartCall("onImpressionReceived", null);
                                    // This inner try lets the base parameters still reach Flutter
                                    // if adding the impression info fails.
                                    try {
                                        jsonData.put("impressionInfo", impressionInfoData.toString());
                                        jsonData.put("mediationType", AdsGameSpecific.getAdMediationType());
                                    } catch (Exception e){
                                        Analytics.logException(e);
                                    }

                                    FlutterBridge.sendDataToFlutterModule(jsonData.toString(), false);
                            }
                        }
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }

                } catch (Exception e) {
                // Any failure in the tracking steps is logged and dropped, so the SDK callback
                // never sees it. Steps that ran before the failure stay recorded.
                e.printStackTrace();
                    Analytics.logException(e);
                }
            }
        };
        // The listener is added before IronSource.init in initIronsource, so it is already in
        // place when the SDK starts.
        IronSource.addImpressionDataListener(mImpressionListener);
    }

    /**
     * Starts the SDK. The impression listener, consent, network tracking and segment listener are
     * set up before the three init calls. The format helpers and the ad quality SDK start after
     * them.
     */
    private void initIronsource() {

        Log.d("WordBliss", "mediation log: ironsource: init is called");
        // This guard also covers calls that arrive through grantConsent or revokeConsent.
        if (ironsourceInitStart || ironsourceInitDone)
            return;

        // Must be set before updateIronsourceConsentStatus: grantConsent and revokeConsent call
        // init only while this flag is false, so setting it first stops init from running again
        // inside this method.
        ironsourceInitStart = true;
        initImpressionDataListener();

        updateIronsourceConsentStatus();

        IronSource.shouldTrackNetworkState(GameSpecific.getActivity(), true);

        initializeSegmentListener();
        IronSource.setSegmentListener(segmentListener);

        // Each ad unit type is initialized with its own call, all using the same app key.
        IronSource.init(mediation.getMActivity(), "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.REWARDED_VIDEO);
        IronSource.init(mediation.getMActivity(), "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL);
        IronSource.init(mediation.getMActivity(), "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.BANNER);
        Log.i("WordBliss", "mediation log: ironsource: init done");
        // Marked done right after the init calls. checkAndInitAdUnits stops acting from this
        // point.
        ironsourceInitDone = true;
        if (AdsGameSpecific.shouldEnableTestMode()) {
            IntegrationHelper.validateIntegration(mediation.getMActivity());
        }

        // The format helpers are started only after the SDK init calls, because they use the SDK.
        IronsourceMediationRewardedVideos.ironsourceRVObj.init();
        IronsourceMediationInterstitials.ironsourceITObj.init();
        IronsourceMediationBanners.ironsourceBNObj.init(false);
        initAdQualitySDK();
        Track.trackCounter("ad_tracking_is", "", "init_callback", "", "success", "", "", "", "");
    }

    /**
     * Checks the preconditions in order: consent info must be available, init must not have
     * started, a default segment is set if none exists yet, consent must already be granted or
     * revoked, and the APS check must pass. Only then is initIronsource called.
     */
    private void tryToInit() {

        if (!AdsGameSpecific.isConsentInfoAvailable()) return;

        if (ironsourceInitStart || ironsourceInitDone)
            return;
        Log.i("WordBliss", "mediation log: ironsource: initing segment name: WB0contZ");
        // A new segment object is made on every call that gets past the guards, even when the
        // default is already set and it goes unused.
        ironSourceSegment = new IronSourceSegment();

// setting the default custom segment
        try {
            // The "control" variant is sent only when no segment has been set, whether by this
            // method or by updateAdUnits.
            if (!ironSourceDefaultSegmentSet) {
                ironSourceSegment.setCustom("experimentVariant", "control");

                IronSource.setSegment(ironSourceSegment);
                ironSourceDefaultSegmentSet = true;

            }
        } catch (Exception e) {
            Analytics.logException(e);
        }



        // When consent has not been decided yet, grantConsent or revokeConsent calls init later,
        // and init runs this method again.
        if (!consentChecked) return;

        // The SDK starts if the user is not eligible for the APS experiment, or APS init has
        // finished, or checkAndInitAdUnits has already tried APS init.
        if (!ironsourceMediationAPS.isAmazonExpEligible() || ironsourceMediationAPS.getInitDone() || apsInitChecked) {
            initIronsource();
        }
    }

    /**
     * Only the AdUnit is passed on; the count value is not forwarded.
     */
    public static void updateAdUnitAfterImpression(int count, AdUnit adUnit) {
        AdsGameSpecific.afterImpression(adUnit);
    }

    /**
     * Passes the unit to the helper for its mediation type: 3 is rewarded, 1 is interstitial and 2
     * is banner. Any other type is ignored.
     */
    public static void updateAdUnitIdToUse(AdUnit adUnit) {
        switch (adUnit.getMediationAdType()) {
            case 3:
                IronsourceMediationRewardedVideos.ironsourceRVObj.updateAdUnit(adUnit);
                break;
            case 1:
                IronsourceMediationInterstitials.ironsourceITObj.updateAdUnit(adUnit);
                break;
            case 2:
                IronsourceMediationBanners.ironsourceBNObj.updateAdUnit(adUnit);
                break;
        }
    }


    /**
     * Builds a fresh segment from the stored experimentVariant (empty if updateAdUnits has not set
     * one) and the new price ceiling bucket. The fresh segment replaces the one sent before, so a
     * previously sent ecFlag is not carried over.
     */
    private void updateCPMBucketReceivedFromDart(MethodCall call) {
        _priceCeilingBucket = call.argument("pcBucket");
        ironSourceSegment = new IronSourceSegment();
        ironSourceSegment.setCustom("experimentVariant", _segmentName);
        ironSourceSegment.setCustom("pcBucket", _priceCeilingBucket);
        IronSource.setSegment(ironSourceSegment);
    }


    /**
     * grants or revokes mediation consent based on the game's privacy policy status
     */


    private void updateIronsourceConsentStatus() {

        // Called from initIronsource before the SDK init calls. Both branches set consentChecked.
        boolean consent = AdsGameSpecific.getGamePrivacyPolicyStatus();
        Log.d("WordBliss", "mediation log: ironsource: consent: going to call grant consent: " + consent);

        if (consent) {
            grantConsent(false);
        } else {
            revokeConsent(false);
        }

    }

    @Override
    public boolean loadMediationAdType(int adType, int adTypeForAPS) {

        // Type 1 asks the interstitial helper for bids with the APS type. Type 2 asks the banner
        // helper, except for APS type 4. Every other case, rewarded included, returns false.
        switch (adType) {
            case 1:
                return IronsourceMediationInterstitials.ironsourceITObj.getBids(adTypeForAPS);
            case 2:
                if (adTypeForAPS == 4) { break; } //skipping banners of ps ad type 4
                return IronsourceMediationBanners.ironsourceBNObj.getBids();
        }

        return false;
    }


    /**
     * Reads the segment settings from the ad unit JSON. Worked example:
     * {"SEGMENT":"B","ecFlag":"1","pcBucket":"3"} sends experimentVariant B with ecFlag 1 and
     * clears ecFlag. pcBucket 3 stays pending, so a later call with SEGMENT but no flags sends it
     * then.
     */
    @Override
    public void updateAdUnits(String adUnitsStr) {
        Log.d("WordBliss", "mediation log: ironsource: updateAdUnits" + adUnitsStr);
        // A null input or the empty object "{}" is skipped without touching the stored values.
        if (adUnitsStr != null && !adUnitsStr.equals("{}")) {
            try {
                JSONObject jsonObject = new JSONObject(adUnitsStr);
                String segmentName = "";
                if (jsonObject.has("SEGMENT")) {
                    segmentName = jsonObject.getString("SEGMENT");
                }

                if (jsonObject.has("ecFlag")) {
                    _earlyCohortFlag = jsonObject.getString("ecFlag");
                }
                if (jsonObject.has("pcBucket")) {
                    _priceCeilingBucket = jsonObject.getString("pcBucket");
                }
                // With no segment, or the literal text "null", the method returns after storing
                // ecFlag and pcBucket. Those values stay pending for a later call.
                if (segmentName.equals("null") || segmentName.equals("")) return;

                try {
                    ironSourceSegment = new IronSourceSegment();
                    _segmentName = segmentName;

                    ironSourceSegment.setCustom("experimentVariant", segmentName);
                    if (!_earlyCohortFlag.equals("")) {
                        ironSourceSegment.setCustom("ecFlag", _earlyCohortFlag);
                        _earlyCohortFlag = "";
                    } else if (!_priceCeilingBucket.equals("")) {
                        ironSourceSegment.setCustom("pcBucket", _priceCeilingBucket);
                        _priceCeilingBucket = "";
                    }
                    // Marks a segment as set, so tryToInit will not replace it with the control
                    // default.
                    ironSourceDefaultSegmentSet = true;

                } catch (Exception e) {}
                IronSource.setSegment(ironSourceSegment);

                Log.i("WordBliss", "mediation log: ironsource: setting custom " + segmentName);


            } catch (Exception e) {
                e.printStackTrace();
                Analytics.logException(e);
                Log.i("WordBliss", "mediation log: ironsource: updateAdUnits - Unable to parse as json - " + adUnitsStr);
            }
        }
    }

    @Override
    public void updateForAdView(AdUnit adUnit) {
        AdsGameSpecific.afterView(adUnit);
    }

    @Override
    public void updateSessionDataReceivedFromDart(MethodCall call) {
        // Stores the segment number sent from Dart, then retries start-up now that session data
        // may be complete.
        userISSegment = call.argument("userISSegment");
        checkAndInitAdUnits();
    }

    @Override
    public void checkAndInitAdUnits() {

        Log.i("WordBliss", "mediation log: ironsource: checkAndInitAdUnits");
        // Runs only once both Dart inputs are ready and the SDK is not yet started. The APS init
        // comes first so that apsInitChecked is true when tryToInit checks it.
        if (mediation.getIsSessionDataReceived() && mediation.isDartUnitsComputed() && !ironsourceInitDone) {
            ironsourceMediationAPS.init(mediation.getMActivity());
            apsInitChecked = true;
            init();
        }
    }


    @Override
    public boolean handleDartCall(MethodCall call) {

        // The sub-command name is read from argument "a". Only "setCPMBucket" is handled, and true
        // tells the caller the call was consumed.
        boolean result = false;
        String method = call.argument("a");
        if (method == null) return result;
        switch (method) {
            case "setCPMBucket":
                updateCPMBucketReceivedFromDart(call);
                result = true;
                break;
        }

        return result;

    }

    @Override
    public void init() {

        // The ad unit maps are built before tryToInit. Adjust revenue tracking is switched to the
        // game's setting whether or not the SDK starts on this call.
        AdsGameSpecific.initAdUnitMaps();
        tryToInit();
        ironsourceMediationAPS.loadAdmonAPSEligibleVariants();
        setShouldAdjustTrackRevenue(AdsGameSpecific.getShouldAdjustTrackRevenue());

        // Tracks a session start with the UTC offset, network type and speed joined by "@", and
        // the airplane mode state.
        Track.trackCounter("ad_tracking_is", "memory_tracking_session_start", "" + DeviceInfo.GetTimestampDifferenceFromUTC(),

                DeviceInfo.getNetworkType(mediation.getMActivity()) + "@" + DeviceInfo.getNetworkConnectionSpeed(mediation.getMActivity()),

                DeviceInfo.isAirplaneModeOn(mediation.getMActivity()) ? "airplane_mode_on" : "airplane_mode_off", "", "", "", "");
    }

    /**
     * Starts the ad quality SDK with the tracking reference as user id when it is non-empty. If
     * reading the id throws, the exception is logged and start-up goes on without an id.
     */
    public void initAdQualitySDK() {

        ISAdQualityConfig.Builder builder = new ISAdQualityConfig.Builder();

        try {
            String fireBaseToken = User.get().getTrackingRefId();
            if (!fireBaseToken.equals("")) {
                builder.setUserId(fireBaseToken);
            }
        } catch (Exception ex) {
            Log.i("WordBliss", "mediation log: ironsource: exception in setting the user id: " + ex);
        }
        ISAdQualityConfig config = builder.build();
        IronSourceAdQuality.getInstance().initialize(mediation.getMActivity(), "YOUR_IRONSOURCE_APP_KEY", config);


    }

    /**
     * The listener only logs the segment the SDK reports; nothing stores it.
     */
    public void initializeSegmentListener() {

        segmentListener = new SegmentListener() {
            @Override
            public void onSegmentReceived(String segment) {
                Log.i("WordBliss", "mediation log: ironsource: user segment received: " + segment);
            }
        };
    }

    @Override
    public boolean isAnyPlacementAvailable(String placementsStr) {
        // Placements are separated by colons. For example, "A:B" returns true as soon as A or B is
        // available. An empty string gives one empty name, which matches no unit.
        String ps[] = placementsStr.split(":");
        for (String placement : ps) {
            if (isPlacementAvailable(placement)) {
                return true;
            }
        }
        return false;
    }


    public boolean isIronsourceInitDone() {
        return ironsourceInitDone;
    }

    @Override
    public boolean isPlacementAvailable(String placementName) {

        // A name with no mapped unit counts as unavailable.
        AdUnit adUnit = getAdUnitForPlacementName(placementName);
        if (adUnit == null) {
            return false;
        }

        switch (adUnit.getMediationAdType()) {
            case 3:
                return IronsourceMediationRewardedVideos.ironsourceRVObj.isPlacementAvailable(placementName);
            case 1:
                return IronsourceMediationInterstitials.ironsourceITObj.isPlacementAvailable(placementName);
            case 2:
                // A banner counts as available whenever its placement is mapped, without asking
                // the helper.
                return true;
        }

        return false;
    }

    @Override
    public boolean isPlacementPlaying(int adType) {
        // Always reports nothing playing, whatever the ad type.
        return false;
    }

    @Override
    public void loadAdForPlacement(String placementName) {

        // Unknown placement names are ignored. Type 4 banners are handled elsewhere.
        AdUnit adUnit = getAdUnitForPlacementName(placementName);
        if (adUnit == null) return;
        switch (adUnit.getMediationAdType()) {
            case 3:
                IronsourceMediationRewardedVideos.ironsourceRVObj.loadAdForPlacement(adUnit);
                break;
            case 1:
                IronsourceMediationInterstitials.ironsourceITObj.loadAdForPlacement(adUnit);
                break;
            case 2:
                if (adUnit.getPsAdType() == 4) {
                    // banners of ps ad type 4 are not loaded here
                    break;
                }
                IronsourceMediationBanners.ironsourceBNObj.load();
            default:
                break;
        }
    }

    @Override
    public void loadAdForPlacements(String placementsStr) {
        // Each colon-separated name is loaded in turn; unknown names are skipped silently by
        // loadAdForPlacement.
        String ps[] = placementsStr.split(":");
        for (String placement : ps) {
            loadAdForPlacement(placement);
        }

    }

    @Override
    public boolean showPlacement(String placementName, String proc, String procParams, boolean shouldShowVideoReward) {
        AdUnit adUnit = getAdUnitForPlacementName(placementName);
        if (adUnit == null) return false;
        switch (adUnit.getMediationAdType()) {
            case 3:
                return IronsourceMediationRewardedVideos.ironsourceRVObj.showPlacement(placementName,proc,procParams);
            case 1:
                boolean result = IronsourceMediationInterstitials.ironsourceITObj.showPlacement(placementName,proc,procParams);
                if (shouldShowVideoReward && result) {
                    if (placementName.equals("INTERSTITIAL")) {
                        IronsourceMediationInterstitials.ironsourceITObj.setIsInterstitialShownAsRewardedVideo(true);
                    }
                }
                return result;
            case 2:
                if (adUnit.getPsAdType() == 4) {
                    // banners of ps ad type 4 are not shown here
                    break;
                }
                return IronsourceMediationBanners.ironsourceBNObj.showPlacement(proc,procParams);
        }
        return false;
    }

    @Override
    public boolean hidePlacement(String placementName, String proc,String procParams) {

        // An unknown placement clears the banner's show flag and returns false. Non-banners and
        // type 4 banners return false without changing anything.
        AdUnit adUnit = getAdUnitForPlacementName(placementName);

        if (adUnit == null) {
            IronsourceMediationBanners.ironsourceBNObj.setShouldShowPlacement(false);
            return false;
        }
        if (adUnit.getMediationAdType() != 2) return false;
        if (adUnit.getPsAdType() == 4)
            return false; // banners of ps ad type 4 are not hidden here
        return IronsourceMediationBanners.ironsourceBNObj.hidePlacement(proc,procParams);

    }

    @Override
    public boolean showAnyPlacementAvailable(String placements[], String proc, String procParams, boolean shouldShowVideoReward) {

        // Placements are tried in array order. The first one that is available and shows
        // successfully ends the loop with true.
        for (String placement : placements) {
            Log.d("WordBliss", "mediation log: ironsource: showAnyPlacementAvailable available: " + placement + " " + isPlacementAvailable(placement));
            if (isPlacementAvailable(placement)) {
                if (showPlacement(placement, proc, procParams, shouldShowVideoReward)) return true;

            }
        }
        return false;
    }

    @Override
    public void showMediationDebugger() {

        // The metadata flag is set before the test suite is launched.
        IronSource.setMetaData("is_test_suite", "enable");
        IronSource.launchTestSuite(mediation.getMActivity());
    }

    @Override
    public AdUnit getAdUnitForPlacementName(String placementName) {

        // The interstitial and banner entries are put into the map returned by the rewarded
        // helper. When a name appears twice, the banner entry wins, then the interstitial.
        HashMap<String, AdUnit> adUnitsMap = IronsourceMediationRewardedVideos.ironsourceRVObj.getAdUnitsMap();
        adUnitsMap.putAll(IronsourceMediationInterstitials.ironsourceITObj.getAdUnitsMap());
        adUnitsMap.putAll(IronsourceMediationBanners.ironsourceBNObj.getAdUnitsMap());

        return adUnitsMap.get(placementName);
    }

    public String getErrorStringForTracking(IronSourceError error) {

        // Keeps at most the first 50 characters of the error text. Shorter text is returned
        // unchanged.
        String errorStr = error.toString();
        return errorStr.substring(0, Math.min(errorStr.length(), 50));
    }

    // appends ironsource related params to the given session data
    @Override
    public JSONObject getSessionData(JSONObject sessionData) {
        // set limit ad tracking
        try {
            // Each feature block is stored as a JSON string, not as a nested object. If any put
            // fails, the exception is logged and the partly filled object is returned.
            sessionData.put("isLimitAdTracking", false);
            JSONObject dtBuilds = new JSONObject();

            // add DT build related params to session data
            dtBuilds.put("initDT", AdsGameSpecific.getIsDTBuildFeatureEnabled());
            // DT builds runtime if there is any
            dtBuilds.put("dtRuntimes", AdsGameSpecific.loadAdmonISDTBuildRuntime());
            sessionData.put("dtInfo", dtBuilds.toString());

            // add early cohort related params to session data
            JSONObject ironsourceEarlyCohort = new JSONObject();

            ironsourceEarlyCohort.put("initEC", AdsGameSpecific.getIsEarlyCohortFeatureEnabled());
            // early cohort builds runtime if there is any
            ironsourceEarlyCohort.put("ecRuntimes", AdsGameSpecific.loadAdmonISECRuntime());

            sessionData.put("ecInfo", ironsourceEarlyCohort.toString());

            JSONObject fsPriceCeilingInfo = new JSONObject();
            // adding price ceiling params
            fsPriceCeilingInfo.put("initPC", AdsGameSpecific.getIsPriceCeilingFeatureEnabled());
            fsPriceCeilingInfo.put("pcRuntimes", AdsGameSpecific.loadAdmonISPCRuntime());

            sessionData.put("pcInfo", fsPriceCeilingInfo.toString());
            // adding historic client data params
            JSONObject fsHistoricClientInfo = new JSONObject();
            fsHistoricClientInfo.put("initHistoric", AdsGameSpecific.getIsHistoricalClientDataFeatureEnabled());
            sessionData.put("historicClientInfo", fsHistoricClientInfo.toString());
            // adding rv caching params
            JSONObject fsRvCachingInfo = new JSONObject();
            fsRvCachingInfo.put("rvCachingInit", AdsGameSpecific.getIsRvCachingEnabled());
            // rv caching builds runtime if there is any
            fsRvCachingInfo.put("rvCachingRuntime", AdsGameSpecific.loadRvCachingRuntime());
            sessionData.put("rvCachingInfo", fsRvCachingInfo.toString());

        } catch (Exception e) {
            Analytics.logException(e);
        }
        return sessionData;
    }

    @Override
    public boolean checkIfConsentChecked() {
        // True once either consent path has run, whatever the answer was.
        return consentChecked;
    }

    @Override
    public void grantConsent(boolean fireCallback) {

        Track.trackCounter("consent", "is_mediation", "true", "", "", "", "", "", "");
        AdsGameSpecific.checkAndGrantOdeeoConsent(true);
        IronSource.setConsent(true);
        // The do_not_sell metadata is the opposite of the consent value: "false" here, "true" in
        // revokeConsent.
        IronSource.setMetaData("do_not_sell", "false");
        IronSourceAdQuality.getInstance().setUserConsent(true);
        mediation.updateCurrentConsentStatus(true);
        consentChecked = true;
        Log.d("WordBliss", "mediation log: ironsource: consent: going to call grant consent: " + consentChecked);
        IronsourceMediationMoloco.grantConsent();
        if (!ironsourceInitStart) init();
    }

    @Override
    public void revokeConsent(boolean fireCallback) {

        Track.trackCounter("consent", "is_mediation", "false", "", "", "", "", "", "");
        AdsGameSpecific.checkAndGrantOdeeoConsent(false);
        IronSource.setConsent(false);
        IronSource.setMetaData("do_not_sell", "true");
        IronSourceAdQuality.getInstance().setUserConsent(false);
        mediation.updateCurrentConsentStatus(false);
        consentChecked = true;
        Log.d("WordBliss", "mediation log: ironsource: consent: going to call revoke consent: " + consentChecked);
        IronsourceMediationMoloco.revokeConsent();
        if (!ironsourceInitStart) init();
    }

    @Override
    public boolean getShouldAdjustTrackRevenue() {
        return shouldAdjustTrackRevenue;
    }

    @Override
    public void setShouldAdjustTrackRevenue(boolean newValue) {
        shouldAdjustTrackRevenue = newValue;
    }

    @Override
    public boolean getShouldShowFlutterBanner() {
        return IronsourceMediationBanners.ironsourceBNObj.getShouldShowFlutterBanner();
    }

    @Override
    public void setShouldShowFlutterBanner(boolean newValue) {
        IronsourceMediationBanners.ironsourceBNObj.setShouldShowFlutterBanner(newValue);
    }

    @Override
    public void sendAdTrackingWithAdUnitId(AdUnit adUnit, String status) {

        if (adUnit == null) {
            Log.i("WordBliss", "mediation log: ironsource: BAD LOGIC - adUnit match failed in tracking");
            return;
        }

        Track.trackCounter("ad_tracking_is", adUnit.getTrackP(), status, mediation.getScreen(), PSUtil.isOnline() + "", adUnit.getTrackG(), adUnit.getAdUnitId(), "", "");
    }

    @Override
    public void sendAdTrackingWithAdUnitId(AdUnit adUnit, String status, String format, String procParam) {

        if (adUnit == null) {
            Log.i("WordBliss", "mediation log: ironsource: BAD LOGIC - adUnit match failed in tracking");
            return;
        }

        Track.trackCounter("ad_tracking_is", adUnit.getTrackP(), status, mediation.getScreen(), format, procParam, adUnit.getAdUnitId(), "", "");
    }

    /**
     * This overload adds a creative id, which shifts format and procParam one field later.
     */
    public void sendAdTrackingWithAdUnitId(AdUnit adUnit, String status, String creative_id, String format, String procParam) {

        if (adUnit == null) {
            Log.i("WordBliss", "mediation log: ironsource: BAD LOGIC - adUnit match failed in tracking");
            return;
        }

        Track.trackCounter("ad_tracking_is", adUnit.getTrackP(), status, mediation.getScreen(), creative_id, format, procParam, "", "");
    }

    @Override
    public void sendDebugAdTrackingWithAdUnitId(AdUnit adUnit, String status) {

        if (adUnit == null) {
            Log.i("WordBliss", "mediation log: ironsource: BAD LOGIC - adUnit match failed in tracking");
            return;
        }

        Track.trackCounter("debug", adUnit.getTrackP(), status, mediation.getScreen(), PSUtil.isOnline() + "", adUnit.getTrackG(), adUnit.getAdUnitId(), "", "");
    }

    @Override
    public void sendITAvailableTracking(String placementName, String procName, boolean retried) {

        AdUnit adUnit = getAdUnitForPlacementName(placementName);
        if (adUnit == null) return;
        // Worked example: a CPM of 0.0025 and a load time of 1200 give the revenue field
        // "2.50@1200". Locale.US keeps the decimal point a dot on every device.
        double cpmRevenue = adUnit.getCpm() * 1000.0;

        long timeToLoad = adUnit.getAdTimeToLoad();
        String revenue = String.format(Locale.US, "%.2f", cpmRevenue) + "@" + timeToLoad;
        // The availability field joins the state and the retry flag, for example
        // "available@false".
        String ar = isPlacementAvailable(placementName) ? "available" : "not_available";
        String isRetry = retried ? "@true" : "@false";
        ar += isRetry;
        Track.trackCounter("ad_tracking_is", adUnit.getTrackP(), "puzzle_clear", procName, ar, revenue, adUnit.getAdUnitId(), "", "");
    }

    public void trackMemoryForUser() {

        // The memory values and the battery and airplane fields are each joined with "@" into one
        // tracking field.
        String mem_availability = DeviceInfo.getAvailableMemory(mediation.getMActivity()) + "@" + DeviceInfo.getMemoryUsedByApplication() + "@" + DeviceInfo.getRemainingMemoryForApplication();
        String networkTypeAndSpeed = DeviceInfo.isAirplaneModeOn(mediation.getMActivity()) ? "airplane_mode_on" : "airplane_mode_off";
        Track.trackCounter("ad_tracking_is", "memory_tracking", mem_availability, "1", "1", "1", DeviceInfo.getBatteryPercentage(mediation.getMActivity()) + "@" + DeviceInfo.isBatteryGettingCharged(mediation.getMActivity()) + "@" + networkTypeAndSpeed, "", "");

    }

    @Override
    public void trackDeviceVolumePercentage(String trackP, String procName) {

        // The volume percentage is read at call time and tracked under the given trackP label.
        Track.trackCounter("ad_tracking_is", trackP, "sound_tracking", procName, "" + DeviceInfo.getDeviceVolumePercentage(mediation.getMActivity()), "", "", "", "");

    }

    @Override
    public void onDestroy() {
        // Removes the listener registered in initImpressionDataListener. Clearing the field makes
        // a second onDestroy do nothing.
        if (mImpressionListener != null) {
            IronSource.removeImpressionDataListener(mImpressionListener);
            mImpressionListener = null;
        }
    }

    @Override
    public void setMediationUid(String uid) {
        // The user id is passed straight to the SDK.
        IronSource.setUserId(uid);
        return;
    }

    @Override
    public void onPause() {
        // Pause and resume are forwarded to the SDK with the current activity.
        IronSource.onPause(mediation.getMActivity());
    }

    @Override
    public void onResume() {
        IronSource.onResume(mediation.getMActivity());
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    public void onRestart() {

        if (IronsourceMediationBanners.ironsourceBNObj.isFlutterBannerShown()) {
            IronsourceMediationBanners.ironsourceBNObj.init(false);
        }
    }


    @Override
    public AdUnit getAdUnitForAdUnitId(String adUnitId) {
        AdUnit adUnit = IronsourceMediationRewardedVideos.ironsourceRVObj.getAdUnitForAdUnitId();

        if (adUnit == null) {
            adUnit = IronsourceMediationInterstitials.ironsourceITObj.getAdUnitForAdUnitId(adUnitId);
            if (adUnit == null)
                adUnit = IronsourceMediationBanners.ironsourceBNObj.getAdUnitForAdUnitId();

        }

        return adUnit;
    }

    @Override
    public void setTimeForNextInterstitial(String timeStr) {
        return;
    }

    @Override
    public void resetRetryCount(int adType) {
        return;
    }

}
