/*
 * Routes ad work between the game and several ad sources, the Max wrapper (1), a post-bid source
 * (3) and the audio networks Odeeo (2) and EvtaVio (7), choosing per ad unit by its mediation
 * source. Calls that need no routing go straight to the MaxAds singleton. Network callbacks arrive
 * keyed by ad unit name, are resolved to an AdUnit through the per-type models, and then update
 * that unit, fire tracking and notify Dart through FlutterBridge. The AdUnit objects are the
 * shared state: showAnyAdUnitAvailable stamps a placement on a unit with setCurrentlyUsedAs, and
 * the later display, hide, fail and revenue callbacks branch on that placement.
 */
package in.mellavo.admon.src.model;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.DecisionMakerInterFace;
import in.mellavo.admon.audio.AudioController;
import in.mellavo.admon.audio.evtaVioAds.EvtaVioAds;
import in.mellavo.admon.audio.odeeo.OdeeoAds;
import in.mellavo.admon.features.screenTransitionAds.ScreenTransitionAds;
import in.mellavo.admon.model.adTypeModel.AppOpenAdModel;
import in.mellavo.admon.model.adTypeModel.AudioAdRewardedModel;
import in.mellavo.admon.model.adTypeModel.AudioAdSkippableModel;
import in.mellavo.admon.model.adTypeModel.BannerAdModel;
import in.mellavo.admon.model.adTypeModel.InterstitialAdModel;
import in.mellavo.admon.model.adTypeModel.RewardedAdModel;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitAo;
import in.mellavo.admon.model.adUnitModel.AdUnitBanner;
import in.mellavo.admon.model.adUnitModel.AdUnitIt;
import in.mellavo.admon.model.adUnitModel.AdUnitRv;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.model.banners.singleAdUnit.MaxMediationBanners;
import in.mellavo.admon.src.admonNetwork.max.model.interstitials.singleAdUnit.MaxMediationInterstitials;
import in.mellavo.admon.src.admonNetwork.max.model.videos.MaxMediationRewardedVideos;
import in.mellavo.admon.src.audio.AudioAdHandler;
import in.mellavo.admon.src.controller.AppOpenController;
import in.mellavo.admon.src.controller.BannerController;
import in.mellavo.admon.src.controller.InterstitialController;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.controller.MediationStaHandler;
import in.mellavo.admon.src.controller.MidPuzzleController;
import in.mellavo.admon.src.controller.RewardedController;
import in.mellavo.admon.src.controller.TrackingHandler;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSXpromoAds;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles model layer for multi ads sdk
 */
public class DecisionMaker implements DecisionMakerInterFace {

    /**
     * Per-type ad unit models, each created once in the constructor. Some methods read these
     * fields directly, while the name and id lookups reach the same kinds of model through
     * Mediation's accessors.
     */
    private final BannerAdModel bannerAdModel;
    private final InterstitialAdModel interstitialAdModel;
    private final RewardedAdModel rewardedAdModel;
    private final AppOpenAdModel appOpenAdModel;

    /**
     * Audio models. onMediationSdkInitialized passes the initialized source type to both, and they
     * are searched last in the name and id lookups.
     */
    private final AudioAdSkippableModel audioAdSkippableModel;
    private final AudioAdRewardedModel audioAdRewardedModel;

    /**
     * Placement controllers. They are only handed out by the getMediation*Handler getters; this
     * class never calls them through the fields.
     */
    private final BannerController bannerController;
    private final InterstitialController interstitialController;
    private final RewardedController rewardedController;
    private final AppOpenController appOpenController;
    private final MidPuzzleController midPuzzleController;
    private final MediationStaHandler mediationStaHandler;

    /**
     * Supplies the eligible and sorted audio ad unit names for placement 6 and for ad types 7 and
     * 8.
     */
    private final AudioController audioController;

    public DecisionMaker() {
        bannerAdModel = new BannerAdModel();
        // The interstitial model is the only model that receives a reference back to this
        // instance.
        interstitialAdModel = new InterstitialAdModel(this);
        rewardedAdModel = new RewardedAdModel();
        appOpenAdModel = new AppOpenAdModel();
        audioAdSkippableModel = new AudioAdSkippableModel();
        audioAdRewardedModel= new AudioAdRewardedModel();
        bannerController = new BannerController();
        interstitialController = new InterstitialController();
        rewardedController = new RewardedController();
        appOpenController = new AppOpenController();
        midPuzzleController = new MidPuzzleController();
        mediationStaHandler = new MediationStaHandler();
        audioController = new AudioController();
    }

    /* ----  helper methods ---- */

    /**
     * helper function to send impression data to game module including cpm for it and rv ad units
     *
     * @param adUnitName     ad unit name
     * @param strSourceMedia source type of the placement
     * @param revenue        revenue
     * @param adUnitId       ad unit id
     */
    private void sendImpressionInfoToDart(String adUnitName , String strSourceMedia, double revenue, String adUnitId) {
        // The impression payload is built as a nested JSON object, stored as a string under
        // "impressionInfo" inside the base Dart call params, and the whole object is sent as one
        // string.
        try {
            String adType = MediationUtil.getAdTypeNameForAdUnitName(adUnitName);
            JSONObject impressionParams = new JSONObject();
            impressionParams.put("placementType", adType);
            impressionParams.put("sourceType",strSourceMedia);
            impressionParams.put("revenue", revenue);

            Log.d("WordBliss", "mediation log: max: revenue and adUnitName " + revenue + " " + adUnitName);
            // getMaxRvCpmForDart returns -1.0 when it has no value, and in that case the
            // "maxRvCpm" key is left out rather than sent as -1.
            double cpm = Mediation.getInstance().getMediationRvHandler().getMaxRvCpmForDart(adUnitId, adUnitName);
            if (cpm != -1.0) impressionParams.put("maxRvCpm", cpm);


            final JSONObject params = Mediation.getInstance().getBaseParamsForDartCall("onImpressionReceived", null);
            // The inner try lets a failure while adding impressionInfo or mediationType be logged
            // while the base params are still sent on the next line.
            try {
                params.put("impressionInfo", impressionParams.toString());

                params.put("mediationType", AdsGameSpecific.getAdMediationType());

            } catch (Exception e) {
                Analytics.logException(e);
            }
            FlutterBridge.sendDataToFlutterModule(params.toString(), false);
        } catch (Exception exception) {
            // Any failure before the send, such as the base params call throwing, is logged, and
            // no Dart message goes out for this impression.
            Analytics.logException(exception);
        }
    }

    /**
     * helper function to fire impression to firebase
     *
     * @param adUnit  adUnit
     * @param revenue revenue
     */
    private void sendImpressionInfoToFirebase(AdUnit adUnit, double revenue) {
        // The FirebaseAnalytics instance is fetched with Mediation's current activity on each
        // call, so that activity has to be set before revenue callbacks start.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Mediation.getInstance().getMActivity());
        Bundle paidAdParams = new Bundle();
        paidAdParams.putString("adunit_id", adUnit.getAdUnitId());
        paidAdParams.putString("adunit_name", adUnit.getName());
        // The revenue is turned into a string with Java's default double formatting, so 0.0025
        // becomes "0.0025", but 0.0001 becomes "1.0E-4".
        paidAdParams.putString("publisher_revenue", "" + revenue);
        paidAdParams.putString("currency", "");
        paidAdParams.putString("network_name", adUnit.getNetworkServed());
        paidAdParams.putString("precision", "");
        firebaseAnalytics.logEvent("ad_impression_shown", paidAdParams);
    }

    /**
     * helper function set multiplier on adUnit which can be used to compare cpm
     *
     * @param adUnit ad unit
     */
    private void setUsedMultiplierValuesForPlacementShown(AdUnit adUnit) {
        // When the unit is null, this returns without setting anything.
        if (adUnit == null) return;
        int placement = adUnit.getCurrentlyUsedAs();
        double multiplier = 1.0;
        // Placements 1, 5, 4 and 7 ask their handler for a multiplier, and every other placement
        // keeps 1.0. This mapping matches getCpmComparisonMultiplier, so change both together. The
        // stored value is later read back through getShowMultiplier in onRevenuePaid.
        switch (placement) {
            case 1:
                multiplier = Mediation.getInstance().getMediationItHandler().getCpmComparisonMultiplier(adUnit);
                break;
            case 5:
                multiplier = Mediation.getInstance().getMediationMidPuzzleHandler().getCpmComparisonMultiplier(adUnit);
                break;
            case 4:
                multiplier = Mediation.getInstance().getMediationAoHandler().getCpmComparisonMultiplier(adUnit);
                break;
            case 7:
                multiplier =  Mediation.getInstance().getMediationStaHandler().getCpmComparisonMultiplier(adUnit);
                break;
            default:
        }
        adUnit.setShowMultiplier(multiplier);
    }

    /*  ---- Admon Native Call  ----- */

    public void addBannerToFlutterView(Activity activity) {
        // This and the other one-line methods that only call MaxAds.getInstance() pass the call
        // straight to the Max wrapper, with no routing by mediation source.
        MaxAds.getInstance().addBannerToFlutterView(activity);
    }

    public String appendAppOpenCachingAdUnitNames(String adUnitNames) {
        return MaxAds.getInstance().appendAppOpenCachingAdUnitNames(adUnitNames);
    }
    public String appendScreenTransitionAdUnitNames(String adUnitNames) {
        return MaxAds.getInstance().appendScreenTransitionAdUnitNames(adUnitNames);
    }

    public void checkAndInitAdUnits() {
        MaxAds.getInstance().checkAndInitAdUnits();
    }

    @Override
    public void checkAndInitAppOpenAds() {
        MaxAds.getInstance().checkAndInitAppOpenAds();
    }

    /**
     * returns the given ad unit names filtered to those known for the current user
     *
     * @param adUnitNames adunit names
     * @return filtered adunit names
     */
    public String filterInvalidAdUnitNames(String adUnitNames) {
        // Filtering happens only when the custom ad unit init feature or the limited ad types init
        // feature is on. Otherwise the input string comes back unchanged.
        boolean customAdUnitEnabledForUser = MaxAds.getInstance().getCustomAdUnitInitInstance().getCustomAdUnitEnabledForUser();

        if (!customAdUnitEnabledForUser && !Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().getLimitedAdTypesInitEnabled()) return adUnitNames;

        // The map holds only the rewarded, app open, interstitial and banner models. While
        // filtering is active, audio ad unit names are not in it and are dropped.
        HashMap<String, AdUnit> nameToMaxAdUnitMap = getAdUnitsByName(-1);
        String[] adUnitNamesArray = adUnitNames.split(":");

        ArrayList<String> filteredAdUnitNamesList = new ArrayList<>();
        // The input order is kept, and repeated names stay repeated. For example, "a:x:b" with
        // only a and b known returns "a:b".
        for (String adUnitName : adUnitNamesArray) {
            if (nameToMaxAdUnitMap.containsKey(adUnitName)) {
                filteredAdUnitNamesList.add(adUnitName);
            }
        }
        return String.join(":", filteredAdUnitNamesList);
    }

    @Override
    public void forceCloseAudioAd() {
        Log.d("WordBliss", " mediation log: audioads: DecisionMaker forceCloseAdNative");
        // Odeeo is checked first, so if both networks reported playing, only Odeeo is closed. If
        // neither is playing, nothing happens.
        if (OdeeoAds.INSTANCE.getIsAdPlaying()) {
            OdeeoAds.INSTANCE.forceCloseAd();
        } else if(EvtaVioAds.INSTANCE.getIsAdPlaying()){
            EvtaVioAds.INSTANCE.forceCloseAd();
        }
    }

    /**
     * returns adUnit object for adUnit id
     *
     * @param adUnitId The id used in ad unit set.
     * @return AdUnit object if found else returns null
     */
    @NonNull
    @Override
    public AdUnit getAdUnitForAdUnitId(@NonNull String adUnitId) {
        // The models are searched in the order banner, interstitial, rewarded, app open, audio
        // rewarded and audio skippable, and the first unit found is returned.
        if (!MediationUtil.isStringValid(adUnitId)) return null;
        Mediation mediation = Mediation.getInstance();
        AdUnit adUnit = mediation.getBannerAdModel().getAdUnitForAdUnitId(adUnitId);
        if (adUnit == null)
            adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(adUnitId);
        if (adUnit == null)
            adUnit = Mediation.getInstance().getRewardedAdModel().getAdUnitForAdUnitId(adUnitId);
        if (adUnit == null)
            adUnit = mediation.getAppOpenAdModel().getAdUnitForAdUnitId(adUnitId);
        if(adUnit == null)
            adUnit = Mediation.getInstance().getDecisionMaker().getAudioAdRewardedModel().getAdUnitForAdUnitId(adUnitId);
        if(adUnit == null)
            adUnit = Mediation.getInstance().getDecisionMaker().getAudioAdSkippableModel().getAdUnitForAdUnitId(adUnitId);
        return adUnit;
    }

    /**
     * returns adUnit object for adUnit name using name to ad unit for all ad types
     *
     * @param adUnitName The name used in ad unit set.
     * @return AdUnit object if found else returns null
     */
    @Override
    public AdUnit getAdUnitForAdUnitName(String adUnitName) {
        // The search follows the same model order as the id lookup. If a name exists in both the
        // banner and interstitial models, the banner unit is returned. Every callback in this
        // class resolves its unit through this method.
        if (!MediationUtil.isStringValid(adUnitName)) return null;
        Mediation mediation = Mediation.getInstance();
        AdUnit adUnit = mediation.getBannerAdModel().getAdUnitForName(adUnitName);
        if (adUnit == null)
            adUnit = mediation.getInterstitialAdModel().getAdUnitForName(adUnitName);
        if (adUnit == null)
            adUnit = mediation.getRewardedAdModel().getAdUnitForName(adUnitName);
        if (adUnit == null)
            adUnit = mediation.getAppOpenAdModel().getAdUnitForName(adUnitName);
        if(adUnit == null)
            adUnit = Mediation.getInstance().getDecisionMaker().getAudioAdRewardedModel().getAdUnitForName(adUnitName);
        if(adUnit == null)
            adUnit = Mediation.getInstance().getDecisionMaker().getAudioAdSkippableModel().getAdUnitForName(adUnitName);
        return adUnit;
    }

    public HashMap<String, AdUnit> getAdUnitsByName(int mediationSource) {

        HashMap<String, AdUnit> allAdUnits = new HashMap<>();

        // Later putAll calls overwrite earlier ones with the same key. A name shared by the
        // rewarded and banner models therefore maps to the banner unit, which matches the priority
        // of getAdUnitForAdUnitName.
        allAdUnits.putAll(Mediation.getInstance().getRewardedAdModel().getNameToAdUnitMap());
        allAdUnits.putAll(Mediation.getInstance().getAppOpenAdModel().getNameToAdUnitMap());
        allAdUnits.putAll(Mediation.getInstance().getInterstitialAdModel().getNameToAdUnitMap());
        allAdUnits.putAll(Mediation.getInstance().getBannerAdModel().getNameToAdUnitMap());

        // A source of -1 means no filter, and the merged map of all four models is returned.
        // filterInvalidAdUnitNames relies on this.
        if (mediationSource == -1) return allAdUnits;

        HashMap<String, AdUnit> adUnitHashMap = new HashMap<>();

        // Only units whose mediation source equals the argument are copied. For example, source 3
        // keeps just the post-bid units.
        for (String adUnitName : allAdUnits.keySet()) {
            AdUnit adUnit = allAdUnits.get(adUnitName);
            if(adUnit == null) continue;
            if (adUnit.getMediationSource() == mediationSource) {
                adUnitHashMap.put(adUnitName,adUnit);
            }
        }
        return adUnitHashMap;
    }

    /**
     * returns all ad units of a particular ad type
     *
     * @param adType ad type
     * @return ad unit names separated by colon, empty if none
     */
    @Override
    public String getAdUnitsForAdType(int adType) {
        Mediation mediation = Mediation.getInstance();
        Set<String> adUnitsSet = new HashSet<>();
        // Codes 1, 4, 2 and 3 take the key set of the interstitial, app open, banner and rewarded
        // models. Code 7 takes the audio controller's "RA" names and 8 takes its "SK" names. Any
        // other code stays empty.
        switch (adType) {
            case 1:
                adUnitsSet = mediation.getInterstitialAdModel().getNameToAdUnitMap().keySet();
                break;
            case 4:
                adUnitsSet = mediation.getAppOpenAdModel().getNameToAdUnitMap().keySet();
                break;
            case 2:
                adUnitsSet = mediation.getBannerAdModel().getNameToAdUnitMap().keySet();
                break;
            case 3:
                adUnitsSet = mediation.getRewardedAdModel().getNameToAdUnitMap().keySet();
                break;
            case 7:
               Log.d("WordBliss", "mediation log: adtype = rewarded" + Mediation.getInstance().getDecisionMaker().getAudioController().getEligibleAdUnitNamesOnAdType("RA"));
               adUnitsSet = new HashSet<>(Mediation.getInstance().getDecisionMaker().getAudioController().getEligibleAdUnitNamesOnAdType("RA"));
                break;
            case 8:
                Log.d("WordBliss", "mediation log: adtype = skippable" + Mediation.getInstance().getDecisionMaker().getAudioController().getEligibleAdUnitNamesOnAdType("SK"));
                adUnitsSet = new HashSet<>(Mediation.getInstance().getDecisionMaker().getAudioController().getEligibleAdUnitNamesOnAdType("SK"));
                break;
            default:
                break;
        }

        // An empty set gives "". Otherwise the names are joined with ':' in the set's own
        // iteration order, which HashSet does not fix, so callers must not depend on the order.
        if(adUnitsSet.isEmpty()) return "";
        return String.join(":", adUnitsSet);
    }

    /**
     * @return number of ad units loaded for all ad types
     */
    public int[] getAdUnitsLoadedForAllAdTypes() {
        return MaxAds.getInstance().getAdUnitsLoadedForAllAdTypes();
    }

    public AppOpenAdModel getAppOpenAdModel() {
        return appOpenAdModel;
    }
    @NonNull
    @Override
    public AudioAdRewardedModel getAudioAdRewardedModel() {
        return audioAdRewardedModel;
    }
    @NonNull
    @Override
    public AudioAdSkippableModel getAudioAdSkippableModel() {
        return audioAdSkippableModel;
    }
    public AudioController getAudioController() {
        return audioController;
    }
    public BannerAdModel getBannerAdModel() {
        return bannerAdModel;
    }
    @Override
    public int getBannerHiddenCount() {
        return bannerAdModel.getBannerHiddenCount();
    }

    /**
     * get multiplier used for cpmComparison in cross setting cpm comparison
     *
     * @param adUnit adunit
     * @return multiplier
     */
    @Override
    public double getCpmComparisonMultiplier(AdUnit adUnit) {
        // A null unit gets the neutral multiplier 1.0, the same value returned for placements
        // without a handler below.
        if (adUnit == null) return 1.0d;
        double multiplier = 1.0d;
        int placement = adUnit.getCurrentlyUsedAs();
        // Only placements 1, 4, 5 and 7 have a handler-specific multiplier. Banner, rewarded and
        // audio placements fall through to 1.0. setUsedMultiplierValuesForPlacementShown uses the
        // same mapping.
        switch (placement) {
            case 1:
                multiplier = Mediation.getInstance().getMediationItHandler().getCpmComparisonMultiplier(adUnit);
                break;
            case 4:
                multiplier = Mediation.getInstance().getMediationAoHandler().getCpmComparisonMultiplier(adUnit);
                break;
            case 5:
                multiplier = Mediation.getInstance().getMediationMidPuzzleHandler().getCpmComparisonMultiplier(adUnit);
                break;
            case 7:
                multiplier = Mediation.getInstance().getMediationStaHandler().getCpmComparisonMultiplier(adUnit);
                break;
            default:
                break;

        }
        return multiplier;
    }

    public String getDefaultAppOpenAdUnitNames() {
        return MaxAds.getInstance().getDefaultAppOpenAdUnitNames();
    }

    public String getDefaultInterstitialAdUnitNames() {
        return MaxAds.getInstance().getMaxMediationInterstitialHandler().getDefaultInterstitialAdUnitNames();
    }

    /**
     * returns all ad units eligible for given placement
     *
     * @param placement placement for which ad unit names required
     * @return string adunit names separated by colon
     */
    @Override
    public String getEligibleAdUnitNamesForPlacement(int placement) {
        String eligibleAdUnitsForPlacement = "";
        Mediation mediation = Mediation.getInstance();
        // Placements 1 to 5 ask the matching Mediation handler, and 6 asks the audio controller.
        // An unknown placement leaves the string empty before filtering.
        switch (placement) {
            case 1:
                eligibleAdUnitsForPlacement = mediation.getMediationItHandler().getEligibleAdUnitNames();
                break;
            case 3:
                eligibleAdUnitsForPlacement = mediation.getMediationRvHandler().getEligibleAdUnitNames();
                break;
            case 2:
                eligibleAdUnitsForPlacement = mediation.getMediationBannerHandler().getEligibleAdUnitNames();
                break;
            case 4:
                eligibleAdUnitsForPlacement = mediation.getMediationAoHandler().getEligibleAdUnitNames();
                break;
            case 5:
                eligibleAdUnitsForPlacement = mediation.getMediationMidPuzzleHandler().getEligibleAdUnitNames();
                break;

            case 6:
                eligibleAdUnitsForPlacement = Mediation.getInstance().getDecisionMaker().getAudioController().getEligibleAdUnitNames();
                break;
        }
        // Every placement's list passes through filterInvalidAdUnitNames. When that filter is
        // active, the audio names from placement 6 are checked against a map built only from the
        // four non-audio models.
        return filterInvalidAdUnitNames(eligibleAdUnitsForPlacement);
    }

    public int getHistoricFullScreenAdsCpmLength() {
        return MaxAds.getInstance().getMaxMediationInterstitialHandler().getPriceHistImps();
    }

    /**
     * get init status of mediation source
     *
     * @param mediationSource mediationSource
     * @return mediation source is initialized
     */
    @Override
    public boolean getInitStatusOfSource(int mediationSource) {
        boolean adUnitsInitialised = false;
        // Source 1 maps to the Max init flag, 3 to the post-bid ads, 2 to Odeeo and 7 to EvtaVio.
        // Unknown sources report false.
        switch (mediationSource) {
            case 1:
                adUnitsInitialised = MaxAds.getInstance().getMaxInitComplete();
                break;
            case 3:
                if (Mediation.getInstance().getFeatureController().getAdsSdk().getPostBidAds().getIsInitialized()) {
                    adUnitsInitialised = true;
                }
                break;
            case 2:
                adUnitsInitialised = OdeeoAds.INSTANCE.getIsSdkInitialized();
                break;
            case 7:
                adUnitsInitialised = EvtaVioAds.INSTANCE.getIsSdkInitialized();
                break;
        }
        return adUnitsInitialised;
    }

    public InterstitialAdModel getInterstitialAdModel() {
        return interstitialAdModel;
    }

    @Override
    public boolean getIsAdUnitLoadedOnNetwork(@NonNull String adUnitName) {
        // Only audio units (sources 2 and 7) are asked about availability. A unit from any other
        // source, or a name not yet known, reports false.
        boolean isAvailable = false;
        AdUnit audioAdUnit = getAdUnitForAdUnitName(adUnitName);
        if(audioAdUnit == null){
            Log.d("WordBliss", " mediation log: audioads: adunit is null it's not initialized yet");
            return isAvailable;
        }
        switch (audioAdUnit.getMediationSource()){
            case 2:
                isAvailable = OdeeoAds.INSTANCE.getIsAdAvailable(audioAdUnit);
                break;
            case 7:
                isAvailable = EvtaVioAds.INSTANCE.getIsAdAvailable(audioAdUnit);
                break;
        }
        return isAvailable;
    }

    @Override
    public long getLastBannerLoadTime() {
        return getBannerAdModel().getLastBannerLoadTime();
    }

    @Override
    public double getMaxLoadedRevenueForGamePlacement(int gamePlacementType) {
        double maxAvailableRevenueForPlacement = 0d;

        // Only placements 1 and 3 have a revenue figure. Any other placement returns 0.
        switch (gamePlacementType) {
            case 1:
                maxAvailableRevenueForPlacement = Mediation.getInstance().getMediationItHandler().getMaxAvailableRevenueForPlacement();
                break;
            case 3:
                maxAvailableRevenueForPlacement = Mediation.getInstance().getMediationRvHandler().getMaxAvailableRevenueForPlacement();
                break;
            default:
                break;
        }

        return maxAvailableRevenueForPlacement;
    }

    public AppOpenController getMediationAoHandler() {
        return appOpenController;
    }

    public BannerController getMediationBannerHandler() {
        return bannerController;
    }

    public InterstitialController getMediationItHandler() {
        return interstitialController;
    }

    public MidPuzzleController getMediationMidPuzzleHandler() {
        return midPuzzleController;
    }

    public RewardedController getMediationRvHandler() {
        return rewardedController;
    }

    public MediationStaHandler getMediationStaHandler(){
        return mediationStaHandler;
    }

    /**
     * getNumberOfAdUnits of a particular adType: banner, interstitial, rewarded, appopen
     * @param adType ad Type as defined in Constants
     * @return number of ad units initialised for the ad type
     */
    public int getNumberOfAdUnitsInitialized(int adType) {
        return MaxAds.getInstance().getNumberOfAdUnitsInitialized(adType);
    }

    public RewardedAdModel getRewardedAdModel() {
        return rewardedAdModel;
    }

    public JSONObject getSessionData(JSONObject sessionData) {
        return MaxAds.getInstance().getSessionData(sessionData);
    }

    /**
     * get sorted ad unit name array with cpm
     *
     * @param placement                     placement
     * @param onlyEligibleMaxAdUnitsForGame eligible
     * @return sorted adunit name array
     */
    @Override
    public String[] getSortedCpmArray(int placement, boolean onlyEligibleMaxAdUnitsForGame) {
        String[] sortedAdUnitNamesArray = null;
        // An unknown placement returns null, not an empty array. Placement 6 converts the audio
        // controller's collection into a String array.
        switch (placement) {
            case 1:
                sortedAdUnitNamesArray = Mediation.getInstance().getMediationItHandler().getEligibleSortedAdUnitCpmArray(onlyEligibleMaxAdUnitsForGame);
                break;
            case 3:
                sortedAdUnitNamesArray = Mediation.getInstance().getMediationRvHandler().getEligibleSortedAdUnitCpmArray(onlyEligibleMaxAdUnitsForGame);
                break;
            case 2:
                sortedAdUnitNamesArray = Mediation.getInstance().getMediationBannerHandler().getEligibleSortedAdUnitCpmArray(onlyEligibleMaxAdUnitsForGame);
                break;
            case 4:
                sortedAdUnitNamesArray = Mediation.getInstance().getMediationAoHandler().getEligibleSortedAdUnitCpmArray(onlyEligibleMaxAdUnitsForGame);
                break;
            case 5:
                sortedAdUnitNamesArray = Mediation.getInstance().getMediationMidPuzzleHandler().getEligibleSortedAdUnitCpmArray(onlyEligibleMaxAdUnitsForGame);
                break;
            case 6:
                sortedAdUnitNamesArray = Mediation.getInstance().getDecisionMaker().getAudioController().getSortedAdUnitNamesWithCpm(onlyEligibleMaxAdUnitsForGame).toArray(new String[0]);
                break;
            default:
                break;
        }
        return sortedAdUnitNamesArray;
    }

    @Override
    public long getTimeFromLastBannerHide() {
        return bannerAdModel.getTimeFromLastBannerHide();
    }

    @Override
    public long getTimeFromLastBannerViewRequest() {
        return getBannerAdModel().getTimeFromLastGameViewRequest();
    }

    /**
     * @return current phase which user passed, -1 if the feature is off or on error
     */
    @Override
    public int getUserPhaseLimitedAdTypes() {
        try {
            // The phase is stored in shared preferences as a long and narrowed to int here. When
            // the feature is off, or any step throws, the method returns -1.
            boolean isFeatureEnabledForUser = Mediation.getInstance().gameSpecificAdmonCallback.getIsLimitedAdTypesInitEnabled();
            if (isFeatureEnabledForUser) {
                int userPhaseLimitedAdTypes = (int) FileManager.getLongDataFromSharedPref("prefs_mediation", "limited_ads_user_phase");
                Log.d("WordBliss", "mediation log: current user Phase is: " + userPhaseLimitedAdTypes);
                return userPhaseLimitedAdTypes;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return -1;
    }

    public void grantConsent(boolean grantConsent) {
        MaxAds.getInstance().grantConsent(grantConsent);
    }

    public boolean handleDartCall(MethodCall call) {
         return MaxAds.getInstance().handleDartCall(call);
    }

    public void handleOnLowMemoryWarning() {
        MaxAds.getInstance().handleOnLowMemoryWarning();
    }

    public boolean hideBanner() {
        boolean didHideBanner = MaxAds.getInstance().hideBanner();

        // since banner is hidden successfully set the hidden banner count
        if (didHideBanner) {
            Mediation.getInstance().getBannerAdModel().incrementBannerHiddenCount();
            Mediation.getInstance().getBannerAdModel().setLastBannerHiddenTime();
        }
        return didHideBanner;
    }

    /**
     * initAdUnitMaps adUnit object using adUnitName as key
     */
    public void initAdUnitMaps(boolean isFromAdUnitInitFeature) {
        // The native-init-done callback fires before the deferral check, so the game hears about
        // it even when ad unit creation is postponed.
        Mediation.getInstance().gameSpecificAdmonCallback.makeNativeInitDoneCall();
        // When the limited ad types feature is on for the user, the units are created only on the
        // call made with isFromAdUnitInitFeature true, and the ordinary startup call returns here.
        if (!isFromAdUnitInitFeature && Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().isLimitedAdTypesInitFeatureOnForUser()) {
            Log.d("WordBliss", "mediation log: cait: user eligible for the feature, not initializing adUnit now");
            return;
        }
        // Five fixed units are registered: one interstitial, one banner, two rewarded units and a
        // backfill unit. The backfill unit is built as an AdUnitIt and registered on the
        // interstitial object, not the rewarded one.
        MaxMediationInterstitials.maxITObj.initAdUnit(new AdUnitIt(1, "INTERSTITIAL", 1, "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", "interstitial", "max_vi", 1, 1));
        MaxMediationBanners.maxBNObj.initAdUnit(new AdUnitBanner(3, "BANNER", 2, "YOUR_MAX_BANNER_AD_UNIT_ID", "banner", "max_banner", 2, 1));
        MaxMediationRewardedVideos.maxRVObj.initAdUnit(new AdUnitRv(0, "VIDEO_1", 3, "YOUR_MAX_REWARDED_AD_UNIT_ID_1", "w2e", "max_1", 3, 1));
        MaxMediationRewardedVideos.maxRVObj.initAdUnit(new AdUnitRv(5, "VIDEO_2", 3, "YOUR_MAX_REWARDED_AD_UNIT_ID_2", "w2e", "max_2", 3, 1));
        MaxMediationInterstitials.maxITObj.initAdUnit(new AdUnitIt(2, "RV_BACKFILL", 1, "YOUR_MAX_RV_BACKFILL_AD_UNIT_ID", "w2e", "max_rv_backfill", 3, 1));
    }

    @Override
    public boolean initMediation(int mediationType) {
        Log.d("WordBliss", " mediation log: audioads: DecisionMaker: initMediation adSource = " + mediationType);
        // Only the audio sources, Odeeo (2) and EvtaVio (7), are initialized here. Any other
        // source returns false.
        switch (mediationType){
            case 2:
                Log.d("WordBliss", " mediation log: audioads: DecisionMaker: intiialize odeeo");
                OdeeoAds.INSTANCE.initialize();
                return true;
            case 7:
                Log.d("WordBliss", " mediation log: audioads: DecisionMaker: intiialize evtaVio");
                EvtaVioAds.INSTANCE.initialize();
                return true;
            default:
                return false;
        }
    }

    public void initMediationDefault() {
        MaxAds.getInstance().initMediationDefault();
    }

    /**
     * initProvider mediation ads sdk
     *
     * @param initImmediately initialise immediately or not
     */
    public void initProvider(boolean initImmediately) {
        MaxAds.getInstance().init(initImmediately);
    }

    /**
     * @param adUnitNames adunits to check
     * @param placement   placement to show
     * @return if any adunits in given array is available to show for given placement
     */
    public boolean isAnyAdUnitAvailable(String adUnitNames, int placement) {
        // Names arrive as one string separated by ':', and each piece is resolved independently.
        // The first available unit ends the search with true.
        String[] adUnitNameArray = adUnitNames.split(":");
        boolean isAnyAdUnitAvailable = false;
        /**
         * loop for generic adUnits and check if eligible for given placement
         */
        for (String adUnitName : adUnitNameArray) {
            AdUnit adUnit = getAdUnitForAdUnitName(adUnitName);
            if (adUnit == null) continue;
            boolean isAvailable = false;
            // Only Max (1) and post-bid (3) units are checked. Audio units and any other source
            // keep isAvailable false here.
            switch (adUnit.getMediationSource()) {
                case 1:
                    isAvailable = MaxAds.getInstance().isAdUnitAvailable(adUnitName);
                    break;
                case 3:
                    isAvailable = Mediation.getInstance().getFeatureController().getAdsSdk().getPostBidAds().isAnyAdUnitAvailable(adUnitName);
            }
            if (isAvailable) {
                return true;
            }
        }
        /**
         * check for psx promo ad available for given placement
         */
        if (PSXpromoAds.canShowPSXpromoAds() && Mediation.getInstance().getMediationRvHandler().checkIfOnlyRewardedVideosReq(adUnitNameArray)) {
            isAnyAdUnitAvailable = true;
        }

        return isAnyAdUnitAvailable;
    }

    @Override
    public boolean isAnyFullScreenAdPlaying() {
        return MaxAds.getInstance().isAnyFullScreenAdPlaying();
    }

    /**
     * @return is caching multiple it enabled for user in the current state
     */
    @Override
    public boolean isCachingMultipleItEnabledForUser() {
        return Mediation.getInstance().getMediationItHandler().isCachingMultipleItEnabledForUser();
    }

    /**
     * @return number of ad units loaded for appOpen ad type
     */
    public int numberOfAppOpenAdUnitsLoaded() {
        return MaxAds.getInstance().numberOfAppOpenAdUnitsLoaded();
    }

    /* ---- admon native callback ----- */


    @Override
    public void onAdClicked(int adType, String adUnitName) {

        // A click on an unknown name is ignored. A known unit gets its click time stamped before
        // any tracking reads it.
        AdUnit adUnit = getAdUnitForAdUnitName(adUnitName);
        if (adUnit == null) return;
        adUnit.setLastClickTime();

        // The clicked unit is recorded as last used, and the monitor object is saved right away so
        // the record outlasts the process.
        MonitorAdUnit.getMonitorAdUnitObj().setLastAdUnitUsed(adUnit);
        MonitorAdUnit.saveMonitorAdUnitObj();

        Mediation.getInstance().updateForAdClick(adUnit);

        Mediation.getInstance().getFeatureController().getAdsSdk().onAdClick(adUnit.getPsAdType(), adUnit.getCurrentlyUsedAs(), adType, adUnit.getName());

        // The tracking key has the form "id@placement@waterfall". With no waterfall name it ends
        // in '@', for example "u1@p1@".
        String trackK = adUnit.getAdUnitId() + "@" + adUnit.getNetworkPlacement() + "@";
        if (adUnit.getWaterFallName() != null) {
            trackK += adUnit.getWaterFallName();
        }
        TrackingHandler.getInstance().sendAdTrackingWithAdUnitId(adUnit, "click", adUnit.getAdReviewCreativeId(), adUnit.getNetworkServed(), trackK);
        Mediation.getInstance().getUnifiedTracking().clickTracking(adUnit);

        int mediationAdType = adUnit.getMediationAdType();
        // The force-close feature hears about clicks only for mediation ad types 1, 3 and 4, the
        // same set that gets view and close tracking elsewhere.
        if (mediationAdType == 1 || mediationAdType == 3 || mediationAdType == 4) {
            Mediation.getInstance().getFeatureController().getForceCloseAds().onAdClicked();
        }

        /*Set flag to indicate banner click*/
        if (adUnit.getCurrentlyUsedAs() == 2) {
            AdsGameSpecific.setFlagNotShowAppOpenAdOnResume("banner_click");
        }
    }

    @Override
    public void onAdDisplayFailed(int adType, String adUnitName, String errorMessage) {
        AdUnit adUnit = getAdUnitForAdUnitName(adUnitName);

        if (adUnit == null) return;

        int mediationType = adUnit.getMediationAdType();

        // Unified view-fail tracking runs for every unit, including types outside the 1, 3 and 4
        // set handled just below.
        Mediation.getInstance().getUnifiedTracking().viewFailTracking(adUnit, errorMessage);

        if (mediationType == 1 || mediationType == 3 || mediationType == 4) {

            String errorValue = "";
            if (adUnit.getNetworkServed() != null) {
                errorValue += adUnit.getNetworkServed() + "@";
            }
            // The error text is cut to 50 characters. For example, network "N" with an
            // 80-character message gives "N@" followed by the first 50 characters. errorMessage
            // must not be null here.
            errorValue += errorMessage.substring(0, Math.min(50, errorMessage.length()));

            // The tracking value here is just "id@" plus the waterfall name, without the network
            // placement used in the view and click keys.
            String trackingValue = adUnit.getAdUnitId() + "@";

            if (adUnit.getWaterFallName() != null) {
                trackingValue += adUnit.getWaterFallName();
            }

            TrackingHandler.getInstance().sendAdTrackingWithAdUnitId(adUnit, "view_fail", "" + adUnit.getAdTimeToShow(), errorValue, trackingValue);
            // The app-pause flag is cleared, because a failed display means no full-screen ad is
            // covering the app.
            Mediation.getInstance().setIsAdAppPause(false, "-1");
            // A "view_retry" fail event is added only while an It or Rv retry count is above zero.
            // onAdDisplayed resets both counts to zero.
            if (Mediation.getInstance().getFeatureController().getViewFailRetry().getItRetryCount() > 0 || Mediation.getInstance().getFeatureController().getViewFailRetry().getRvRetryCount() > 0) {
                TrackingHandler.getInstance().sendAdTrackingWithAdUnitId(adUnit, "view_retry", "fail", adUnit.getNetworkServed(), trackingValue);
            }
            Mediation.getInstance().getFeatureController().getAdsSdk().getItAdsPersonalisationController().setItViewCallFromMainPuzzle(false);
        }

        int placement = adUnit.getCurrentlyUsedAs();
        // Each placement triggers its own recovery. Placement 1 retries the interstitial and
        // reschedules the next It call, 3 retries the rewarded video, 4 runs the after-app-open
        // hook, 6 tells the game the audio view failed, and 5 and 7 report a view fail with codes
        // 1 and 7.
        switch (placement) {
            case 1:
                Mediation.getInstance().getMediationItHandler().showInterstitialRetry();
                Mediation.checkAndScheduleNextItCallNative(false);
                break;
            case 3:
                Mediation.getInstance().getMediationRvHandler().showRewardedVideoRetry();
                break;
            case 4:
                AdsGameSpecific.afterAppOpenAdView();
                break;
            case 6:
                Mediation.getInstance().gameSpecificAdmonCallback.afterAudioAdViewFail(0,"","normal",false);
                break;
            case 5:
                Mediation.getInstance().updateForAdViewFail(1);
                break;
            case 7:
                Mediation.getInstance().updateForAdViewFail(7);
                break;
        }
        // The monitor update runs after every display failure, whatever the placement.
        MonitorAdUnit.getMonitorAdUnitObj().updateAdUnitOnMediationResume();
    }

    @Override
    public void onAdDisplayed(int adType, String adUnitName, double revenueInDollars) {
        AdUnit adUnit = getAdUnitForAdUnitName(adUnitName);
        if (adUnit == null) return;
        int mediationAdType = adUnit.getMediationAdType();
        long forceCloseTime = -1L;
        // The force-close time stays -1 for mediation ad type 2 and for audio sources. Only other
        // full-screen types pass a real value to view tracking.
        if (adUnit.getMediationAdType() != 2 && !getIsAdMediationSourceIsAudio(adUnit.getMediationSource())) {
            forceCloseTime = Mediation.getInstance().getFeatureController().getForceCloseAds().getForceCloseTime();
        }
        // The dollar revenue is scaled per thousand before tracking. For example, 0.002 dollars is
        // passed as 2.0.
        Mediation.getInstance().getUnifiedTracking().viewTracking(adUnit, revenueInDollars * 1000, forceCloseTime);
        if (mediationAdType == 1 || mediationAdType == 3 || mediationAdType == 4) {
            Mediation.getInstance().getFeatureController().getForceCloseAds().onAdDisplayed(adUnit);
            // The view message has the form "timeToShow@timeFromLastView@requestCount", and the
            // key has the form "id@networkPlacement@waterfall". Both feed the "view" tracking
            // event.
            String view_msg = "";
            view_msg += adUnit.getAdTimeToShow() + "@";
            view_msg += adUnit.getTimeFromLastView() + "@";
            view_msg += adUnit.getRequestCount();

            String view_key = "";
            view_key += adUnit.getAdUnitId() + "@";
            view_key += adUnit.getNetworkPlacement() + "@";

            if (adUnit.getWaterFallName() != null) {
                view_key += adUnit.getWaterFallName();
            }

            TrackingHandler.getInstance().sendAdTrackingWithAdUnitId(adUnit, "view", view_msg, adUnit.getNetworkServed(), view_key);

            if (Mediation.getInstance().getFeatureController().getViewFailRetry().getItRetryCount() > 0 || Mediation.getInstance().getFeatureController().getViewFailRetry().getRvRetryCount() > 0) {
                TrackingHandler.getInstance().sendAdTrackingWithAdUnitId(adUnit, "view_retry", "success", adUnit.getNetworkServed(), view_key);
            }

            // The device volume is tagged with the ad unit name, except on placements 5 and 7,
            // which use fixed labels. onAdHidden uses the same rule for the matching "end" sample.
            String device_volume_ad_type = adUnit.getName();
            if(adUnit.getCurrentlyUsedAs() == 5){
                device_volume_ad_type = "mid_interstitial";
            }else if(adUnit.getCurrentlyUsedAs() == 7){
                device_volume_ad_type = "screen_transition";
            }

            TrackingHandler.getInstance().trackDeviceVolumePercentage(device_volume_ad_type, "start");
            try {
                TrackingHandler.getInstance().sendAdTrackingCreative(adUnit, adUnit.getAdReviewCreativeId(), adUnit.getNetworkServed(), adUnit.getNetworkPlacement(), "", "" + revenueInDollars);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        // The view time, view count and Mediation's view update happen for every mediation type,
        // not only for the tracked full-screen types.
        adUnit.setLastViewTime();
        adUnit.incViewCount();
        Mediation.getInstance().updateForAdView(adUnit);

        int placement = adUnit.getCurrentlyUsedAs();
        // Each full-screen placement sets a flag through setFlagNotShowAppOpenAdOnResume so an app
        // open ad does not follow it on resume. Placement 4 also runs the after-app-open hook, and
        // placement 6 runs the audio view hook.
        switch (placement) {
            case 2:
                break;
            case 1:
                Mediation.getInstance().getFeatureController().getAdsSdk().getItAdsPersonalisationController().resetParameters();
                AdsGameSpecific.setFlagNotShowAppOpenAdOnResume("IT");
                break;
            case 4:
                AdsGameSpecific.setFlagNotShowAppOpenAdOnResume("appOpen");
                AdsGameSpecific.afterAppOpenAdView();
                break;
            case 7:
                AdsGameSpecific.setFlagNotShowAppOpenAdOnResume("screen_transition_ad");
                break;
            case 3:
                RewardedController rewardedController = Mediation.getInstance().getMediationRvHandler();
                // At display, "seen completely" is cleared and the start time recorded.
                // onUserRewarded later sets the flag to true, and the reward decision on close
                // depends on that.
                rewardedController.setVideoSeenCompletely(false);
                rewardedController.setVideoStartTime();
                AdsGameSpecific.setFlagNotShowAppOpenAdOnResume("RV");
                break;
            case 5:
                AdsGameSpecific.setFlagNotShowAppOpenAdOnResume("mid_puzzle_ad");
                break;
            case 6:
                AdsGameSpecific.afterAudioAdView();
                break;
        }

        Mediation.getInstance().getFeatureController().getAdsSdk().onAdDisplayed(adUnit.getCurrentlyUsedAs(), Mediation.getInstance().getScreen());
        // Both retry counters are zeroed after any successful display, so a "view_retry" event is
        // tied only to the failures since the last shown ad.
        Mediation.getInstance().getFeatureController().getViewFailRetry().setItRetryCount(0);
        Mediation.getInstance().getFeatureController().getViewFailRetry().setRvRetryCount(0);
    }

    @Override
    public void onAdHidden(int adType, String adUnitName) {
        AdUnit adUnit = getAdUnitForAdUnitName(adUnitName);
        if (adUnit == null) return;

        int mediationAdType = adUnit.getMediationAdType();
        // Close tracking, the pause reset and the force-close bookkeeping apply only to mediation
        // ad types 1, 3 and 4.
        if (mediationAdType == 1 || mediationAdType == 3 || mediationAdType == 4) {
            adUnit.setLastCloseTime();
            Mediation.getInstance().setIsAdAppPause(false, "-1");
            // The close message has the form "didForceClose@timeFromLastView", for example
            // "false@12000".
            String close_msg = "";
            close_msg += Mediation.getInstance().getFeatureController().getForceCloseAds().getDidForceCloseAd() + "@";
            close_msg += adUnit.getTimeFromLastView();

            String close_key = "";
            close_key += adUnit.getAdUnitId() + "@";
            close_key += adUnit.getNetworkPlacement();

            TrackingHandler.getInstance().sendAdTrackingWithAdUnitId(adUnit, "close", close_msg, adUnit.getNetworkServed(), close_key);

            boolean isForceClosed = Mediation.getInstance().getFeatureController().getForceCloseAds().getDidForceCloseAd();
            Mediation.getInstance().getUnifiedTracking().closeTracking(adUnit, isForceClosed);

            String device_volume_ad_type = adUnit.getName();
            if(adUnit.getCurrentlyUsedAs() == 5){
                device_volume_ad_type = "mid_interstitial";
            }else if(adUnit.getCurrentlyUsedAs() == 7){
                device_volume_ad_type = "screen_transition";
            }

            TrackingHandler.getInstance().trackDeviceVolumePercentage(device_volume_ad_type, "end");
            Mediation.getInstance().getFeatureController().getForceCloseAds().onAdHidden();

            Mediation.getInstance().getFeatureController().getAdsSdk().updatePendingImpressionDetails();

        }

        // A screen transition close grants coins only when the reward switch is on and the reward
        // value is above zero.
        if(adUnit.getCurrentlyUsedAs() == 7){
            ScreenTransitionAds staObj = Mediation.getInstance().getFeatureController().getAdsSdk().getStaObj();
            if(staObj.getRewardFlowSwitch() && (staObj.getRewardValue() > 0)){
                Mediation.getInstance().gameSpecificAdmonCallback.grantCoinOnAdView(staObj.getRewardValue(), "SCREEN_TRANSITION");
            }
        }
        int placement = adUnit.getCurrentlyUsedAs();
        switch (placement) {
            case 1:
                // Zeroing the per-placement time_since_last_* preference restarts that placement's
                // timer. Placements 1, 3, 4, 5 and 7 each have their own key.
                FileManager.saveLongDataInSharedPref("prefs_mediation", "time_since_last_it", 0L);
                AdsGameSpecific.interstitialAdDismiss();
                // A post-bid (source 3) interstitial triggers a Max reload check after it is
                // dismissed.
                if(adUnit.getMediationSource() == 3){
                    MaxAds.getInstance().checkAndReload();
                }
                break;
            case 3:
                // For mediation ad type 1 on the rewarded placement, onUserRewarded runs here
                // before checkAndGrantReward, so the "seen completely" flag is already set when
                // the reward check runs.
                if(adUnit.getMediationAdType() == 1){
                    /**
                     * notify user getting reward
                     */
                    onUserRewarded(adUnit.getName());
                }
                Mediation.getInstance().getMediationRvHandler().checkAndGrantReward(adUnit);
                FileManager.saveLongDataInSharedPref("prefs_mediation", "time_since_last_rv", 0L);
                Mediation.checkAndScheduleNextItCallNative(false);
                break;
            case 4:
                FileManager.saveLongDataInSharedPref("prefs_mediation", "time_since_last_ao", 0L);
                Mediation.getInstance().gameSpecificAdmonCallback.afterAppOpenAdClose();
                break;
            case 5:
                FileManager.saveLongDataInSharedPref("prefs_mediation", "time_since_last_mp", 0L);
                Mediation.getInstance().gameSpecificAdmonCallback.midPuzzleAdDismiss();
                //reset rvNotShownDueToForceClose
                Mediation.getInstance().getMediationMidPuzzleHandler().setRvNotShownDueToForceClose(false);
                break;
            case 6:
                AdsGameSpecific.afterAudioAdClose();
                break;
            // Placement 7 is the last case, so it has no break. Any case added after it needs one.
            case 7:
                FileManager.saveLongDataInSharedPref("prefs_mediation", "time_since_last_sta", 0L);
                Mediation.getInstance().gameSpecificAdmonCallback.screenTransitionAdDismiss();
        }
    }

    @Override
    public void onAdLoadFailed(int adType, String adUnitName, String error) {
        AdUnit adUnit = getAdUnitForAdUnitName(adUnitName);
        if (adUnit == null) return;
        // Post-bid (source 3) units skip unified load-fail tracking, and audio units skip only the
        // retry counter.
        if (adUnit.getMediationSource() != 3) {
            Mediation.getInstance().getUnifiedTracking().loadFail(adUnit, error);
        }
        // Both flags are cleared so the unit is neither reported as loading nor offered for
        // showing.
        adUnit.setLoadInProgress(false);
        adUnit.setLoaded(false);

        if (adUnit.getMediationSource() != 3 && !(getIsAdMediationSourceIsAudio(adUnit.getMediationSource()))) {
            adUnit.incRetryAttempt();
        }

        Mediation.getInstance().getFeatureController().getAdsSdk().onAdLoadFailed(adUnit);
        // The Mediation load status is updated for every source except audio.
        if(!getIsAdMediationSourceIsAudio(adUnit.getMediationSource())) {
            Mediation.getInstance().updateAdUnitLoadStatus(false, adUnit);
        }
    }

    @Override
    public void onAdLoaded(int adType, String adUnitName, double revenueInDollars) {
        AdUnit adUnit = getAdUnitForAdUnitName(adUnitName);
        if (adUnit == null) return;

        // The CPM is the per-thousand value of the reported revenue. For example, 0.0015 dollars
        // stores 1.5.
        adUnit.setCpm(revenueInDollars * 1000d);
        adUnit.setLoaded(true);
        adUnit.setLoadInProgress(false);
        Mediation.getInstance().getUnifiedTracking().loadTracking(adUnit);
        // The load timestamps are set and the retry counter is reset, so a later failure starts
        // counting from zero.
        adUnit.setAdLoadTime();
        adUnit.setLastLoadTime();
        adUnit.resetRetryAttempt();
        // The loaded unit is recorded on the monitor object, but unlike the click path, the object
        // is not saved here.
        MonitorAdUnit.getMonitorAdUnitObj().setLastLoadedAdUnit(adUnit);

        Mediation.getInstance().getFeatureController().getAdsSdk().onAdLoaded(adUnit);

        // Max (source 1) and audio units skip this Mediation load status update, and all other
        // sources report it.
        if (adUnit.getMediationSource() != 1 && !(getIsAdMediationSourceIsAudio(adUnit.getMediationSource()))) {
            Mediation.getInstance().updateAdUnitLoadStatus(true, adUnit);
        }

        int mediationAdType = adUnit.getMediationAdType();
        Mediation mediation = Mediation.getInstance();

        // Dart hears about loads only when It caching v2 or v3 is on for the user, and only for
        // mediation ad types 1 and 3. The message carries the loaded interstitial count as a
        // string.
        if ((mediation.getMediationItHandler().isItCachingV2EnabledForUser() || mediation.getMediationItHandler().isItCachingV3EnabledForUser()) && (mediationAdType == 1 || mediationAdType == 3)) {
            JSONObject params = Mediation.getInstance().getBaseParamsForDartCall("onAdLoaded", null);
            try {
                params.put("itLoaded", Mediation.getInstance().getInterstitialAdModel().getNumberOfLoadedAdUnits() + "");
                double cpm = mediation.getMediationItHandler().getMaxItCpmForDart(adUnit.getAdUnitId());
                // A -1.0 from getMaxItCpmForDart means there is no value, and the key is omitted.
                if (cpm != -1.0) {
                    params.put("maxItCpm", cpm);
                }
            } catch (JSONException jsonException) {
                Analytics.logException(jsonException);
            }
            FlutterBridge.sendDataToFlutterModule(params.toString(), false);
        }
    }

    public void onBackPressed() {
        MaxAds.getInstance().onBackPressed();
    }

    public void onCreate() {
        MaxAds.getInstance().onCreate();
    }

    public void onDestroy() {
        MaxAds.getInstance().onDestroy();
    }

    @Override
    public void onMediationSdkInitialized(int mediationType) {
        /*All mediation sdk are initialized or not. So that we can send trackings Accordingly*/
        Mediation.getInstance().getFeatureController().getAdsSdk().getUnifiedTracking().initCallback();
        // Both audio models are told which source type finished initializing.
        audioAdSkippableModel.onSdkInitialized(mediationType);
        audioAdRewardedModel.onSdkInitialized(mediationType);
    }

    public void onPause() {
        // Pause and resume go to Max and to both audio network singletons. Start, stop and restart
        // reach only Max.
        MaxAds.getInstance().onPause();
        OdeeoAds.INSTANCE.onPause();
        EvtaVioAds.INSTANCE.onPause();
    }

    public void onRestart() {
        MaxAds.getInstance().onRestart();
    }

    public void onResume() {
        MaxAds.getInstance().onResume();
        OdeeoAds.INSTANCE.onResume();
        EvtaVioAds.INSTANCE.onResume();
    }

    /**
     * @param adType               ad type
     * @param adUnitName           ad unit name
     * @param revenueInDollars     revenue in dollars
     * @param isImpression         is revenue paid or ad impression
     * @param networkPlacementName network placement name
     * @param creativeParam        creativeParam for review
     * @param waterFallName        waterfall name
     * @param sourceMedia          source media
     */
    @Override
    public void onRevenuePaid(int adType, @NonNull String adUnitName, double revenueInDollars, boolean isImpression, String networkPlacementName, String creativeParam, String waterFallName, String sourceMedia) {
        AdUnit adUnit = getAdUnitForAdUnitName(adUnitName);
        if (adUnit == null) return;

        // The external custom adapter is told about the shown ad before any tracking uses the
        // unit.
        ExternalCustomAdapterController.getInstance().handleAdShownEvent(adUnit.getName(), sourceMedia);
        Log.d("WordBliss", "mediation log: testing caching for adUnit: " + adUnit.getAdUnitId() + " " + adUnit.isInterstitialShownAsRewardedVideo());

        String placement = MediationUtil.getAdTypeNameForGamePlacement(adUnit.getCurrentlyUsedAs());
        String creative_param = adUnit.getNetworkServed() + "." + Mediation.getInstance().getScreen();

        if (!creativeParam.isEmpty()) {
            creative_param = adUnit.getNetworkServed() + "@" + creativeParam + "." + Mediation.getInstance().getScreen();
        }
        String inventory_type = "";
        // The checks run in order and the first match wins. App open use comes before w2e, then
        // inter, then screen transition. A unit matching none leaves the inventory type empty, and
        // nothing is appended.
        if (adUnit.isInterstitialShownAsAppOpen() || adUnit.isRvBackfillShownAsAppOpen()) {
            inventory_type = "app_open";
        } else if (adUnit.isInterstitialShownAsRewardedVideo()) {
            inventory_type = "w2e";
        } else if (adUnit.isRewardedVideoShownAsInterstitial() || adUnit.isRvBackfillShownAsInterstitial()) {
            inventory_type = "inter";
        }else if (adUnit.isAppOpenShownAsScreenTransitionAd() || adUnit.isInterstitialShownAsScreenTransitionAd() || adUnit.isRvBackFillShownAsScreenTransitionAd()) {
            inventory_type = "screen_transition";
        }

        if (!inventory_type.isEmpty()) {
            creative_param = creative_param + "." + inventory_type;
        }

        String ilrdTrackKey = MediationUtil.getIlrdTrackK(adType);
        String ilrdTrackParam1 = adUnit.getNetworkPlacement();
        String ilrdTrackParam2 = adUnit.getName();
        String ilrdTrackParam3 = adUnit.getAdUnitId();

        // For audio placement 6, the id and name move: the id goes first, a fixed "audio_ads" goes
        // second and the name goes last.
        if (adUnit.getCurrentlyUsedAs() == 6) {
            ilrdTrackParam1 = adUnit.getAdUnitId();
            ilrdTrackParam2 = "audio_ads";
            ilrdTrackParam3 = adUnit.getName();
        }

        Track.trackCounter(ilrdTrackKey, ilrdTrackParam1, ilrdTrackParam2, ilrdTrackParam3, creative_param, adUnit.getCreativeId() + "@" + adUnit.getName(), networkPlacementName, "", "");

        // CPM caching tracking runs only for non-audio units of mediation types other than 2, and
        // only while some It or Rv caching mode is on.
        if (adUnit.getMediationAdType() != 2 && !(getIsAdMediationSourceIsAudio(adUnit.getMediationSource()))) {

            if (Mediation.getInstance().getMediationItHandler().isAnyItCachingEnabled() || Mediation.getInstance().getMediationRvHandler().isRvCachingEnabledForUser()) {
                TrackingHandler.getInstance().fireViewCPMCachingTracking(adUnit, inventory_type, revenueInDollars);
            }
        }

        adUnit.setLastRevenueReceivedTime();

        // The revenue is formatted with 12 decimals in US locale. For example, 0.0015 becomes
        // "0.001500000000", with a '.' whatever the device locale.
        String revenue = String.format(Locale.US, "%.12f", revenueInDollars);

        // Client-side revenue storage is skipped for audio sources.
        if(!(getIsAdMediationSourceIsAudio(adUnit.getMediationSource()))){
            /**
             * For Max Rv Admon revenue tracking
             */
            AdsGameSpecific.calculateAndStoreAdRevenueOnClientForMax(adUnit.getNetworkPlacement(), adUnit.getName(), adUnit.getAdUnitId(), adUnit.getNetworkServed() + "." + Mediation.getInstance().getScreen(), revenue, waterFallName, String.valueOf(adUnit.getMediationSource()));
        }

        try {
            // The Dart impression message, the ads SDK impression and the historic CPM data are
            // updated only when the callback is an impression and the unit has a name. Errors
            // there are logged and do not stop the Firebase event.
            if (isImpression && adUnit.getName() != null) {

                sendImpressionInfoToDart(adUnit.getName(), placement, revenueInDollars, adUnit.getAdUnitId());

                Mediation.getInstance().getFeatureController().getAdsSdk().onImpressionReceived(adUnit.getName(), adUnit.getPsAdType(), adUnit.getCurrentlyUsedAs(), adType, revenueInDollars, adUnit.getShowMultiplier());

                Mediation.getInstance().getFeatureController().getHistoricDataNative().updateHistoricCpmData(adUnit.getName(), revenueInDollars);
            }

        } catch (Exception e) {
            Analytics.logException(e);
        }

        // The Firebase event is sent on every revenue callback, whether or not isImpression is
        // set.
        sendImpressionInfoToFirebase(adUnit, revenueInDollars);

        Log.d("WordBliss", "mediation log: max: impression data received: " + adUnit.getNetworkServed() + " - " + adUnit.getAdUnitId() + " - " + adUnit.getCreativeId() + " - " + revenueInDollars + " - " + adUnit.getNetworkPlacement() + " - " + adUnit.getName() + " - " + Mediation.getInstance().getScreen());
    }

    public void onStart() {
        MaxAds.getInstance().onStart();
    }

    public void onStop() {
        MaxAds.getInstance().onStop();
    }

    @Override
    public void onUserRewarded(String adUnitName) {
        AdUnit adUnit = getAdUnitForAdUnitName(adUnitName);
        if (adUnit == null) return;

        // A rewarded video shown as an interstitial returns here, before the flag and the grant
        // tracking, so no reward is marked for it.
        if (adUnit.isRewardedVideoShownAsInterstitial()) return;
        /**
         * Rewarded Video seen completely is used to check if to grant reward on close or not
         */
        RewardedController rewardedController = Mediation.getInstance().getMediationRvHandler();
        // The reward is not granted here. Setting this flag lets the close path decide to grant
        // it.
        rewardedController.setVideoSeenCompletely(true);

        // The message has the form "id@networkPlacement@waterfall", the same layout as the click
        // key.
        String message = "";
        message += adUnit.getAdUnitId() + "@";
        message += adUnit.getNetworkPlacement() + "@";

        if (adUnit.getWaterFallName() != null) {
            message += adUnit.getWaterFallName();
        }

        TrackingHandler.getInstance().sendAdTrackingWithAdUnitId(adUnit, "grant_approved", adUnit.getAdReviewCreativeId(), adUnit.getNetworkServed(), message);
        Mediation.getInstance().getUnifiedTracking().grantApprovedTracking(adUnit);

        Mediation.getInstance().getFeatureController().getForceCloseAds().onGrantApproved();
    }

    @Override
    public void postBidInitComplete() {
        // Once the post-bid source is ready, both the interstitial and rewarded models register
        // their post-bid units.
        Mediation.getInstance().getInterstitialAdModel().initPostBidAdUnits();
        Mediation.getInstance().getRewardedAdModel().initPostBidAdUnits();
    }

    public void revokeConsent(boolean revokeConsent) {
        MaxAds.getInstance().revokeConsent(revokeConsent);
    }

    @Override
    public void sendDataBeforeAdLoad() {
        Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();
    }

    /**
     * load adUnit with given name
     *
     * @param adUnitName name of ad unit to load
     * @param reason     reason for this it loading
     */
    @Override
    public boolean sendRequestForAdUnit(@NonNull String adUnitName, @NonNull String reason) {
        Log.d("WordBliss", " mediation log: audioads: DecisionMaker: sendRequestForAdUnit: adUnitName = " + adUnitName + " reason = " + reason);
        // success starts false, so every early return below reports no request.
        Boolean success = false;

        AdUnit adUnit = getAdUnitForAdUnitName(adUnitName);
        if (adUnit == null) {
            Log.d("WordBliss", " mediation log: audioads: DecisionMaker: sendRequestForAdUnit: adUnit is null");
            return success;
        }

        // A unit that is already loaded gets no new request, and the method returns false, the
        // same as for an unknown name.
        if(adUnit.getLoaded()) {
            Log.d("WordBliss", " mediation log: audioads: DecisionMaker: sendRequestForAdUnit: adUnit is already loaded");
            return success;
        }
        // Only the audio networks are requested here. A unit from any other source returns false
        // without a request.
        switch (adUnit.getMediationSource()) {
            case 2:
               success = OdeeoAds.INSTANCE.requestAdUnit(adUnit);
               break;
            case 7:
                success = EvtaVioAds.INSTANCE.requestAdUnit(adUnit);
                break;
        }
        // Request tracking fires only when the network accepted the request.
        if (success) {
            Mediation.getInstance().getUnifiedTracking().requestTracking(adUnit, reason);
        }
        return success;
    }

    /**
     * Sends session start unified tracking, also invoked after the ad units list have been updated
     */
    public void sendSessionStartUnifiedTracking() {

        Mediation.getInstance().getUnifiedTracking().initCallback();

        // These three flags describe the user's feature state in the placement info. EvtaVio
        // eligibility counts only when isFeatureOnForTheUser returns exactly 1.
        boolean selectiveInitTestingOn = MaxAds.getInstance().getMaxFeatureControllerInstance().getSelectiveInitInstance().getSelectiveInitFeatureEligibility();
        boolean customAdUnitInitTestingOn = MaxAds.getInstance().getCustomAdUnitInitInstance().getCustomAdUnitEnabledForUser();
        boolean isEvtaVioFeatureEligible =  AudioAdHandler.isFeatureOnForTheUser() == 1 ;

        Mediation.getInstance().getUnifiedTracking().placementTypeInfo(selectiveInitTestingOn,customAdUnitInitTestingOn,isEvtaVioFeatureEligible);
    }

    /**
     * save unique identifier form mediation sdk
     */
    public void setMediationUid(String uid) {
        MaxAds.getInstance().setMediationUid(uid);
    }

    /**
     * @param adUnitNames adunits names to show
     * @param placement   placement to show ad
     * @return is any ad unit was able to show
     */
    @Override
    public boolean showAnyAdUnitAvailable(String[] adUnitNames, int placement) {
        // Names are tried in array order, and the first successful show ends the loop.
        for (String adUnitName : adUnitNames) {
            AdUnit adUnit = getAdUnitForAdUnitName(adUnitName);
            if (adUnit == null) {
                /**
                 * send debug tracking to check null value ad unit
                 */
                try {
                    // An unknown name sends a debug counter with the placement name and is
                    // skipped. A failure in that tracking is only logged.
                    Track.trackCounter("ad_tracking_debug", MediationUtil.getAdTypeNameForGamePlacement(placement), "null_value_tracking", "", adUnitName, "adUnit_null", "", "", "");
                } catch (Exception e) {
                    Analytics.logException(e);
                }
                continue;
            }

            // The placement is written onto the unit before the show call, so the unit already
            // carries it while the network shows it and sends its callbacks.
            adUnit.resetCurrentlyUsedAs();
            adUnit.setCurrentlyUsedAs(placement);
            boolean success = false;

            // The show is dispatched by mediation source. Post-bid, Max, Odeeo and EvtaVio are
            // handled, and any other source counts as a failed show.
            switch (adUnit.getMediationSource()) {
                case 3:
                    success = Mediation.getInstance().getFeatureController().getAdsSdk().getPostBidAds().showAnyAdUnitAvailable(adUnitName);
                    break;
                case 1:
                    success = MaxAds.getInstance().showAnyAdUnitAvailable(adUnitName, placement);
                    break;
                case 2:
                    success = OdeeoAds.INSTANCE.showAnyAdUnitAvailable(adUnit);
                    break;
                case 7:
                    success = EvtaVioAds.INSTANCE.showAnyAdUnitAvailable(adUnit);
                    break;
            }

            if (success) {
                // A shown unit is marked as used up, with CPM 0 and loaded false. It is recorded
                // as last used and its multiplier is stored for the later revenue callback.
                adUnit.setCpm(0);
                adUnit.setLoaded(false);
                adUnit.setCurrentlyUsedAs(placement);
                MonitorAdUnit.getMonitorAdUnitObj().setLastAdUnitUsed(adUnit);
                setUsedMultiplierValuesForPlacementShown(adUnit);
                return true;
            }

            // The placement is cleared again after a failed show, so a unit that did not show does
            // not keep the placement for later callbacks.
            adUnit.resetCurrentlyUsedAs();
        }

        /**
         * check if only rewarded video requested and cross promotion can be shown
         */
        if (PSXpromoAds.canShowPSXpromoAds() && Mediation.getInstance().getMediationRvHandler().checkIfOnlyRewardedVideosReq(adUnitNames)) {
            // Reached only after every listed unit failed. A PSX promo is shown instead when the
            // request was for rewarded videos only.
            PSXpromoAds.showPlacement();
            return true;
        }

        /**
         * ad show failed
         */
        return false;
    }

    public void showMediationDebugger() {
        MaxAds.getInstance().showMediationDebugger();
    }

    public void showOrHideFlutterBanner(Activity activity, boolean hide) {
        MaxAds.getInstance().showOrHideFlutterBanner(activity, hide);
    }

    @Override
    public void updateAdInfo(String adUnitName, String networkServed, String networkPlacement, String creativeId, String adReviewCreativeId, String waterFallName) {

        /**
         * update ad info on the ad unit, used later while firing click and view trackings
         */
        AdUnit adUnit = getAdUnitForAdUnitName(adUnitName);
        if (adUnit == null) return;

        Log.d("WordBliss", "mediation log: updating ad data for adUnit: " + adUnit.getName() + " network: " + networkServed + " networkPlacement: " + networkPlacement + " creativeId: " + creativeId);

        // Each null argument leaves the unit's earlier value in place, so a partial update does
        // not erase known info.
        if (networkServed != null)
            adUnit.setNetworkServed(networkServed);

        if (networkPlacement != null)
            adUnit.setNetworkPlacement(networkPlacement);

        if (creativeId != null)
            adUnit.setCreativeId(creativeId);

        if (adReviewCreativeId != null)
            adUnit.setAdReviewCreativeId(adReviewCreativeId);

        if (waterFallName != null)
            adUnit.setWaterFallName(waterFallName);
    }

    public void updateAdUnits(String mediationConfig) {
        MaxAds.getInstance().updateAdUnits(mediationConfig);

        // Session-start tracking runs after the ad units are updated, so the placement info it
        // sends reflects the new configuration.
        sendSessionStartUnifiedTracking();
    }

    /**
     * updateNameToAdUnitMap name to ad unit object with ad type knowing
     *
     * @param adType         ad type -banner, it, rv, appOpen
     * @param adUnitName     adUnit's name
     * @param adUnit         adUnit object
     */
    @Override
    public void updateNameToAdUnitMap(int adType, @NonNull String adUnitName, @Nullable AdUnit adUnit) {
        // The unit is cast to the subclass that matches the ad type, so a unit of another subclass
        // throws ClassCastException, while null passes the cast. Ad types other than 1 to 4,
        // including the audio types, are ignored.
        switch (adType) {
            case 1:
                getInterstitialAdModel().updateNameToAdUnitMap(adUnitName, (AdUnitIt) adUnit);
                break;
            case 3:
                getRewardedAdModel().updateNameToAdUnitMap(adUnitName, (AdUnitRv) adUnit);
                break;
            case 4:
                getAppOpenAdModel().updateNameToAdUnitMap(adUnitName, (AdUnitAo) adUnit);
                break;
            case 2:
                getBannerAdModel().updateNameToAdUnitMap(adUnitName, (AdUnitBanner) adUnit);
                break;
        }
    }
    /**
     * @param call methodCall received from flutter dart
     */
    public void updateSessionDataReceivedFromDart(MethodCall call) {
        MaxAds.getInstance().updateSessionDataReceivedFromDart(call);
    }

    @Override
    public boolean admobEnabledForAdType(int adType) {
        // This returns false for every ad type.
        return false;
    }
    // sources 2 (Odeeo) and 7 (EvtaVio) are the audio ad networks
    public boolean getIsAdMediationSourceIsAudio(int mediationSource){
        return mediationSource == 2 || mediationSource == 7;
    }
}
