/*
 * Connects the app's mediation layer to the AppLovin MAX SDK through a lazily created singleton
 * that starts the SDK, answers every MAX ad callback, and builds the ad-unit name lists and CPM
 * figures the shared decision layer asks for. Startup runs init, then initMax, then the SDK
 * callback that sets maxInitComplete, then checkAndInitAdUnits. That last step does its work only
 * once the Dart side has computed units, the SDK is ready and a consent decision exists, and
 * adUnitsInitDone makes it run just once. Ad-unit ids arrive through updateAdUnits, which holds
 * them in adUnitsComputed until the SDK is ready. Dart commands come in through handleDartCall and
 * updateSessionDataReceivedFromDart. Each ad callback finds its AdUnit by MAX ad unit id and
 * passes it to the banner, interstitial, rewarded, app-open, mid-puzzle or screen-transition
 * handler, chosen by the unit's ad type or by how it is being shown right now.
 */
package in.mellavo.admon.src.admonNetwork.max;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.InternalCustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.features.MaxFeatureController;
import in.mellavo.admon.src.admonNetwork.max.features.deInit.CustomAdUnitInit;
import in.mellavo.admon.src.admonNetwork.max.features.selectiveInit.SelectiveInit;
import in.mellavo.admon.src.admonNetwork.max.model.appOpen.multipleAdUnit.MaxMediationAppOpenController;
import in.mellavo.admon.src.admonNetwork.max.model.appOpen.singleAdUnit.MaxMediationAppOpen;
import in.mellavo.admon.src.admonNetwork.max.model.banners.MaxMediationBannerHandler;
import in.mellavo.admon.src.admonNetwork.max.model.banners.singleAdUnit.MaxMediationBanners;
import in.mellavo.admon.src.admonNetwork.max.model.interstitials.MaxMediationInterstitialHandler;
import in.mellavo.admon.src.admonNetwork.max.model.interstitials.singleAdUnit.MaxMediationInterstitials;
import in.mellavo.admon.src.admonNetwork.max.model.midPuzzleAds.MaxMediationMidPuzzleAds;
import in.mellavo.admon.src.admonNetwork.max.model.screenTransitionAds.MaxMediationScreenTransitionAds;
import in.mellavo.admon.src.admonNetwork.max.model.videos.MaxMediationRewardedVideos;
import in.mellavo.admon.src.admonNetwork.max.networks.aps.MaxMediationAPS;
import in.mellavo.admon.src.admonNetwork.max.networks.aps.MaxMediationAPSBanners;
import in.mellavo.admon.src.admonNetwork.max.networks.aps.MaxMediationAPSRewardedVideos;
import in.mellavo.admon.src.admonNetwork.max.networks.aps.MaxMediationAPSVideoInterstitials;
import in.mellavo.admon.src.admonNetwork.max.networks.mintegral.MaxMediationMintegral;
import in.mellavo.admon.src.audio.AudioAdHandler;
import in.mellavo.admon.src.controller.AppOpenController;
import in.mellavo.admon.src.controller.InterstitialController;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.controller.TrackingHandler;
import in.mellavo.admon.src.interfaces.AoInterface;
import in.mellavo.admon.src.interfaces.BannerInterface;
import in.mellavo.admon.src.interfaces.ItInterface;
import in.mellavo.admon.src.interfaces.MaxInterface;
import in.mellavo.admon.src.interfaces.MediationInterface;
import in.mellavo.admon.src.interfaces.RvInterface;
import in.mellavo.admon.src.interfaces.ScreenTransitionInterface;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.PSXpromoAds;
import in.mellavo.common.Track;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One object serves both as the app-side mediation API and as the MAX listener for every ad
 * format. The constructor hands this instance to each per-format handler, and the callback methods
 * below send each event back out by ad unit.
 */
public class MaxAds implements MediationInterface, BannerInterface, ItInterface, RvInterface, MaxInterface, AoInterface,
        ScreenTransitionInterface, MaxAdViewAdListener, MaxAdListener, MaxRewardedAdListener, MaxAdRevenueListener,
        MaxAdReviewListener {
    /**
     * The APS helpers are public and built eagerly. apsNetworkInit starts maxMediationAPS only
     * after session data, Dart units and SDK init are all in place.
     */
    public MaxMediationAPS maxMediationAPS = new MaxMediationAPS();
    public MaxMediationAPSBanners maxMediationAPSBanners =
            new MaxMediationAPSBanners();
    public MaxMediationAPSVideoInterstitials maxMediationAPSVideoInterstitials =
            new MaxMediationAPSVideoInterstitials();
    public MaxMediationAPSRewardedVideos maxMediationAPSRewardedVideos =
            new MaxMediationAPSRewardedVideos();
    /**
     * Created on the first getInstance call and reused afterwards, so all state below is shared by
     * every caller.
     */
    private static MaxAds maxAds;
    private final Mediation mediation;
    private final MaxMediationAppOpenController _maxMediationAppOpenController;
    private final MaxFeatureController _maxFeatureController;
    /**
     * Set only in the SDK initialize callback and never cleared. It gates checkAndInitAdUnits,
     * apsNetworkInit and the custom adapter config, and it decides whether updateAdUnits applies
     * ids now or caches them.
     */
    private Boolean maxInitComplete = false;
    /**
     * True from the start of initMax until the SDK callback, so a second init call while the SDK
     * is starting does not call initMax again.
     */
    private boolean maxInitInProgress = false;
    /**
     * Consent result from the latest grantConsent or revokeConsent call. It is passed to the
     * custom adapter config through getConsentStatus.
     */
    private boolean isConsentGranted = false;
    /**
     * Becomes true after either grantConsent or revokeConsent, so it records that a decision
     * exists, not which way it went. Both checkAndInitAdUnits and the selective-init path wait for
     * it.
     */
    private Boolean consentChecked = false;
    private final CustomAdUnitInit _customAdUnitInit;
    private final MaxMediationBannerHandler _maxMediationBannerHandler;
    private final MaxMediationInterstitialHandler _maxMediationInterstitialHandler;
    /**
     * One-shot latch, set before the ad-unit setup starts, so checkAndInitAdUnits sets up formats
     * at most once even when it is reached from several paths.
     */
    private boolean adUnitsInitDone = false;
    /**
     * Ad-unit JSON that updateAdUnits received before the SDK finished starting. An empty string
     * means nothing is cached, and with selective init that blocks initMax unless the default flow
     * is active.
     */
    private String adUnitsComputed = "";
    /**
     * True once updateAdUnits gets a payload that is neither null nor "{}". It is exposed through
     * getAdUnitsComputed.
     */
    private boolean updateAdUnitsReceived = false;
    /**
     * Set by initMediationDefault, or by an empty updateAdUnits payload. It lets initMax go ahead
     * under selective init even though no computed ad units were cached.
     */
    private boolean selectiveInitByDefaultFlow = false;
    /**
     * This and the two variants below are copied from Dart session data in
     * updateSessionDataReceivedFromDart and passed on to the custom adapter config.
     */
    private int bannerVariant = 0;
    private int interstitialVariant = 0;
    private int videoVariant = 0;

    /**
     * Order matters here: the banner and interstitial handlers must exist before CustomAdUnitInit
     * is built, because it takes their multiple-banner and interstitial controllers.
     */
    private MaxAds() {
        mediation = Mediation.getInstance();
        _maxMediationBannerHandler = MaxMediationBannerHandler.getMaxMediationBannerHandler(
                this);
        _maxMediationInterstitialHandler = MaxMediationInterstitialHandler.getMaxMediationInterstitialHandler(
                this);
        _maxMediationAppOpenController = MaxMediationAppOpenController.getMaxMediationAppOpenControllerInstance(
                this);
        _maxFeatureController = MaxFeatureController.getMaxFeatureControllerInstance(mediation, this);
        _customAdUnitInit = new CustomAdUnitInit(
                mediation, this,
                _maxMediationBannerHandler.getMaxMediationMultipleBanners(),
                _maxMediationInterstitialHandler.getMaxMediationInterstitialsController()
        );
    }

    private void checkAndLoadCustomAdapterConfig() {
        // Does nothing when the game has the custom adapter turned off, whatever the other state
        // is.
        if (!mediation.gameSpecificAdmonCallback.getIsCustomAdapterEnabled()) return;
        // All three must hold. This method is called from both checkAndInitAdUnits and
        // updateSessionDataReceivedFromDart, so whichever arrives last triggers the load, and it
        // can run on both paths once the conditions are met.
        if (mediation.getIsSessionDataReceived() && mediation.isDartUnitsComputed() && maxInitComplete) {
            CustomAdapterController.getInstance().loadCustomAdapterData(
                    mediation.gameSpecificAdmonCallback.getGameId(),
                    mediation.gameSpecificAdmonCallback.getEnvironment(),
                    mediation.getFirstSessionOfDay(),
                    bannerVariant,
                    interstitialVariant,
                    videoVariant,
                    getConsentStatus(),
                    mediation.getMActivity()
            );
        }
    }

    private void checkAndSetUid() {
        // Reads the SDK's user identifier off the calling thread. Only a null or empty identifier
        // is replaced with the mediation uid, so an identifier that is already set stays as it is.
        Runnable uidR = () -> {
            String newUid = AppLovinSdk.getInstance(mediation.getMActivity()).getSettings().getUserIdentifier();
            if (newUid == null || newUid.isEmpty()) {
                setMediationUid(mediation.getUid());
            }
        };
        Thread uidT = new Thread(uidR);
        uidT.start();
    }

    /**
     * Keeps MAX's reported revenue unless the ad came from the second custom adapter network. In
     * that case the external controller's shown CPM is used, looked up by placement rather than ad
     * unit id, and turned into per-impression revenue. For example, a CPM of 2.5 becomes 2.5 /
     * 1000 = 0.0025. A returned -1 means no CPM was recorded, and the MAX value is kept.
     */
    private double getActualRevenueForCustomAdapter(MaxAd ad) {
        MaxAd maxAd = ad;
        String adUnitId = maxAd.getPlacement();
        double revenueUsed = maxAd.getRevenue();

        if (maxAd.getNetworkName().equalsIgnoreCase("ps custom network 2")) {
            double cpmShownByAdapter = ExternalCustomAdapterController.getInstance().getAdShownNetworkCpm(adUnitId);
            if (cpmShownByAdapter != -1) {
                double revenue = cpmShownByAdapter / 1000;
                revenueUsed = revenue;
            }
        }
        return revenueUsed;
    }

    public static MaxAds getInstance() {
        if (maxAds == null) {
            maxAds = new MaxAds();
        }
        return maxAds;
    }

    /**
     * Builds the default config first. Under selective init it rebuilds the config with the ad
     * unit ids held by the selective-init feature, so the SDK is started with only those units.
     */
    private AppLovinSdkInitializationConfiguration getMaxInitConfig() {
        AppLovinSdkInitializationConfiguration initConfig
                = AppLovinSdkInitializationConfiguration
                .builder("YOUR_APPLOVIN_SDK_KEY", mediation.getMActivity())
                .setMediationProvider("max")
                .build();

        if (_maxFeatureController.getSelectiveInitInstance().getSelectiveInitFeatureEligibility()) {
            initConfig
                    = AppLovinSdkInitializationConfiguration
                    .builder("YOUR_APPLOVIN_SDK_KEY", mediation.getMActivity())
                    .setMediationProvider("max")
                    .setAdUnitIds(_maxFeatureController.getSelectiveInitInstance().getAdUnitIdsData())
                    .build();
            Log.d("WordBliss", "mediation log: max: selectiveInit: adUnitIds initialized by max: " + initConfig.getAdUnitIds());
        }

        return initConfig;
    }

    /**
     * The active and total counts below feed only sendCustomAdUnitInitTracking.
     */
    private int getNumBNAdUnitsActive() {
        return _maxMediationBannerHandler.getAdUnitsActive();
    }

    private int getNumITAdUnitsActive() {
        return MaxMediationInterstitials.maxITObj.getAdUnitsActive();
    }

    /**
     * An active rewarded-backfill interstitial counts as one more rewarded unit. For example, 2
     * active rewarded units plus backfill gives 3.
     */
    private int getNumRVAdUnitsActive() {
        int activeRVAdUnits = MaxMediationRewardedVideos.maxRVObj.getAdUnitsActive();
        if (MaxMediationInterstitials.maxITObj.isRVBackfillActive()) {
            activeRVAdUnits += 1;
        }
        return activeRVAdUnits;
    }

    private int getTotalNumOfBNAdUnit() {
        return _maxMediationBannerHandler.getTotalAdUnitsAllowedInSession();
    }

    private int getTotalNumOfITAdUnit() {
        return MaxMediationInterstitials.maxITObj.getAdUnitsActive();
    }

    private int getTotalNumOfRVAdUnit() {
        // Same rule for the allowed total: backfill adds one, so 3 allowed gives 4.
        return MaxMediationInterstitials.maxITObj.isRVBackfillActive() ? MaxMediationRewardedVideos.maxRVObj.getTotalAdUnitsAllowed() + 1 : MaxMediationRewardedVideos.maxRVObj.getTotalAdUnitsAllowed();
    }

    /**
     * Returns whether the SDK start was launched, not whether it finished. A false result means
     * startup was put off: selective init is on, no ad units are cached, and the default flow has
     * not been chosen. In that case the native-init-done callback fires right away, and a later
     * updateAdUnits or initMediationDefault call retries through
     * checkAndInitMaxBasedOnSelectiveInitStatus.
     */
    private boolean initMax() {
        SelectiveInit selectiveInitInst = _maxFeatureController.getSelectiveInitInstance();
        if (selectiveInitInst.getSelectiveInitFeatureEligibility() && adUnitsComputed.isEmpty() && !selectiveInitByDefaultFlow) {
            mediation.gameSpecificAdmonCallback.makeNativeInitDoneCall();
            return false;
        }
        maxInitInProgress = true;
        // Prepares the decision maker's ad-unit maps before the SDK starts, because every callback
        // below finds its AdUnit through them.
        Mediation.getInstance().getDecisionMaker().initAdUnitMaps(false);
        checkAndSetUid();

        // Pushes the cached ad-unit data into the selective-init feature before getMaxInitConfig
        // reads its ad unit ids.
        if (selectiveInitInst.getSelectiveInitFeatureEligibility()) {
            updateSelectiveInitAdUnitData(adUnitsComputed);
            selectiveInitInst.sendTracking();
        }
        AppLovinSdk.getInstance(mediation.getMActivity()).getSettings().setCreativeDebuggerEnabled(false);
        if (AdsGameSpecific.shouldEnableTestMode()) {
            AppLovinSdk.getInstance(mediation.getMActivity()).getSettings().setVerboseLogging(true);
        }

        // The sequential-loading check runs before initialize, while no format has started
        // loading.
        _maxFeatureController.getSequentialAdLoadingInstance().checkAndDisableB2bAdUnitLoad();
        AppLovinSdk
                .getInstance(mediation.getMActivity())
                .initialize(getMaxInitConfig(),
                        configuration -> {
                            Log.i("WordBliss", "mediation log: max: Ad SDK initialization finished");
                            Track.trackCounter("ad_tracking_max", "", "init_callback", "", "success", "", "", "",
                                    "");
                            maxInitComplete = true;
                            maxInitInProgress = false;
                            _maxFeatureController.getAdsSoundControllerInstance().enableSoundAndSendTracking();
                            try {
                                if (mediation.isDartUnitsComputed()) {
                                    // Cached ids are applied only when the Dart units are computed
                                    // and something was cached. Otherwise the ids arrive through a
                                    // later updateAdUnits call.
                                    if (!adUnitsComputed.isEmpty()) updateAdUnits(adUnitsComputed);
                                }
                                checkAndInitAdUnits();
                            } catch (Exception e) {
                                Analytics.logException(e);
                            }

                        });
        return true;
    }

    private void newCPMCeilAfterBannerImpressionReceived(String cpmCeil, String cpmFloor) {
        _maxMediationBannerHandler.newCPMCeilAfterBannerImpressionReceived(cpmCeil, cpmFloor);
    }

    private void setAppOpenDynamicBid(MethodCall call) {
        _maxMediationAppOpenController.setCachingMultipleAppOpenDynamicBid(call);
    }

    private void setBannerPriceCeilingCPM(String adUnitId, String cpmCeil, String cpmFloor, String avgCpm) {
        _maxMediationBannerHandler.setBannerPriceCeilingCPM(adUnitId, cpmCeil, cpmFloor, avgCpm);
    }

    /**
     * Ignored once the Dart-side units are computed, so this older data path cannot overwrite
     * them.
     */
    private void setCachingMultipleInterstitialsData(MethodCall call) {
        if (mediation.isDartUnitsComputed()) return;
        _maxMediationInterstitialHandler.getMaxMediationInterstitialsController().setCachingMultipleInterstitialsData(call);
    }

    private void setCachingMultipleInterstitialsDynamicBid(MethodCall call) {
        _maxMediationInterstitialHandler.getMaxMediationInterstitialsController().setCachingMultipleInterstitialsDynamicBid(call);
    }

    private void setITCachingV3Data(MethodCall call) {
        _maxMediationInterstitialHandler.getMaxMediationInterstitialsControllerV3().setITCachingV3Data(call);
    }

    private void setInterstitialPriceCeilingCPM(MethodCall call) {
        MaxMediationInterstitials.maxITObj.setInterstitialPriceCeilingCPM(call);
    }

    private void setMultipleBannersCachingData(MethodCall call) {
        // Same guard as the interstitial data above, but it also records a debug counter so the
        // dropped call shows up in tracking.
        if (mediation.isDartUnitsComputed()) {
            try {
                Track.trackCounter("ad_tracking_debug", "multiple_banners", "dart_units_already_computed", "", "", "", "", "", "");
            } catch (Exception e) {
                Analytics.logException(e);
            }
            return;
        }
        _maxMediationBannerHandler.getMaxMediationMultipleBanners().setMultipleBannersCachingData(call);
    }

    private void setRewardedVideoPriceFloorCPM(MethodCall call) {
        MaxMediationRewardedVideos.maxRVObj.setRewardedVideoPriceFloorCPM(call);
    }

    /**
     * Copies network details from the MAX ad onto the unit. Creative ids and the waterfall are
     * copied only when present, so a null leaves the earlier value in place.
     */
    private void updateAdUnitDataForMaxAd(MaxAd ad, AdUnit adUnit) {
        adUnit.setNetworkServed(ad.getNetworkName());
        adUnit.setNetworkPlacement(ad.getNetworkPlacement());
        if (ad.getCreativeId() != null) {
            adUnit.setCreativeId(ad.getCreativeId());
        }
        if (ad.getAdReviewCreativeId() != null) {
            adUnit.setAdReviewCreativeId(ad.getAdReviewCreativeId());
        }
        if (ad.getWaterfall() != null) {
            adUnit.setWaterFallName(ad.getWaterfall().getName());
        }
    }

    @Override
    public void addBannerToFlutterView(Activity activity) {
        _maxMediationBannerHandler.addBannerToFlutterView(activity);
    }

    /**
     * Builds the colon-separated list of candidates for an app-open show. With multiple app-open
     * caching on, the APP_OPEN token is replaced by the initialized app-open names.
     */
    @Override
    public String appendAppOpenCachingAdUnitNames(String appOpenAdUnitNames) {
        String colonSeparatedAdUnitNames = appOpenAdUnitNames;
        if (_maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
            colonSeparatedAdUnitNames = appOpenAdUnitNames.replace("APP_OPEN", _maxMediationAppOpenController.getInitializedAdUnitNames(":"));
        }

        //fallback to it
        AppOpenController aoController = mediation.getMediationAoHandler();
        // With the backfill switch on, app open needs no fallback when at least one of its own
        // units is available, so the list is returned as it is.
        if (aoController.getIsAppOpenBackfillSwitchEnabled() &&
                getNumberOfAdUnitsAvailable(colonSeparatedAdUnitNames) > 0) {
            return colonSeparatedAdUnitNames;
        }

        String fallbackAdUnitName = "";

        // (feature: it compare) scenario
        if (aoController.getIsItCompareSwitchOnForAppOpen() || aoController.getIsAppOpenBackfillSwitchEnabled()) {

            //It (primary)
            fallbackAdUnitName = fallbackAdUnitName + _maxMediationInterstitialHandler.getInitializedAdUnitNames(":");

            // rv_backfill (secondary)
            fallbackAdUnitName = fallbackAdUnitName + ":" + "RV_BACKFILL";

            if (aoController.getIsAppOpenBackfillSwitchEnabled() &&
                    getNumberOfAdUnitsAvailable(fallbackAdUnitName) < 2) {
                fallbackAdUnitName = "";
            }
        }

        if (!fallbackAdUnitName.isEmpty()) {
            colonSeparatedAdUnitNames = colonSeparatedAdUnitNames + ":" + fallbackAdUnitName;
        }
        Log.d("WordBliss", "mediation log: max: appOpen: appendAppOpenCachingPlacements final colonSeparatedAdUnitNames " + colonSeparatedAdUnitNames);
        return colonSeparatedAdUnitNames;
    }

    /**
     * Builds the list of candidates for an interstitial show, starting from the initialized
     * interstitial names, and adds rewarded units according to the caching mode in use.
     */
    @Override
    public String appendItCachingAdUnitNames() {
        String colonSeparatedAdUnitNames = "";
        colonSeparatedAdUnitNames = _maxMediationInterstitialHandler.getInitializedAdUnitNames(":");
        InterstitialController itController = mediation.getMediationItHandler();
        if (_maxMediationInterstitialHandler.isCachingMultipleInterstitialsOn()) {
            // Backfill is added only when its switch is on in multiple-interstitial caching.
            if (_maxMediationInterstitialHandler.getRvbSwitch()) {
                colonSeparatedAdUnitNames = colonSeparatedAdUnitNames + ":" + "RV_BACKFILL";
            }
            if (_maxMediationInterstitialHandler.getRvSwitch()) {
                boolean minFloorCompareCheck = false;
                // The floor check applies only when no interstitial is loaded and the handler asks
                // for a CPM comparison. Otherwise both video units are added without a check.
                if (Mediation.getInstance().getInterstitialAdModel().getNumberOfLoadedAdUnits() == 0 && _maxMediationInterstitialHandler.shouldCompareCpmToAppendRv()) {
                    minFloorCompareCheck = true;
                }
                // A missing video unit counts as CPM 0, so under the floor check it passes only if
                // the floor is below zero.
                double cpmRV1 = getAdUnitForAdUnitName("VIDEO_1") != null ? getAdUnitForAdUnitName("VIDEO_1").getCpm() : 0;
                double cpmRV2 = getAdUnitForAdUnitName("VIDEO_2") != null ? getAdUnitForAdUnitName("VIDEO_2").getCpm() : 0;
                // Under the check, a video is added only if its CPM times the multiplier beats the
                // interstitial floor. For example, with floor 5 and multiplier 1.5, a VIDEO_1 CPM
                // of 4 gives 6, which is added, and a VIDEO_2 CPM of 3 gives 4.5, which is left
                // out.
                if (!minFloorCompareCheck || (cpmRV1 * itController.getRvMultiplierValue()) > _maxMediationInterstitialHandler.getCpmFloor()) {
                    colonSeparatedAdUnitNames = colonSeparatedAdUnitNames + ":" + "VIDEO_1";
                }
                if (!minFloorCompareCheck || (cpmRV2 * itController.getRvMultiplierValue()) > _maxMediationInterstitialHandler.getCpmFloor()) {
                    colonSeparatedAdUnitNames = colonSeparatedAdUnitNames + ":" + "VIDEO_2";
                }
                if (minFloorCompareCheck) {
                    Log.d("WordBliss", "mediation log: max: multiple interstitials V3: RvinITMinFloorCheck [ITfloor: " + _maxMediationInterstitialHandler.getCpmFloor() + " , RV1 CPM: " + cpmRV1 + " , Multiplier: " + itController.getRvMultiplierValue() + " ]");
                    Log.d("WordBliss", "mediation log: max: multiple interstitials V3: RvinITMinFloorCheck [ITfloor: " + _maxMediationInterstitialHandler.getCpmFloor() + " , RV2 CPM: " + cpmRV2 + " , Multiplier: " + itController.getRvMultiplierValue() + " ]");
                }
            }
        } else {
            // Without multiple caching, rewarded units are added only for users in V1 interstitial
            // caching, and each group is controlled by its own V1 switch.
            if (itController.isItCachingV1EnabledForUser()) {
                if (mediation.getMediationItHandler().getRvAsItV1Enabled()) {
                    colonSeparatedAdUnitNames = colonSeparatedAdUnitNames + ":" + "VIDEO_1" + ":" + "VIDEO_2";
                }
                if (mediation.getMediationItHandler().getRvbAsItV1Enabled()) {
                    colonSeparatedAdUnitNames = colonSeparatedAdUnitNames + ":" + "RV_BACKFILL";
                }
            }
        }
        return colonSeparatedAdUnitNames;
    }

    @Override
    public String appendRvCachingAdUnitNames(String colonSeparatedAdUnitNames) {
        // When rewarded caching is on for the user, the interstitial handler decides which
        // interstitial names join the rewarded list. Otherwise the input is returned unchanged.
        if (mediation.getMediationRvHandler().isRvCachingEnabledForUser()) {
            return _maxMediationInterstitialHandler.getInterstitialInclusionAdUnitNames(colonSeparatedAdUnitNames);
        }
        return colonSeparatedAdUnitNames;
    }

    /**
     * Same APP_OPEN expansion as for app open. The compare switch here appends interstitials and
     * RV_BACKFILL with no availability threshold, unlike the backfill rule in
     * appendAppOpenCachingAdUnitNames.
     */
    @Override
    public String appendScreenTransitionAdUnitNames(String staAdUnitNames) {
        String colonSeparatedAdUnitNames = staAdUnitNames;
        if (_maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
            colonSeparatedAdUnitNames = staAdUnitNames.replace("APP_OPEN", _maxMediationAppOpenController.getInitializedAdUnitNames(":"));
        }

        String compareAdUnitName = "";
        // (feature: it compare) scenario
        if (mediation.getMediationStaHandler().getItCompareSwitch()) {
            compareAdUnitName = compareAdUnitName + _maxMediationInterstitialHandler.getInitializedAdUnitNames(":");
            compareAdUnitName = compareAdUnitName + ":" + "RV_BACKFILL";
        }

        if (!compareAdUnitName.isEmpty()) {
            colonSeparatedAdUnitNames = colonSeparatedAdUnitNames + ":" + compareAdUnitName;
        }
        Log.d("WordBliss", "mediation log: max: sta: appendScreenTransitionAdUnitNames colonSeparatedAdUnitNames based on compare switch " + colonSeparatedAdUnitNames);
        return colonSeparatedAdUnitNames;
    }

    public void apsNetworkInit() {
        // Needs session data, computed Dart units and a started SDK. It is called from both
        // checkAndInitAdUnits and updateSessionDataReceivedFromDart, so whichever comes last
        // starts APS.
        if (mediation.getIsSessionDataReceived() && mediation.isDartUnitsComputed() && maxInitComplete) {
            maxMediationAPS.init(mediation.getMActivity());
        }
    }

    @Override
    public void checkAndInitAdUnits() {
        Log.d("WordBliss", "mediation log: max: checkAndInitAdUnits " + mediation.isDartUnitsComputed() + " " + maxInitComplete + " " + consentChecked);
        // All four conditions must hold: computed Dart units, a started SDK, a consent decision
        // (or the game's privacy policy status) and no earlier run. This method is called from the
        // SDK callback, from updateAdUnits through initMax, and from consent changes, so the latch
        // stops a second setup.
        if (mediation.isDartUnitsComputed() && maxInitComplete && (consentChecked || AdsGameSpecific.getGamePrivacyPolicyStatus()) && !adUnitsInitDone) {
            // The latch is set before any setup work so that a re-entrant call made during setup
            // returns at once.
            adUnitsInitDone = true;
            apsNetworkInit();
            checkAndLoadCustomAdapterConfig();
            mediation.getFeatureController().initVariantDependentFeatures(false);
            // Banner, interstitial and rewarded setup are posted to the UI thread. App-open setup
            // and the game callback below run on the current thread and may finish before these
            // tasks run.
            mediation.getMActivity().runOnUiThread(() -> {
                _maxMediationBannerHandler.checkAndInitAdUnits();
                _maxMediationInterstitialHandler.init();
                MaxMediationRewardedVideos.maxRVObj.init();
            });
            checkAndInitAppOpenAds();
            AdsGameSpecific.handleMediationInitCallback();
        }
    }

    @Override
    public void checkAndInitAppOpenAds() {
        // App-open units are set up only when the user is in the app-open experiment or eligible
        // for screen-transition ads, which also use app-open units.
        if (mediation.getMediationAoHandler().getAppOpenExpEligible() || Mediation.getInstance().getFeatureController().getAdsSdk().getStaEligibility()) {
            if (_maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                _maxMediationAppOpenController.init();

            } else {
                MaxMediationAppOpen.maxAppOpenObj.checkAndInitAppOpenAdUnit();
            }
        }
    }

    public void checkAndInitMaxBasedOnSelectiveInitStatus() {
        // Used after ad units or the default flow arrive. It calls init with the CMP check passed
        // only when selective init applies and a consent decision already exists. Otherwise it
        // waits for grantConsent or revokeConsent.
        if (_maxFeatureController.getSelectiveInitInstance().getSelectiveInitFeatureEligibility() && consentChecked) {
            init(true);
        }
    }

    /**
     * Routes a load request by mediation ad type: 1 for interstitial, 3 for rewarded and 4 for app
     * open. Banners (2) and any other type are ignored here.
     */
    public void checkAndLoad(AdUnit adUnit, String reason) {
        switch (adUnit.getMediationAdType()) {
            case 1:
                _maxMediationInterstitialHandler.checkAndLoad(adUnit, reason);
                break;
            case 3:
                MaxMediationRewardedVideos.maxRVObj.checkAndLoad(adUnit, reason);
                break;
            case 4:
                if (_maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                    _maxMediationAppOpenController.load(adUnit.getAdUnitId(), reason);
                } else {
                    MaxMediationAppOpen.maxAppOpenObj.checkAndLoad(adUnit, reason);
                }
                break;
        }
    }

    /**
     * After an interstitial closes, replaces loaded low-CPM units, up to the V3 controller's
     * reload count. It walks the type-1 ad-unit names from cheapest to dearest and reloads listed
     * units whose CPM is below the interstitial or rewarded threshold, sending a destroy tracking
     * event for each check it makes.
     */
    public void checkAndReload() {
        Log.d("WordBliss", "mediation log: debug checkAndReload: " + _maxMediationInterstitialHandler.getMaxMediationInterstitialsControllerV3().isReloadEnabled());
        if (_maxMediationInterstitialHandler.getMaxMediationInterstitialsControllerV3().isReloadEnabled()) {
            _maxMediationInterstitialHandler.getMaxMediationInterstitialsControllerV3().updateReloadThreshold();
            HashMap<String, AdUnit> adUnitMap = Mediation.getInstance().getDecisionMaker().getAdUnitsByName(1);
            List<String> loadedAdUnitNames = new ArrayList<>(adUnitMap.keySet());
            int reloadAdUnitCount = _maxMediationInterstitialHandler.getMaxMediationInterstitialsControllerV3().getReloadAdUnitCount();
            List<String> reloadAdUnitList = _maxMediationInterstitialHandler.getMaxMediationInterstitialsControllerV3().getReloadAdUnits();
            double reloadItCpmThreshold = _maxMediationInterstitialHandler.getMaxMediationInterstitialsControllerV3().getReloadItCpmThreshold();
            double reloadRvCpmThreshold = _maxMediationInterstitialHandler.getMaxMediationInterstitialsControllerV3().getReloadRvCpmThreshold();
            try {
                //Sort the list with increasing CPM
                loadedAdUnitNames.sort((name1, name2) -> {
                    return Double.compare(
                            getAdUnitForAdUnitName(name1) != null ? getAdUnitForAdUnitName(name1).getCpm() : 0,
                            getAdUnitForAdUnitName(name2) != null ? getAdUnitForAdUnitName(name2).getCpm() : 0
                    );
                });
            } catch (Exception e) {
                Analytics.logException(e);
            }
            Log.d("WordBliss", "mediation log: checkAndReload: " + loadedAdUnitNames);

            Log.d("WordBliss", "mediation log: debug: checkAndReload: " + reloadAdUnitCount + " - " + reloadAdUnitList);
            for (String adUnitName : loadedAdUnitNames) {
                // Names not in the reload list are skipped, but the count check at the bottom of
                // the loop still runs for them.
                if (reloadAdUnitList.contains(adUnitName)) {
                    AdUnit adUnit = getAdUnitForAdUnitName(adUnitName);
                    // An unloaded unit skips straight to the next name through continue, without
                    // the count check.
                    if (adUnit.getLoaded()) {
                        // Matches names containing the lowercase word interstitial. Each such unit
                        // uses up one reload even when no threshold is ready yet or its CPM is
                        // above the threshold.
                        if (adUnitName.contains("INTERSTITIAL".toLowerCase())) {
                            reloadAdUnitCount--;
                            if (_maxMediationInterstitialHandler.getIsInterstitialReloadThresholdCalculated()) {
                                Log.d("WordBliss", "mediation log: debug: checkAndReload: name:" + adUnitName + " cpm:" + adUnit.getCpm() + " threshold:" + reloadItCpmThreshold);
                                double cpm = adUnit.getCpm();
                                String fireTracking = "fail";
                                // Only CPMs strictly below the threshold are reloaded. For
                                // example, a CPM of 1.2 against a threshold of 1.5 reloads, and
                                // 1.5 against 1.5 does not. Either way the tracking status records
                                // the outcome.
                                if (cpm < reloadItCpmThreshold) {
                                    Log.d("WordBliss", "mediation log: debug: checkAndReload: reloading " + adUnitName);
                                    Mediation.getInstance().getUnifiedTracking().destroyTracking(adUnit, "itCachingV3", "IT_THRESHOLD_HIGHER", 1);
                                    _maxMediationInterstitialHandler.getMaxMediationInterstitialsControllerV3().reload(adUnit, "IT_THRESHOLD_HIGHER");
                                    fireTracking = "success";
                                }

                                String category = "multiple_interstitials";
                                String action = "ad_destroy";
                                String status = fireTracking;
                                String stage = "ad_shown";
                                String abbrAdUnit = cpm + "@" + reloadItCpmThreshold;
                                String adUnitId = adUnit.getAdUnitId() + "@" + adUnit.getName();
                                sendAdTracking(category, action, status, stage, abbrAdUnit, adUnitId);
                            }
                        } else if (adUnitName.contains("VIDEO")) {
                            // Video units use up the reload count only while rewarded units are
                            // part of interstitial caching.
                            if (_maxMediationInterstitialHandler.getRvSwitch()) {
                                reloadAdUnitCount--;
                                if (_maxMediationInterstitialHandler.getIsRewardedVideoReloadThresholdCalculated()) {
                                    Log.d("WordBliss", "mediation log: debug: checkAndReload: name:" + adUnitName + " cpm:" + adUnit.getCpm() + " threshold:" + reloadRvCpmThreshold);

                                    double cpm = adUnit.getCpm();
                                    String fireTracking = "fail";
                                    if (cpm < reloadRvCpmThreshold) {
                                        Log.d("WordBliss", "mediation log: debug: checkAndReload: reloading " + adUnitName);
                                        Mediation.getInstance().getUnifiedTracking().destroyTracking(adUnit, "itCachingV3", "RV_THRESHOLD_HIGHER", 1);
                                        MaxMediationRewardedVideos.maxRVObj.reload(adUnit, "RV_THRESHOLD_HIGHER");
                                        fireTracking = "success";
                                    }

                                    String category = "multiple_interstitials";
                                    String action = "ad_destroy";
                                    String status = fireTracking;
                                    String stage = "ad_shown";
                                    String abbrAdUnit = cpm + "@" + reloadRvCpmThreshold;
                                    String adUnitId = adUnit.getAdUnitId() + "@" + adUnit.getName();
                                    sendAdTracking(category, action, status, stage, abbrAdUnit, adUnitId);
                                }
                            }
                        }
                    } else {
                        continue;
                    }
                }

                // With the fix switch on, the loop stops when the count reaches 0, so a count of 2
                // allows two reload checks. With it off, the loop stops only below 0, which allows
                // one more.
                if (_maxMediationInterstitialHandler.getMaxMediationInterstitialsControllerV3().getDestroyAndReloadFixSwitch()) {
                    if (reloadAdUnitCount <= 0) {
                        Log.d("WordBliss", "mediation log: debug: checkAndReload: reloading count exhausted");
                        break;
                    }
                } else {
                    if (reloadAdUnitCount < 0) {
                        Log.d("WordBliss", "mediation log: debug: checkAndReload: reloading count exhausted");
                        break;
                    }
                }
            }
        }
    }

    public boolean checkAndVerifyAdUnitBasedOnSelectiveInit(String adUnitName) {
        return _maxFeatureController.getSelectiveInitInstance().checkAndVerifyAdUnit(adUnitName);
    }

    /**
     * Sends app-open view-CPM tracking twice: once tied to the ad unit and once as a general
     * counter. It skips ads whose unit is unknown.
     */
    public void fireAoViewCpmTracking(MaxAd maxAd) {
        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if (adUnit == null) {
            return;
        }

        String networkRevenue = maxAd.getNetworkName() + "@" + "";
        try {
            Formatter fmt = new Formatter(Locale.US);
            fmt.format("%.6f", maxAd.getRevenue());
            networkRevenue = networkRevenue + fmt.toString();
            fmt.close();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        // Pairs the best loaded interstitial-side CPM with every available app-open CPM, joined by
        // @.
        String cpmDataAbbr = getMaxITCpm() + "@" + _maxMediationAppOpenController.getAllAppOpenAvailableCpm();
        // The placement field is ad unit id @ network placement @ waterfall name. The waterfall
        // part stays empty when there is none, and @screen_transition is appended when the unit is
        // being shown as a screen-transition ad (used-as 7).
        String aoPlacement = adUnit.getAdUnitId() + "@" + maxAd.getNetworkPlacement() +
                "@";
        if (maxAd.getWaterfall() != null) {
            aoPlacement = aoPlacement + maxAd.getWaterfall().getName();
        }

        if (adUnit.getCurrentlyUsedAs() == 7) {
            aoPlacement = aoPlacement + "@screen_transition";
        }
        sendAdTrackingWithAdUnitId(adUnit, "view_cpm", cpmDataAbbr, networkRevenue, aoPlacement);

        sendAdTracking("app_open", "view_cpm", Mediation.getInstance().getScreen(),
                cpmDataAbbr, networkRevenue, aoPlacement);
    }

    /**
     * Builds the interstitial view-CPM tracking. Its fields are loaded and initialized counts,
     * per-unit CPM data that depends on the V3 or V2 caching mode, the revenue with price bounds,
     * and the placement the ad was shown as. Unknown ad units are skipped.
     */
    public void fireItViewCpmTracking(MaxAd maxAd) {
        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if (adUnit == null) {
            return;
        }

        // The loaded count gets one more when the shown unit's ps ad type is 1.
        int numOfAdUnit = Mediation.getInstance().getInterstitialAdModel().getNumberOfLoadedAdUnits();
        if (adUnit.getPsAdType() == 1) {
            numOfAdUnit = numOfAdUnit + 1;
        }
        // loaded ad units @ initialised ad units @
        String cpmData = numOfAdUnit +
                "@" + _maxMediationInterstitialHandler.getNumberOfAdUnitsInitialised() +
                "@";
        AdUnit rv1AdUnit = getAdUnitForAdUnitName("VIDEO_1");
        AdUnit rv2AdUnit = getAdUnitForAdUnitName("VIDEO_2");

        String rv1Data = "";
        if (rv1AdUnit != null) {
            // A loaded rewarded unit reports its stored CPM. If it is the unit now being shown,
            // its revenue is turned back into CPM, for example 0.004 × 1000 = 4.000000. Otherwise
            // the field stays empty.
            if (rv1AdUnit.getLoaded()) {
                rv1Data = String.format(Locale.US, "%.6f", rv1AdUnit.getCpm());
            } else if (rv1AdUnit.getName().equals(maxAd.getPlacement())) {
                rv1Data = String.format(Locale.US, "%.6f", maxAd.getRevenue() * 1000);
            }
        }

        String rv2Data = "";
        if (rv2AdUnit != null) {
            if (rv2AdUnit.getLoaded()) {
                rv2Data = String.format(Locale.US, "%.6f", rv2AdUnit.getCpm());
            } else if (rv2AdUnit.getName().equals(maxAd.getPlacement())) {
                rv2Data = String.format(Locale.US, "%.6f", maxAd.getRevenue() * 1000);
            }
        }

        String cpm = "" + maxAd.getRevenue();
        String adUnitData = adUnit.getAdUnitId() + "@" + adUnit.getName();
        String adUnitCpmData = "";

        InterstitialController itController = mediation.getMediationItHandler();
        if (itController.isItCachingV3EnabledForUser()) {
            cpmData = cpmData + itController.getRvbSwitchForItCachingV2OrV3() + "@" +
                    itController.getRvSwitchForItCachingV2OrV3();

            adUnitCpmData = _maxMediationInterstitialHandler.getMaxMediationInterstitialsControllerV3().getAbbrAdUnitNamesToCpmData(maxAd) +
                    "@" + "RV1-" + rv1Data + "@" + "RV2-" + rv2Data
            ;

            // The V3 revenue field is revenue@ceil@ceil-active@floor@floor-active@dynamic-bid
            // data. A ceiling counts as active when it is neither 0.0 nor 1000.0, and a floor
            // counts when it is not 0.0 and the floor switch is on.
            cpm = cpm + "@"
                    + adUnit.getCpmCeil() + "@"
                    + (!adUnit.getCpmCeil().equals("0.0") && !adUnit.getCpmCeil().equals("1000.0")) + "@"
                    + adUnit.getCpmFloor() + "@"
                    + (!adUnit.getCpmFloor().equals("0.0") && _maxMediationInterstitialHandler.getFloorSwitch()) + "@"
                    + adUnit.getDynamicBidTrackingDataForIT();
        } else if (itController.isItCachingV2EnabledForUser()) {
            cpmData = cpmData + _maxMediationInterstitialHandler.isRvBackFillAdUnitAvailable();
            adUnitCpmData = "" + (rv1AdUnit == null ? 0.0 : rv1AdUnit.getCpm()) + "@" +
                    (rv2AdUnit != null ? rv2AdUnit.getCpm() : 0.0) +
                    "@" + adUnit.getViewCount()
            ;
            adUnitData = adUnitData + "@" + _maxMediationInterstitialHandler.getCPMDataForAllAdUnits(maxAd);
        }

        // placement the interstitial was shown as: mid puzzle, screen transition or regular
        if (adUnit.isInterstitialShownAsMidPuzzleAd() || adUnit.isRvBackFillShownAsMidPuzzleAd() || adUnit.isRvShownAsMidPuzzleAd()) {
            adUnitData = adUnitData + "@mid_interstitial";
        } else if (adUnit.isAppOpenShownAsScreenTransitionAd() || adUnit.isInterstitialShownAsScreenTransitionAd() ||
                adUnit.isRvBackFillShownAsScreenTransitionAd()) {
            adUnitData = adUnitData + "@screen_transition";
        } else {
            adUnitData = adUnitData + "@interstitial";
        }
        // The last field is 1 when a rewarded ad was not shown because of a forced close, and 0
        // otherwise.
        adUnitData = adUnitData + "@" + (mediation.getMediationMidPuzzleHandler().isRvNotShownDueToForceClose() ? "1" : "0");

        sendAdTracking("multiple_interstitials", "view_cpm", cpmData, adUnitCpmData, cpm, adUnitData);
    }

    /**
     * Lowercases the name, then applies the first rule that matches. For example, INTERSTITIAL_2
     * becomes IT2, INTERSTITIAL becomes IT, VIDEO_1 becomes RV1, and RV_BACKFILL becomes VI. Any
     * other name comes back lowercased, so BANNER becomes banner.
     */
    public String getAbbreviationFromAdUnitName(String adUnitName) {
        String abbr = adUnitName.toLowerCase();
        if (abbr.contains("INTERSTITIAL".toLowerCase() + "_")) {
            abbr = abbr.replace("INTERSTITIAL".toLowerCase() + "_", "IT");
        } else if (abbr.contains("INTERSTITIAL".toLowerCase())) {
            abbr = abbr.replace("INTERSTITIAL".toLowerCase(), "IT");
        } else if (abbr.contains("VIDEO".toLowerCase() + "_")) {
            abbr = abbr.replace("VIDEO".toLowerCase() + "_", "RV");
        } else if (abbr.equals("RV_BACKFILL".toLowerCase())) {
            abbr = "VI";
        }
        return abbr;
    }

    @Override
    public AdUnit getAdUnitForAdUnitId(String adUnitId) {
        return Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitId(adUnitId);
    }

    /**
     * Maps the general names APP_OPEN, INTERSTITIAL and BANNER to the first concrete unit when the
     * matching multiple-caching mode is on. BANNER then becomes banner_0. Callers that ask by
     * general name, such as isAdUnitAvailable("APP_OPEN"), rely on this mapping.
     */
    @Override
    public AdUnit getAdUnitForAdUnitName(String adUnitName) {
        if (_maxMediationAppOpenController.isCachingMultipleAppOpenOn() && adUnitName.equals("APP_OPEN")) {
            adUnitName = _maxMediationAppOpenController.getFirstAppOpenName();
        }

        if (_maxMediationInterstitialHandler.isCachingMultipleInterstitialsOn() && adUnitName.equals("INTERSTITIAL")) {
            adUnitName = Mediation.getInstance().getInterstitialAdModel().getFirstInterstitialName();
        }

        if (_maxMediationBannerHandler.isMultipleBannerCachingOn() && adUnitName.equals("BANNER")) {
            adUnitName = "BANNER".toLowerCase() + "_0";
        }

        return Mediation.getInstance().getDecisionMaker().getAdUnitForAdUnitName(adUnitName);
    }

    /**
     * Returns whether updateAdUnits has received a non-empty payload, not whether anything was
     * computed from it.
     */
    public boolean getAdUnitsComputed() {
        return updateAdUnitsReceived;
    }

    /**
     * Returns loaded counts by slot: 0 for banners, 1 for interstitials, 2 for rewarded and 3 for
     * app open.
     */
    @Override
    public int[] getAdUnitsLoadedForAllAdTypes() {
        int[] result = new int[4];
        String[] interstitialAdUnits = {"INTERSTITIAL", "RV_BACKFILL"};
        String[] videoAdUnits = {"VIDEO_1", "VIDEO_2", "VIDEO_3"};

        result[0] = 0;
        result[1] = 0;
        result[2] = 0;
        result[3] = 0;

        result[0] = _maxMediationBannerHandler.getNumberOfLoadedAdUnits();
        if (_maxMediationInterstitialHandler.isCachingMultipleInterstitialsOn()) {
            result[1] = Mediation.getInstance().getInterstitialAdModel().getNumberOfLoadedAdUnits();
        } else {
            // Without multiple caching, the interstitial slot counts INTERSTITIAL and RV_BACKFILL
            // availability, so it ranges from 0 to 2.
            for (int i = 0; i < interstitialAdUnits.length; i++) {
                if (isAdUnitAvailable(interstitialAdUnits[i])) {
                    result[1] += 1;
                }
            }
        }

        // Rewarded availability also counts as true whenever cross-promo ads can show, so this
        // slot can reach 3 with nothing loaded.
        for (String s : videoAdUnits) {
            if (isAdUnitAvailable(s)) {
                result[2] += 1;
            }
        }

        if (_maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
            result[3] = _maxMediationAppOpenController.getNumberOfLoadedAdUnits();
        } else {
            result[3] = isAdUnitAvailable("APP_OPEN") ? 1 : 0;
        }

        return result;
    }

    public int getBannerVariant() {
        return bannerVariant;
    }

    /**
     * Starts a view-time load for the named unit and returns whatever the chosen handler returns.
     * Type 1 goes to interstitials and type 4 to the app-open path for the current caching mode.
     * Every other type goes to rewarded.
     */
    public boolean getBids(String name) {
        AdUnit adUnit = getAdUnitForAdUnitName(name);
        if (adUnit.getMediationAdType() == 1) {
            return _maxMediationInterstitialHandler.getBids(adUnit.getAdUnitId(), adUnit.getPsAdType());
        } else if (adUnit.getMediationAdType() == 4) {

            if (_maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                return _maxMediationAppOpenController.load(adUnit.getAdUnitId(), "view");
            } else {
                return MaxMediationAppOpen.maxAppOpenObj.getBids(adUnit.getPsAdType(), "view");
            }

        } else {
            return MaxMediationRewardedVideos.maxRVObj.getBids(adUnit.getPsAdType(), "view");
        }
    }

    public boolean getConsentStatus() {
        return isConsentGranted;
    }

    public CustomAdUnitInit getCustomAdUnitInitInstance() {
        return _customAdUnitInit;
    }

    public String getDefaultAppOpenAdUnitNames() {
        String appOpenAdUnit;
        if (_maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
            appOpenAdUnit = _maxMediationAppOpenController.getDefaultAppOpenAdUnitNames();

        } else {
            appOpenAdUnit = "APP_OPEN";
        }
        return appOpenAdUnit;
    }

    public int getInterstitialVariant() {
        return interstitialVariant;
    }

    public MaxFeatureController getMaxFeatureControllerInstance() {
        return _maxFeatureController;
    }

    /**
     * Best interstitial-side CPM: the higher of the top loaded interstitial CPM and the
     * RV_BACKFILL CPM, where a missing backfill counts as 0. For example, 3.2 and 4.1 give 4.1.
     */
    public double getMaxITCpm() {
        double cpm = 0;
        double itCpm = 0;
        double riCpm = 0;

        itCpm = Mediation.getInstance().getInterstitialAdModel().getMaxLoadedCpmForInterstitial();

        riCpm = getInstance().getAdUnitForAdUnitName("RV_BACKFILL") != null ? getInstance().getAdUnitForAdUnitName("RV_BACKFILL").getCpm() : 0;
        cpm = Math.max(itCpm, riCpm);
        return cpm;
    }

    public boolean getMaxInitComplete() {
        return maxInitComplete;
    }

    /**
     * Best CPM an interstitial show could reach. Backfill joins only when its switch is on, and
     * rewarded units join only when theirs is. The multiplier is applied only when asked for. For
     * example, interstitial 3 and backfill 5 give 5, and with the multiplier 1.2 and rewarded CPMs
     * 4 and 6 the result is max(5, 7.2) = 7.2.
     */
    public double getMaxLoadedCpm(boolean multiplier) {
        double cpm = 0;
        double itCpm = 0;
        double rv1Cpm = 0;
        double rv2Cpm = 0;
        double riCpm = 0;
        double rvItCpm = 0;
        double multiItCpm = 0;
        double multi = 1;

        itCpm = Mediation.getInstance().getInterstitialAdModel().getMaxLoadedCpmForInterstitial();

        rv1Cpm = (getAdUnitForAdUnitName("VIDEO_1") != null) ? getAdUnitForAdUnitName("VIDEO_1").getCpm() : 0;
        rv2Cpm = getAdUnitForAdUnitName("VIDEO_2") != null ? getAdUnitForAdUnitName("VIDEO_2").getCpm() : 0;
        riCpm = (getAdUnitForAdUnitName("RV_BACKFILL") != null) ? getAdUnitForAdUnitName("RV_BACKFILL").getCpm() : 0;
        if (getMaxMediationInterstitialHandler().getRvbSwitch()) {
            rvItCpm = Math.max(itCpm, riCpm);
        } else {
            rvItCpm = itCpm;
        }
        if (multiplier) {
            multi = getMaxMediationInterstitialHandler().getRvMultiplierValue();
        }
        if (getMaxMediationInterstitialHandler().getRvSwitch()) {
            multiItCpm = Math.max(rvItCpm, (Math.max(rv1Cpm * multi, rv2Cpm * multi)));
        } else {
            multiItCpm = rvItCpm;
        }
        cpm = multiItCpm;
        return cpm;
    }

    public MaxMediationAppOpenController getMaxMediationAppOpenController() {
        return _maxMediationAppOpenController;
    }

    public MaxMediationBannerHandler getMaxMediationBannerHandler() {
        return _maxMediationBannerHandler;
    }

    public MaxMediationInterstitialHandler getMaxMediationInterstitialHandler() {
        return _maxMediationInterstitialHandler;
    }

    /**
     * Counts each colon-separated token that isAdUnitAvailable accepts, repeats included. For
     * example, "APP_OPEN:INTERSTITIAL" with only the interstitial ready gives 1.
     */
    public int getNumberOfAdUnitsAvailable(String colonSeparatedAdUnitNames) {
        int numberOfAdUnitsAvailable = 0;
        String[] adUnitIds = colonSeparatedAdUnitNames.split(":");
        for (String adUnitId : adUnitIds) {
            if (this.isAdUnitAvailable(adUnitId)) {
                numberOfAdUnitsAvailable++;
            }
        }
        return numberOfAdUnitsAvailable;
    }

    public int getNumberOfAdUnitsInitialized(int adType) {
        int numberOfAdUnitsInitialized = 0;
        switch (adType) {
            case 2:
                numberOfAdUnitsInitialized = _maxMediationBannerHandler.getNumberOfAdUnitsInitialised();
                break;
            case 1:
                numberOfAdUnitsInitialized = _maxMediationInterstitialHandler.getNumberOfAdUnitsInitialised();
                break;
            // Rewarded always reports 3 here, and single app-open reports 1. Types not listed
            // report 0.
            case 3:
                numberOfAdUnitsInitialized = 3;
                break;
            case 4:
                if (_maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                    numberOfAdUnitsInitialized = _maxMediationAppOpenController.getNumberOfAdUnitsInitialised();
                } else {
                    numberOfAdUnitsInitialized = 1;
                }
                break;
        }
        return numberOfAdUnitsInitialized;
    }

    /**
     * Adds one entry per feature holding its enabled flag and stored runtimes. Each entry is a
     * JSON object turned into a string, not a nested object. If something throws, the exception is
     * logged and the entries added so far stay in the returned object, which is the one passed in.
     */
    @Override
    public JSONObject getSessionData(JSONObject json) {
        try {
            JSONObject maxVariant = new JSONObject();
            maxVariant.put("initMaxVariantExp", AdsGameSpecific.getIsMaxSingleAdTypeExperimentEnabled());
            maxVariant.put("maxVariantRuntimes", AdsGameSpecific.loadMaxSingleAdTypeRuntime());
            json.put("maxVariantInfo", maxVariant.toString());

            JSONObject dtObj = new JSONObject();
            dtObj.put("initDT", AdsGameSpecific.getIsDTBuildFeatureEnabled());
            dtObj.put("dtRuntimes", AdsGameSpecific.loadAdmonMaxDTBuildRuntime());
            json.put("dtInfo", dtObj.toString());

            JSONObject ecObj = new JSONObject();
            ecObj.put("initEC", AdsGameSpecific.getIsEarlyCohortFeatureEnabled());
            ecObj.put("ecRuntimes", AdsGameSpecific.loadAdmonMaxECRuntime());
            json.put("ecInfo", ecObj.toString());

            JSONObject pcbObj = new JSONObject();
            pcbObj.put("initPCB", AdsGameSpecific.getIsPriceCeilingBannerFeatureEnabled());
            pcbObj.put("pcbRuntimes", AdsGameSpecific.loadAdmonMaxPCBRuntime());
            json.put("pcbInfo", pcbObj.toString());

            JSONObject pcfitObj = new JSONObject();
            pcfitObj.put("initPCFIT", AdsGameSpecific.getIsPriceCeilingInterstitialFeatureEnabled());
            pcfitObj.put("pcfitRuntimes", AdsGameSpecific.loadAdmonMaxPCFITRuntime());
            json.put("pcfitInfo", pcfitObj.toString());

            JSONObject pfrvObj = new JSONObject();
            pfrvObj.put("initPFRV", AdsGameSpecific.getIsPriceFloorRewardedVideoFeatureEnabled());
            pfrvObj.put("pfrvRuntimes", AdsGameSpecific.loadAdmonMaxPFRVRuntime());
            json.put("pfrvInfo", pfrvObj.toString());

            JSONObject itCachingObj = new JSONObject();
            itCachingObj.put("itCachingInit", AdsGameSpecific.getIsItCachingEnabled());
            itCachingObj.put("itCachingRuntime", AdsGameSpecific.loadItCachingRuntime());
            json.put("itCachingInfo", itCachingObj.toString());

            JSONObject rvCachingObj = new JSONObject();
            rvCachingObj.put("rvCachingInit", AdsGameSpecific.getIsRvCachingEnabled());
            rvCachingObj.put("rvCachingRuntime", AdsGameSpecific.loadRvCachingRuntime());
            json.put("rvCachingInfo", rvCachingObj.toString());

            JSONObject cmbObj = new JSONObject();
            cmbObj.put("initCachingMultipleBanners", AdsGameSpecific.getIsMultipleBannerCachingFeatureEnabled());
            cmbObj.put("cmbRuntimes", AdsGameSpecific.loadMultipleBannerCachingRuntime());
            json.put("cmbInfo", cmbObj.toString());

            JSONObject cmitObj = new JSONObject();
            cmitObj.put("initCachingMultipleInterstitials", AdsGameSpecific.getIsCachingMultipleInterstitialFeatureEnabled());
            cmitObj.put("cmitRuntimes", AdsGameSpecific.loadCachingMultipleInterstitialRuntime());
            json.put("cmitInfo", cmitObj.toString());

            JSONObject caitObj = new JSONObject();
            caitObj.put("initCustomAdUnit", mediation.gameSpecificAdmonCallback.getIsCustomAdUnitEnabled());
            caitObj.put("customAdUnitRuntime", _customAdUnitInit.loadAdmonCustomAdUnitRuntime());
            json.put("caitInfo", caitObj.toString());

            JSONObject itCachingV3Obj = new JSONObject();
            itCachingV3Obj.put("initITCachingV3", mediation.gameSpecificAdmonCallback.getIsITCachingV3Enabled());
            itCachingV3Obj.put("itcv3Runtimes", _maxMediationInterstitialHandler.loadAdmonITCachingV3Runtime());
            json.put("itcv3Info", itCachingV3Obj.toString());
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return json;
    }

    public int getVideoVariant() {
        return videoVariant;
    }

    /**
     * Records consent both in the SDK privacy settings and here. After a CMP decision it only
     * forwards the status to the custom adapter. A non-CMP call also starts the SDK, or finishes
     * ad-unit setup if the SDK is already running.
     */
    @Override
    public void grantConsent(boolean cmp) {
        Log.i("WordBliss", "mediation log:  max: privacy: grant consent");
        Track.trackCounter("consent", "max_mediation", "true", "", "", "", "", "", "");
        AppLovinPrivacySettings.setHasUserConsent(true);
        AppLovinPrivacySettings.setDoNotSell(false);
        consentChecked = true;
        isConsentGranted = true;
        if (cmp) {
            CustomAdapterController.getInstance().updateConsentStatus(isConsentGranted);
        }
        try {
            Track.trackCounter("consent_sdk", "max_mediation",
                    AppLovinPrivacySettings.hasUserConsent(mediation.getMActivity()) + "",
                    "", "", "", "", "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
        // debug tracking
        try {
            String isCmpUser = mediation.gameSpecificAdmonCallback.isCMPVariantUser() + "";
            String isInitDone = maxInitComplete + "";

            String trackingParam = cmp + "";
            Track.trackCounter("debug", "grant", isCmpUser, isInitDone, trackingParam, "", "", "", "");
        } catch (Exception e) {
            // safely suppress
        }
        // init(true) skips the CMP gate. If the SDK is already running, only the ad-unit setup is
        // still pending, and checkAndInitAdUnits does it now that consentChecked is true.
        if (!cmp) {
            if (!maxInitComplete) {
                init(true);
            } else {
                checkAndInitAdUnits();
            }
        }
    }

    /**
     * The Dart method name comes in argument a. The result is true only for a name matched below,
     * and false when a is missing or not recognized.
     */
    @Override
    public boolean handleDartCall(MethodCall call) {
        String method = call.argument("a");
        boolean isCallHandled = false;
        if (method != null) {
            isCallHandled = true;
            switch (method) {
                case "setITCachingV3Data":
                    setITCachingV3Data(call);
                    break;
                case "setBannerCPMCeil":
                    setBannerPriceCeilingCPM(call.argument("adUnit"), call.argument("cpmCeil"), call.argument("cpmFloor"), call.argument("avgCpm"));
                    break;
                case "setRewardedVideoPriceFloor":
                    setRewardedVideoPriceFloorCPM(call);
                    break;
                case "setCachingMultipleInterstitialsData":
                    setCachingMultipleInterstitialsData(call);
                    break;
                case "setInterstitialCPMCeil":
                    setInterstitialPriceCeilingCPM(call);
                    break;
                case "newCPMCeilAfterBannerImpression":
                    newCPMCeilAfterBannerImpressionReceived(call.argument("cpmCeil"), call.argument("cpmFloor"));
                    break;
                case "setMultipleBannersCachingData":
                    setMultipleBannersCachingData(call);
                    break;
                case "setCachingMultipleInterstitialsDynamicBid":
                    setCachingMultipleInterstitialsDynamicBid(call);
                    break;
                case "setAppOpenDynamicBid":
                    setAppOpenDynamicBid(call);
                    break;
                case "updateCustomUnitsParameter":
                    _customAdUnitInit.setCustomUnitsParameter(call);
                    break;
                default:
                    isCallHandled = false;
                    break;
            }
        }
        return isCallHandled;
    }

    @Override
    public void handleOnLowMemoryWarning() {
        _customAdUnitInit.handleOnLowMemoryWarning();
    }

    /**
     * Looks up BANNER, which maps to banner_0 under multiple banner caching. With no unit, it
     * clears both the show flag and the show-at-start flag, so a banner added later starts hidden.
     * Only a type-2 unit is hidden.
     */
    @Override
    public boolean hideBanner() {
        boolean result = false;
        AdUnit adUnit = getAdUnitForAdUnitName("BANNER");
        if (adUnit == null) {
            _maxMediationBannerHandler.setShouldShowBanner(false);
            _maxMediationBannerHandler.setBannerShowStatusAtStart(false);
            return false;
        }
        Log.d("WordBliss", "mediation log: max: multiple banners: hidePlacement: " + adUnit.getJSONObject().toString());
        if (adUnit.getMediationAdType() == 2) {
            result = _maxMediationBannerHandler.hidePlacement();
        }
        return result;
    }

    /**
     * Feature setup runs on every call, before any gate. The SDK start itself is guarded by
     * maxInitComplete and maxInitInProgress, so repeat calls do not start it again.
     */
    @Override
    public void init(boolean cmpCheck) {
        // Initializing eligible features
        _maxFeatureController.init();

        // CMP Check
        if (cmpCheck || !mediation.gameSpecificAdmonCallback.isCMPVariantUser() || consentChecked) {
            // Users eligible for the ads-init delay do not start here. Only a debug counter with a
            // timestamp is recorded.
            if (!mediation.gameSpecificAdmonCallback.getIsEligibleForAdsInitDelay()) {
                if (!maxInitComplete && !maxInitInProgress) {
                    // When initMax puts off startup, the APS variants and session-start memory
                    // tracking are skipped too, and they run on the retry.
                    if (!initMax()) {
                        return;
                    }

                    maxMediationAPS.loadAdmonAPSEligibleVariants();

                    // send memory tracking on session start
                    TrackingHandler.getInstance().sendSessionStartMemoryTracking();
                }
            } else {
                Track.trackCounter("debug", "delayed_ad_init", "ads_init", "stopped", "", "", MediationUtil.getCurrentTimestampMs() + "", "", "");
            }
        } else {
            Track.trackCounter("debug", "cmp", "ads_init", "stopped", "", "", MediationUtil.getCurrentTimestampMs() + "", "", "");
        }
    }

    /**
     * Chooses the default flow so that selective init can start without computed ad units, then
     * tries to start if a consent decision already exists.
     */
    @Override
    public void initMediationDefault() {
        selectiveInitByDefaultFlow = true;
        checkAndInitMaxBasedOnSelectiveInitStatus();
    }

    /**
     * An unknown name is unavailable. A banner unit counts as available whenever it exists. A
     * rewarded unit also counts when cross-promo ads can show. Unlisted types are unavailable.
     */
    public boolean isAdUnitAvailable(String adUnitName) {
        AdUnit adUnit = this.getAdUnitForAdUnitName(adUnitName);
        if (adUnit == null) return false;
        boolean isAdUnitAvailable = false;
        switch (adUnit.getMediationAdType()) {
            case 2:
                isAdUnitAvailable = true;
                break;
            case 1:
                isAdUnitAvailable = _maxMediationInterstitialHandler.isAdUnitAvailable(adUnit);
                break;
            case 3:
                if (MaxMediationRewardedVideos.maxRVObj.isAdUnitAvailable(adUnitName) || PSXpromoAds.canShowPSXpromoAds()) isAdUnitAvailable = true;
                break;
            case 4:
                if (_maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                    isAdUnitAvailable = _maxMediationAppOpenController.isAdUnitAvailable(adUnit);
                } else {
                    isAdUnitAvailable = MaxMediationAppOpen.maxAppOpenObj.isAdUnitAvailable(adUnitName);
                }
                break;
        }
        return isAdUnitAvailable;
    }

    /**
     * True if any full-screen path is playing. The single app-open object is checked in every
     * mode, and the multiple app-open controller only while multiple caching is on.
     */
    @Override
    public boolean isAnyFullScreenAdPlaying() {
        return (_maxMediationInterstitialHandler.isAnyFullScreenAdPlaying() ||
                MaxMediationRewardedVideos.maxRVObj.getIsAdPlaying() ||
                MaxMediationAppOpen.maxAppOpenObj.getIsAdPlaying() ||
                (_maxMediationAppOpenController.isCachingMultipleAppOpenOn() && _maxMediationAppOpenController.getIsAdPlaying()) ||
                MaxMediationMidPuzzleAds.getMaxMediationMidPuzzleAds().getIsPlacementPlaying() ||
                MaxMediationScreenTransitionAds.getMaxMediationScreenTransitionAds().getIsPlacementPlaying());
    }

    public boolean isMultipleAppOpenCachingOn() {
        return _maxMediationAppOpenController.isCachingMultipleAppOpenOn();
    }

    /**
     * Reports 0 unless the user is eligible for app open or screen-transition ads, the same check
     * checkAndInitAppOpenAds uses.
     */
    @Override
    public int numberOfAppOpenAdUnitsLoaded() {
        if ((mediation.getMediationAoHandler().getAppOpenExpEligible() || Mediation.getInstance().getFeatureController().getAdsSdk().getStaEligibility())) {
            if (_maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                return _maxMediationAppOpenController.getNumberOfLoadedAdUnits();
            } else {
                return isAdUnitAvailable("APP_OPEN") ? 1 : 0;
            }
        }
        return 0;
    }

    /**
     * Every callback below finds its AdUnit by the MAX ad unit id and ignores ids it cannot find.
     * Display-side events go by currentlyUsedAs, meaning how the unit is being shown now, rather
     * than by its mediation type: 1 for interstitial, 2 for banner, 3 for rewarded, 4 for app
     * open, 5 for mid-puzzle and 7 for screen transition.
     */
    @Override
    public void onAdClicked(MaxAd maxAd) {
        Log.d("WordBliss", "mediation log: max: onAdClicked " + maxAd.getPlacement());
        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if (adUnit == null) {
            return;
        }
        // Network and creative details are stored before dispatch, so the handlers and decision
        // maker see the ad that was clicked.
        Mediation.getInstance().getDecisionMaker().updateAdInfo(adUnit.getName(), maxAd.getNetworkName(), maxAd.getNetworkPlacement(), maxAd.getCreativeId(), maxAd.getAdReviewCreativeId(), maxAd.getWaterfall() == null ? null : maxAd.getWaterfall().getName());
        Mediation.getInstance().getDecisionMaker().onAdClicked(1, adUnit.getName());

        int currentPsAdType = adUnit.getPsAdType();
        int currentlyUsedAs = adUnit.getCurrentlyUsedAs();
        Log.d("WordBliss", "mediation log: checking currentlyUsed: onAdClicked: " + currentPsAdType + " " + currentlyUsedAs);
        switch (currentlyUsedAs) {
            case 1:
                _maxMediationInterstitialHandler.onAdClicked(maxAd);
                break;
            case 2:
                _maxMediationBannerHandler.onAdClicked(maxAd);
                break;
            case 3:
                MaxMediationRewardedVideos.maxRVObj.onAdClicked(maxAd);
                break;
            case 4:
                if (_maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                    _maxMediationAppOpenController.onAdClicked(maxAd);
                } else {
                    MaxMediationAppOpen.maxAppOpenObj.onAdClicked(maxAd);
                }
                // A click on an app-open show is also reported to the mid-puzzle handler.
                MaxMediationMidPuzzleAds.getMaxMediationMidPuzzleAds().onAdClicked(maxAd);
                break;
            case 5:
                MaxMediationMidPuzzleAds.getMaxMediationMidPuzzleAds().onAdClicked(maxAd);
                break;
            case 7:
                MaxMediationScreenTransitionAds.getMaxMediationScreenTransitionAds().onAdClicked(maxAd);
                break;
        }
    }

    @Override
    public void onAdCollapsed(MaxAd maxAd) {
        Log.d("WordBliss", "mediation log: max: onAdCollapsed " + maxAd.getPlacement());
    }

    /**
     * Dispatches the failure, starts a new load through checkAndLoad with reason view_failed, and
     * then clears the unit's show state.
     */
    @Override
    public void onAdDisplayFailed(MaxAd maxAd, @NonNull MaxError maxError) {
        Log.d("WordBliss", "mediation log: max: onAdDisplayFailed " + maxAd.getPlacement());
        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if (adUnit == null) {
            return;
        }

        Mediation.getInstance().getDecisionMaker().updateAdInfo(adUnit.getName(), maxAd.getNetworkName(), maxAd.getNetworkPlacement(), maxAd.getCreativeId(), maxAd.getAdReviewCreativeId(), maxAd.getWaterfall() == null ? null : maxAd.getWaterfall().getName());
        Mediation.getInstance().getDecisionMaker().onAdDisplayFailed(1, adUnit.getName(), maxError.toString());

        int currentPsAdType = adUnit.getPsAdType();
        int currentlyUsedAs = adUnit.getCurrentlyUsedAs();
        Log.d("WordBliss", "mediation log: checking currentlyUsed: onAdDisplayFailed: " + currentPsAdType + " " + currentlyUsedAs);
        switch (currentlyUsedAs) {
            case 1:
                _maxMediationInterstitialHandler.onAdDisplayFailed(maxAd, maxError);
                break;
            case 2:
                _maxMediationBannerHandler.onAdDisplayFailed(maxAd, maxError);
                break;
            case 3:
                MaxMediationRewardedVideos.maxRVObj.onAdDisplayFailed(maxAd, maxError);
                break;
            case 4:
                if (_maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                    _maxMediationAppOpenController.onAdDisplayFailed(maxAd, maxError);
                } else {
                    MaxMediationAppOpen.maxAppOpenObj.onAdDisplayFailed(maxAd, maxError);
                }
                MaxMediationMidPuzzleAds.getMaxMediationMidPuzzleAds().onAdDisplayFailed(maxAd, maxError);
                break;
            case 5:
                MaxMediationMidPuzzleAds.getMaxMediationMidPuzzleAds().onAdDisplayFailed(maxAd, maxError);
                break;
            case 7:
                MaxMediationScreenTransitionAds.getMaxMediationScreenTransitionAds().onAdDisplayFailed(maxAd, maxError);
                break;
        }
        // The load goes by mediation type, not used-as. The reset comes after the switch because
        // the switch reads currentlyUsedAs, and clearing it first would route nothing.
        this.checkAndLoad(adUnit, "view_failed");
        adUnit.resetCurrentlyUsedAs();
        // resetting show multiplier
        adUnit.setShowMultiplier(1.0);
    }

    /**
     * Stores ad details and the displayed revenue first. Interstitial and mid-puzzle shows then
     * update the last interstitial show time. Banners (2) have no case here.
     */
    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        Log.d("WordBliss", "mediation log: max: onAdDisplayed " + maxAd.getPlacement() + " " + maxAd.getNetworkName());
        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if (adUnit == null) {
            return;
        }

        Mediation.getInstance().getDecisionMaker().updateAdInfo(adUnit.getName(), maxAd.getNetworkName(), maxAd.getNetworkPlacement(), maxAd.getCreativeId(), maxAd.getAdReviewCreativeId(), maxAd.getWaterfall() == null ? null : maxAd.getWaterfall().getName());
        Mediation.getInstance().getDecisionMaker().onAdDisplayed(1, adUnit.getName(), maxAd.getRevenue());

        int currentlyUsedAs = adUnit.getCurrentlyUsedAs();
        switch (currentlyUsedAs) {
            case 1:
                mediation.getMediationItHandler().setLastInterstitialShowTime();
                _maxMediationInterstitialHandler.onAdDisplayed(maxAd);
                break;
            case 3:
                // Rewarded shows get a start event before the display event.
                MaxMediationRewardedVideos.maxRVObj.onRewardedVideoStarted(maxAd);
                MaxMediationRewardedVideos.maxRVObj.onAdDisplayed(maxAd);
                break;
            case 4:
                if (_maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                    _maxMediationAppOpenController.onAdDisplayed(maxAd);
                } else {
                    MaxMediationAppOpen.maxAppOpenObj.onAdDisplayed(maxAd);
                }
                break;
            case 5:
                mediation.getMediationItHandler().setLastInterstitialShowTime();
                MaxMediationMidPuzzleAds.getMaxMediationMidPuzzleAds().onAdDisplayed(maxAd);
                break;
            case 7:
                MaxMediationScreenTransitionAds.getMaxMediationScreenTransitionAds().onAdDisplayed(maxAd);
                break;
        }
    }

    @Override
    public void onAdExpanded(MaxAd maxAd) {
        Log.d("WordBliss", "mediation log: max: onAdExpanded " + maxAd.getPlacement());
    }

    /**
     * Dispatches the close by used-as and then clears the unit's show state and show multiplier,
     * so the unit's next show starts from its default state.
     */
    @Override
    public void onAdHidden(MaxAd maxAd) {
        Log.d("WordBliss", "mediation log: max: onAdHidden " + maxAd.getPlacement());
        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if (adUnit == null) {
            return;
        }

        Mediation.getInstance().getDecisionMaker().onAdHidden(1, adUnit.getName());
        int currentPsAdType = adUnit.getPsAdType();
        int currentlyUsedAs = adUnit.getCurrentlyUsedAs();
        Log.d("WordBliss", "mediation log: checking currentlyUsed: onAdHidden: " + currentPsAdType + " " + currentlyUsedAs);
        switch (currentlyUsedAs) {
            case 1:
                _maxMediationInterstitialHandler.onAdHidden(maxAd);
                // After an interstitial closes, low-CPM loaded units may be reloaded, up to the V3
                // controller's reload count.
                this.checkAndReload();
                break;
            case 3:
                // An interstitial-type unit used as rewarded raises no reward callback, so the
                // reward is granted here with a null MaxReward before the completed and hidden
                // events.
                if (adUnit.getMediationAdType() == 1) {
                    MaxMediationRewardedVideos.maxRVObj.onUserRewarded(maxAd, null);
                }
                MaxMediationRewardedVideos.maxRVObj.onRewardedVideoCompleted(maxAd);
                MaxMediationRewardedVideos.maxRVObj.onAdHidden(maxAd);
                break;
            case 4:
                if (_maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                    _maxMediationAppOpenController.onAdHidden(maxAd);
                } else {
                    MaxMediationAppOpen.maxAppOpenObj.onAdHidden(maxAd);
                }
                break;
            case 5:
                MaxMediationMidPuzzleAds.getMaxMediationMidPuzzleAds().onAdHidden(maxAd);
                break;
            case 7:
                MaxMediationScreenTransitionAds.getMaxMediationScreenTransitionAds().onAdHidden(maxAd);
                break;
        }

        adUnit.resetCurrentlyUsedAs();
        // resetting show multiplier
        adUnit.setShowMultiplier(1.0);
    }

    /**
     * Latency tracking is sent before the lookup, so it covers unknown ids as well. Loads go by
     * mediation type, because a load is not tied to any current show.
     */
    @Override
    public void onAdLoadFailed(@NonNull String adUnitId, MaxError error) {
        Log.d("WordBliss", "mediation log: max: onAdLoadFailed " + adUnitId + ", " + error.getMessage());
        TrackingHandler.getInstance().sendLatencyTracking(adUnitId, error);
        AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
        if (adUnit == null) {
            return;
        }
        Mediation.getInstance().getDecisionMaker().onAdLoadFailed(1, adUnit.getName(), error.toString());

        switch (adUnit.getMediationAdType()) {
            case 2:
                _maxMediationBannerHandler.onAdLoadFailed(adUnitId, error);
                // Custom adapter request tracking runs only for the flows active for that format.
                // The external flow gets false here, meaning the load failed, and the rewarded
                // format is tagged w2e.
                if (CustomAdapterController.getInstance().isInternalFlowRunningForBanners()) {
                    CustomAdapterController.getInstance()
                            .fireRequestTrackingForInternalFlowLogic("banner", adUnitId);
                }
                if (CustomAdapterController.getInstance().isExternalFlowRunningForBanners()) {
                    ExternalCustomAdapterController.getInstance()
                            .fireRequestTrackingForExternalFlowLogic("banner", adUnitId, false);
                }
                break;
            case 1:
                _maxMediationInterstitialHandler.onAdLoadFailed(adUnitId, error);
                if (CustomAdapterController.getInstance().isInternalFlowRunningForInterstitial()) {
                    CustomAdapterController.getInstance()
                            .fireRequestTrackingForInternalFlowLogic("interstitial", adUnitId);
                }
                if (CustomAdapterController.getInstance().isExternalFlowRunningForInterstitial()) {
                    ExternalCustomAdapterController.getInstance()
                            .fireRequestTrackingForExternalFlowLogic("interstitial", adUnitId, false);
                }
                break;
            case 3:
                MaxMediationRewardedVideos.maxRVObj.onAdLoadFailed(adUnitId, error);
                if (CustomAdapterController.getInstance().isInternalFlowRunningForRewarded()) {
                    CustomAdapterController.getInstance()
                            .fireRequestTrackingForInternalFlowLogic("w2e", adUnitId);
                }
                if (CustomAdapterController.getInstance().isExternalFlowRunningForRewarded()) {
                    ExternalCustomAdapterController.getInstance()
                            .fireRequestTrackingForExternalFlowLogic("w2e", adUnitId, false);
                }
                break;
            case 4:
                if (_maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                    _maxMediationAppOpenController.onAdLoadFailed(adUnitId, error);
                } else {
                    MaxMediationAppOpen.maxAppOpenObj.onAdLoadFailed(adUnitId, error);
                }
                break;
        }

    }

    /**
     * Stores ad details, counts the load for the custom adapter and sends latency before the
     * format handler runs. The decision maker hears about the load only at the end, after the
     * handler.
     */
    @Override
    public void onAdLoaded(MaxAd maxAd) {
        Log.d("WordBliss", "mediation log: max: onAdLoaded " + maxAd.getPlacement() + " " + maxAd.getNetworkName());
        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if (adUnit == null) {
            return;
        }
        Mediation.getInstance().getDecisionMaker().updateAdInfo(adUnit.getName(), maxAd.getNetworkName(), maxAd.getNetworkPlacement(), maxAd.getCreativeId(), maxAd.getAdReviewCreativeId(), maxAd.getWaterfall() == null ? null : maxAd.getWaterfall().getName());
        CustomAdapterController.getInstance().incrementLoadCountForAdUnit(maxAd.getAdUnitId());
        TrackingHandler.getInstance().sendLatencyTracking(maxAd);
        switch (adUnit.getMediationAdType()) {
            case 2:
                _maxMediationBannerHandler.onAdLoaded(maxAd);
                if (CustomAdapterController.getInstance().isInternalFlowRunningForBanners()) {
                    CustomAdapterController.getInstance()
                            .fireRequestTrackingForInternalFlowLogic("banner", maxAd.getAdUnitId());
                }
                if (CustomAdapterController.getInstance().isExternalFlowRunningForBanners()) {
                    // Unlike the failure path, the external flow gets true here, meaning a
                    // successful load.
                    ExternalCustomAdapterController.getInstance()
                            .fireRequestTrackingForExternalFlowLogic("banner", maxAd.getAdUnitId(), true);
                }
                break;
            case 1:
                _maxMediationInterstitialHandler.onAdLoaded(maxAd);
                if (CustomAdapterController.getInstance().isInternalFlowRunningForInterstitial()) {
                    CustomAdapterController.getInstance()
                            .fireRequestTrackingForInternalFlowLogic("interstitial", maxAd.getAdUnitId());
                }
                if (CustomAdapterController.getInstance().isExternalFlowRunningForInterstitial()) {
                    ExternalCustomAdapterController.getInstance()
                            .fireRequestTrackingForExternalFlowLogic("interstitial", maxAd.getAdUnitId(), true);
                }
                break;
            case 3:
                MaxMediationRewardedVideos.maxRVObj.onAdLoaded(maxAd);
                if (CustomAdapterController.getInstance().isInternalFlowRunningForRewarded()) {
                    CustomAdapterController.getInstance()
                            .fireRequestTrackingForInternalFlowLogic("w2e", maxAd.getAdUnitId());
                }
                if (CustomAdapterController.getInstance().isExternalFlowRunningForRewarded()) {
                    ExternalCustomAdapterController.getInstance()
                            .fireRequestTrackingForExternalFlowLogic("w2e", maxAd.getAdUnitId(), true);
                }
                break;
            case 4:
                if (_maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                    _maxMediationAppOpenController.onAdLoaded(maxAd);
                } else {
                    MaxMediationAppOpen.maxAppOpenObj.onAdLoaded(maxAd);
                }
                break;
        }
        Mediation.getInstance().getDecisionMaker().onAdLoaded(1, adUnit.getName(), maxAd.getRevenue());
    }

    /**
     * Chooses the revenue value to report and sends it to the decision maker with the network
     * actually served. Anything that throws is logged, so a bad ad never escapes this callback.
     */
    @Override
    public void onAdRevenuePaid(@NonNull MaxAd ad) {
        try {
            double mediationRevenue = ad.getRevenue();
            String encryptedCpmValue = "";
            try {
                // If reading the encrypted CPM fails, the empty default stays, and the impression
                // is then treated as estimated.
                encryptedCpmValue = ad.getAdValue("encrypted_cpm", "");
            } catch (Exception e) {
            }
            // Without an encrypted CPM the revenue counts as estimated, and its plain value is
            // sent in the CPM field.
            boolean isEstimatedRevenue = encryptedCpmValue.isEmpty();

            // no encrypted cpm: fall back to the estimated revenue
            if (isEstimatedRevenue) {
                encryptedCpmValue = "" + ad.getRevenue();
            }

            // For the second custom adapter network, the adapter-reported CPM / 1000 replaces both
            // the revenue and the CPM field, and the impression is still marked estimated only if
            // no encrypted CPM was present.
            if (ad.getNetworkName().equalsIgnoreCase("ps custom network 2")) {
                mediationRevenue = getActualRevenueForCustomAdapter(ad);
                encryptedCpmValue = "" + mediationRevenue;
            }

            AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());
            if (adUnit == null) {
                return;
            }

            Mediation.getInstance().getDecisionMaker().updateAdInfo(adUnit.getName(), ad.getNetworkName(), ad.getNetworkPlacement(), ad.getCreativeId(), ad.getAdReviewCreativeId(), ad.getWaterfall() == null ? null : ad.getWaterfall().getName());
            String internalNetworkServed = "";
            // Each custom network reports the network it actually showed for this ad type. That
            // value is cleared after it is read, so a later impression cannot reuse it.
            if (ad.getNetworkName().equalsIgnoreCase("PS Custom Network")) {
                String adTypeTracking = MediationUtil.getAdTypeTrackingNameForAdUnitName(ad.getPlacement());
                internalNetworkServed = InternalCustomAdapterController.getInstance().getNetworkShown(adTypeTracking);
                InternalCustomAdapterController.getInstance().resetNetworkShown(adTypeTracking);
            }

            if (ad.getNetworkName().equalsIgnoreCase("ps custom network 2")) {
                String adTypeTracking = MediationUtil.getAdTypeTrackingNameForAdUnitName(ad.getPlacement());
                internalNetworkServed = ExternalCustomAdapterController.getInstance().getNetworkShown(adTypeTracking);
                ExternalCustomAdapterController.getInstance().resetNetworkShown(adTypeTracking);
            }

            Mediation.getInstance().getDecisionMaker().onRevenuePaid(1, adUnit.getName(), mediationRevenue, isEstimatedRevenue, encryptedCpmValue, internalNetworkServed, ad.getFormat().getLabel(), ad.getNetworkName());

            MaxMediationMintegral.returnOnAdSpendIntegration(ad, mediation.getMActivity());
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    @Override
    public void onCreativeIdGenerated(@NonNull String creativeId, MaxAd maxAd) {
        Log.i("WordBliss", "mediation log: max: onCreativeIdGenerated " + creativeId);
        // The unit may be null here and is passed on to tracking unchanged.
        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());
        // tracking
        TrackingHandler.getInstance().sendAdTrackingCreative(adUnit, maxAd.getAdReviewCreativeId(), maxAd.getNetworkName(), maxAd.getNetworkPlacement(), "onCreativeIdGenerated", maxAd.getRevenue() + "");
    }

    /**
     * Pausing only clears the multiple-banner show flag, and onResume brings the banner back if it
     * was showing.
     */
    @Override
    public void onPause() {
        _maxMediationBannerHandler.getMaxMediationMultipleBanners().setShouldShowBanner(false);

    }

    @Override
    public void onResume() {
        if (_maxMediationBannerHandler.getMaxMediationMultipleBanners().getShowingBanner()) {
            _maxMediationBannerHandler.getMaxMediationMultipleBanners().checkAndShowBanner(null, false);
        }
    }

    @Override
    public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
        Log.d("WordBliss", "mediation log: max: onUserRewarded " + maxAd.getPlacement());
        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());
        // A rewarded unit shown as an interstitial gives no reward. An unknown unit still goes to
        // the rewarded handler, but only a known unit is reported to the decision maker.
        if (adUnit == null || !adUnit.isRewardedVideoShownAsInterstitial()) {
            MaxMediationRewardedVideos.maxRVObj.onUserRewarded(maxAd, maxReward);
        }
        if (adUnit != null) {
            Mediation.getInstance().getDecisionMaker().onUserRewarded(adUnit.getName());
        }
    }

    /**
     * Mirrors grantConsent with consent false and do-not-sell true. consentChecked still becomes
     * true, because a refusal is still a decision and lets startup continue.
     */
    @Override
    public void revokeConsent(boolean cmp) {
        Log.i("WordBliss", "mediation log: max: privacy: revoke consent");
        Track.trackCounter("consent", "max_mediation", "false", "", "", "", "", "", "");
        AppLovinPrivacySettings.setHasUserConsent(false);
        AppLovinPrivacySettings.setDoNotSell(true);
        consentChecked = true;
        isConsentGranted = false;
        if (cmp) {
            CustomAdapterController.getInstance().updateConsentStatus(isConsentGranted);
        }
        try {
            Track.trackCounter("consent_sdk", "max_mediation",
                    AppLovinPrivacySettings.hasUserConsent(mediation.getMActivity()) + "",
                    "", "", "", "", "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
        try {
            String isCmpUser = mediation.gameSpecificAdmonCallback.isCMPVariantUser() + "";
            String isInitDone = maxInitComplete + "";

            String trackingParam = cmp + "";
            Track.trackCounter("debug", "revoke", isCmpUser, isInitDone, trackingParam, "", "", "", "");
        } catch (Exception e) {
            // safely suppress
        }
        if (!cmp) {
            if (!maxInitComplete) {
                init(true);
            } else {
                checkAndInitAdUnits();
            }
        }
    }

    /**
     * Passes the six strings in order to counter fields two to seven. Callers fill them with
     * category, action, status, stage and data, whatever the parameter names say.
     */
    public void sendAdTracking(String clientOrMediation, String status, String action, String data, String adUnit, String adUnitData) {
        Track.trackCounter("ad_tracking_max", clientOrMediation, status, action, data, adUnit, adUnitData, "", "");
    }

    @Override
    public void sendAdTrackingWithAdUnitId(AdUnit adUnit, String action) {
        TrackingHandler.getInstance().sendAdTrackingWithAdUnitId(adUnit, action);
    }

    /**
     * Sends tracking only for users with custom ad units on. The genus field combines the active
     * banner, interstitial and rewarded counts with the audio-ad flag, and the species field uses
     * the totals.
     */
    public void sendCustomAdUnitInitTracking(String action) {
        if (_customAdUnitInit.getCustomAdUnitEnabledForUser()) {
            Track.trackCounter("ad_tracking_max",
                    "custom_ad_unit_init",
                    action,
                    _customAdUnitInit.getTrackOrder(action),
                    _customAdUnitInit.getTrackFamily(action),
                    _customAdUnitInit.getTrackGenus(getNumBNAdUnitsActive(), getNumITAdUnitsActive(), getNumRVAdUnitsActive(), AudioAdHandler.isFeatureOnForTheUser()),
                    _customAdUnitInit.getTrackSpecies(getTotalNumOfBNAdUnit(), getTotalNumOfITAdUnit(), getTotalNumOfRVAdUnit()),
                    "", ""
            );
        }
    }

    @Override
    public void sendDebugAdTrackingWithAdUnitId(AdUnit adUnit, String action) {
        if (adUnit == null) {
            Log.i("WordBliss", "mediation log: max BAD LOGIC - adUnit match failed in tracking");
            return;
        }
        Track.trackCounter("debug", adUnit.getTrackP(), action, mediation.getScreen(), PSUtil.isOnline() + "", adUnit.getTrackG(), adUnit.getAdUnitId(), "", "");
    }

    @Override
    public void setMediationUid(String uid) {
        AppLovinSdk.getInstance(mediation.getMActivity()).getSettings().setUserIdentifier(uid);
    }

    /**
     * Looks up the named unit and shows it through the handler for its mediation type. If the unit
     * is missing and the name is BANNER, the show-at-start flag is set so the banner can be shown
     * once a unit exists.
     */
    public boolean showAd(String name, int screen) {
        boolean result = false;
        AdUnit adUnit = getAdUnitForAdUnitName(name);
        if (adUnit == null) {
            if (name.equals("BANNER")) {
                _maxMediationBannerHandler.setBannerShowStatusAtStart(true);
            }
            return false;
        }
        Log.d("WordBliss", "mediation log: max: multiple banners: showPlacement2: " + adUnit.getJSONObject().toString());
        Log.d("WordBliss", "mediation log: testing caching for adUnit: showAd called for: " + adUnit.getAdUnitId());

        switch (adUnit.getMediationAdType()) {
            case 1:
                result = _maxMediationInterstitialHandler.showAd(name);
                break;
            case 3:
                result = MaxMediationRewardedVideos.maxRVObj.showAd(name);
                break;
            case 2:
                result = _maxMediationBannerHandler.showAd();
                break;
            case 4:
                if (_maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                    result = _maxMediationAppOpenController.showAd(name);
                } else {
                    result = MaxMediationAppOpen.maxAppOpenObj.showAd(name);
                }
                break;
        }
        // The view request time is stored whether or not the show worked.
        adUnit.setLastViewRequestTime();
        // A failed non-banner show clears currentlyUsedAs, so later callbacks for this unit are
        // not sent to a show that never started.
        if (adUnit.getMediationAdType() != 2) {
            if (!result) {
                adUnit.resetCurrentlyUsedAs();
            }
        }
        return result;
    }

    /**
     * The whole names string is treated as one ad-unit name, and the ad is shown only if that unit
     * is available.
     */
    @Override
    public boolean showAnyAdUnitAvailable(String names, int screen) {
        boolean result = false;
        if (isAdUnitAvailable(names)) {
            result = this.showAd(names, screen);
        }
        return result;
    }

    @Override
    public void showMediationDebugger() {
        AppLovinSdk.getInstance(mediation.getMActivity()).showMediationDebugger();
    }

    @Override
    public void showOrHideFlutterBanner(Activity activity, boolean shouldShowBanner) {
        _maxMediationBannerHandler.showOrHideFlutterBanner(activity, shouldShowBanner);
    }

    public void trackMemoryForUser(AdUnit adUnit, String screen) {
        TrackingHandler.getInstance().trackMemoryForUser(adUnit, screen);
    }

    /**
     * Applies a JSON map from ad-unit name to MAX id. Before the SDK is ready it only caches the
     * map. An empty payload counts only under selective init, where it switches to the default
     * flow.
     */
    @Override
    public void updateAdUnits(String adUnits) {
        Log.d("WordBliss", "mediation log: max: updateAdUnits: " + adUnits);
        if (adUnits == null || adUnits.equals("{}")) {
            if (_maxFeatureController.getSelectiveInitInstance().getSelectiveInitFeatureEligibility()) {
                selectiveInitByDefaultFlow = true;
                adUnitsComputed = "";
                checkAndInitMaxBasedOnSelectiveInitStatus();
            }
            return;
        }

        // This is set before the init check, so getAdUnitsComputed reports true even while the ids
        // are only cached.
        updateAdUnitsReceived = true;

        if (!maxInitComplete) {
            adUnitsComputed = adUnits;
            checkAndInitMaxBasedOnSelectiveInitStatus();
            return;
        }

        // When the selective-init feature is on but the user is not eligible, the data still goes
        // to it, so its tracking covers this user.
        if (mediation.gameSpecificAdmonCallback.getIsSelectiveInitFeatureEnabled() && !_maxFeatureController.getSelectiveInitInstance().getSelectiveInitFeatureEligibility()) {
            updateSelectiveInitAdUnitData(adUnits);
            _maxFeatureController.getSelectiveInitInstance().sendTracking();
        }

        String adUnitValueInJSONObject = "";
        try {
            JSONObject jsonObject = new JSONObject(adUnits);
            CustomAdUnitInit customAdUnitInitInstance = _customAdUnitInit;
            // Custom ad units take precedence, then limited ad types. Only when neither is on are
            // ids applied one by one to the existing type-1 units.
            if (customAdUnitInitInstance.getCustomAdUnitEnabledForUser()) {
                customAdUnitInitInstance.createAdUnitObjectForEachAdType(jsonObject);
                customAdUnitInitInstance.updateAdUnitDeInitQueue(jsonObject);
            } else if (Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().getLimitedAdTypesInitEnabled()) {
                Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().createAdUnitObjectForRequiredAdType(jsonObject);
            } else
                for (String adUnitName : Mediation.getInstance().getDecisionMaker().getAdUnitsByName(1).keySet()) {
                    AdUnit adUnit = Mediation.getInstance().getDecisionMaker().getAdUnitsByName(1).get(adUnitName);
                    if (jsonObject.has(adUnitName)) {
                        adUnitValueInJSONObject = jsonObject.getString(adUnitName);
                    } else adUnitValueInJSONObject = "";
                    if (adUnit != null && !adUnitValueInJSONObject.equals("null") && !adUnitValueInJSONObject.isEmpty()) {
                        adUnit.setAdUnitId(adUnitValueInJSONObject);
                        Log.i("WordBliss", "mediation max log: updated ad unit: " + adUnit.getName() + " " + adUnit.getAdUnitId());
                        switch (adUnit.getMediationAdType()) {
                            case 1:
                                MaxMediationInterstitials.maxITObj.updateAdUnit(adUnit);
                                break;
                            case 3:
                                MaxMediationRewardedVideos.maxRVObj.updateAdUnit(adUnit);
                                break;
                            case 2:
                                MaxMediationBanners.maxBNObj.updateAdUnit(adUnit);
                                break;
                            case 4:
                                MaxMediationAppOpen.maxAppOpenObj.updateAdUnit(adUnit);
                                break;
                        }
                    }
                }

            // Multiple-caching handlers read the same JSON whichever branch ran above.
            if (_maxMediationBannerHandler.isMultipleBannerCachingOn()) {
                _maxMediationBannerHandler.updateAdUnit(jsonObject);
            }
            if (_maxMediationInterstitialHandler.isCachingMultipleInterstitialsOn()) {
                _maxMediationInterstitialHandler.updateAdUnit(jsonObject);
            }

            // Setting updated ad unit id
            if (jsonObject.has("APP_OPEN")) {
                MaxMediationAppOpen.maxAppOpenObj.setUpdatedAdUnitId(jsonObject.optString("APP_OPEN"));
            }
            if (_maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                _maxMediationAppOpenController.updateAdUnit(jsonObject);
            }
        } catch (Exception err) {
            Analytics.logException(err);

            Log.i("WordBliss", "mediation log: max: updateAdUnits - Unable to parse as json - " + adUnits);
        }
    }

    public void updateSelectiveInitAdUnitData(String adUnitsData) {
        _maxFeatureController.getSelectiveInitInstance().updateAdUnitsData(adUnitsData);
    }

    /**
     * Reads the three variants as integers, then applies each price setting only when all of its
     * required arguments are present. The banner average CPM may be missing.
     */
    @Override
    public void updateSessionDataReceivedFromDart(MethodCall call) {
        bannerVariant = call.argument("bannerVariant");
        interstitialVariant = call.argument("interstitialVariant");
        videoVariant = call.argument("videoVariant");

        Log.d("WordBliss", "mediation log: max: updateSessionDataReceivedFromDart: " + bannerVariant + " " + interstitialVariant + " " + videoVariant);

        String bNAdUnit = call.argument("bannerAdUnit");
        String bNCeil = call.argument("bannerCPMCeil");
        String bNFloor = call.argument("bannerCPMFloor");
        String bNCurrentCpm = call.argument("bannerAvgCpm");
        if (bNCeil != null && bNFloor != null && bNAdUnit != null) {
            setBannerPriceCeilingCPM(bNAdUnit, bNCeil, bNFloor, bNCurrentCpm);
        }

        String iTAdUnit = call.argument("interstitialAdUnit");
        String iTCeil = call.argument("interstitialCPMCeil");
        String iTFloor = call.argument("interstitialCPMFloor");
        if (iTAdUnit != null && iTCeil != null && iTFloor != null) {
            // The interstitial check only gates the call. The whole call is passed on so the
            // handler reads the values itself.
            setInterstitialPriceCeilingCPM(call);
        }

        String rVFloor = call.argument("rewardedVideoCPMFloor");
        String rVSwitch = call.argument("rewardedVideoCPMFloorSwitch");
        if (rVFloor != null && rVSwitch != null) {
            setRewardedVideoPriceFloorCPM(call);
        }

        // Session data is one of the conditions for APS, the custom adapter config and the
        // variant-dependent features, so each is tried again here.
        apsNetworkInit();
        checkAndLoadCustomAdapterConfig();
        mediation.getFeatureController().initVariantDependentFeatures(false);
    }

    //default empty implementations to satisfy interface
    @Override
    public void onBackPressed() {
    }

    /**
     * These lifecycle hooks do nothing here. Banner pause and resume handling is in onPause and
     * onResume above.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void sendAdTrackingWithAdUnitId(AdUnit adUnit, String status, String action, String data) {
        TrackingHandler.getInstance().sendAdTrackingWithAdUnitId(adUnit, status, action, data);
    }

    /**
     * Overload that also passes a head field through to the tracking handler.
     */
    public void sendAdTrackingWithAdUnitId(AdUnit adUnit, String status, String action, String data, String head) {
        TrackingHandler.getInstance().sendAdTrackingWithAdUnitId(adUnit, status, action, data, head);
    }
}
