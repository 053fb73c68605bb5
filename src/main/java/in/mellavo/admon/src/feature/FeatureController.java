/*
 * Wires a fixed set of ad feature objects into the app's startup phases and exposes each one
 * through a getter. Each feature object is created once with the controller and lives as long as
 * it does. The init entry points read game-specific switches from the Mediation singleton and
 * start only the features those switches enable. The variant, consent and runtime phases each run
 * at most once, guarded by boolean flags. The bridge, pause and resume hooks and the pre-load step
 * are not guarded and do their work on every call.
 */
package in.mellavo.admon.src.feature;

import android.util.Log;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.feature.RequestEnrichment.RequestEnrichment;
import in.mellavo.admon.src.feature.ViewFailRetry.ViewFailRetry;
import in.mellavo.admon.src.feature.adSurfacing.AdSurfacing;
import in.mellavo.admon.src.feature.adsLoadingNudge.AdsLoadingNudge;
import in.mellavo.admon.src.feature.adsSdk.AdsSdk;
import in.mellavo.admon.src.feature.adsSdkInitDelay.AdsSdkInitDelay;
import in.mellavo.admon.src.feature.forceCloseAds.ForceCloseAds;
import in.mellavo.admon.src.feature.historicDataNative.HistoricDataNative;
import in.mellavo.admon.src.feature.itAdOnTime.ITAdOnTime;
import in.mellavo.admon.src.feature.itImprovement.ItImprovement;
import in.mellavo.admon.src.feature.limitedAdTypesInit.LimitedAdTypesInit;
import in.mellavo.admon.src.feature.spinnerOpts.SpinnerOpts;
import in.mellavo.admon.src.model.UidIntegration;
import in.mellavo.common.Analytics;

import java.util.Objects;

import org.json.JSONObject;

public class FeatureController {
    /**
     * One-shot guards for the two init phases; once true, later calls to the matching method
     * return at once.
     */
    private boolean initVariantDependentFeaturesDone = false;
    private boolean initConsentDependentFeaturesDone = false;

    /**
     * Guard for updateRuntime; it is set only after the method's work finishes, so an exception
     * before that point leaves the method callable again.
     */
    private boolean updateRuntimeDone = false;

    /**
     * Held only for callers: it changes only through setIsOdeeoSdkInitPending, and nothing else in
     * this class reads it.
     */
    private boolean isOdeeoSdkInitPending = false;

    private final ForceCloseAds _forceCloseAds = new ForceCloseAds();
    private final AdsLoadingNudge _adsLoadingNudge = new AdsLoadingNudge();
    private final RequestEnrichment _requestEnrichment = new RequestEnrichment();
    private final SpinnerOpts _spinnerOpts = new SpinnerOpts();
    private final AdSurfacing _adSurfacing = new AdSurfacing();
    private final AdsSdkInitDelay _adsSdkInitDelay = new AdsSdkInitDelay();
    private final ItImprovement _itImprovement = new ItImprovement();
    private final ViewFailRetry _viewFailRetry = new ViewFailRetry();
    private final LimitedAdTypesInit _limitedAdTypesInit = new LimitedAdTypesInit();
    private final HistoricDataNative _historicDataNative = new HistoricDataNative();
    private final ITAdOnTime _itAdOnTime = new ITAdOnTime();
    private final AdsSdk _adsSdk = new AdsSdk();

    public AdsLoadingNudge getAdsLoadingNudge() {
        return _adsLoadingNudge;
    }

    public AdsSdk getAdsSdk() {
        return this._adsSdk;
    }

    public AdsSdkInitDelay getAdsSdkInitDelay() {
        return _adsSdkInitDelay;
    }

    public ForceCloseAds getForceCloseAds() {
        return this._forceCloseAds;
    }

    public HistoricDataNative getHistoricDataNative() { return this._historicDataNative; };

    public boolean getIsOdeeoSdkInitPending() {
        return this.isOdeeoSdkInitPending;
    }

    public ITAdOnTime getItAdOnTime() {
        return _itAdOnTime;
    }

    public ItImprovement getItImprovement() {
        return _itImprovement;
    }

    public LimitedAdTypesInit getLimitedAdTypesInit() {
        return _limitedAdTypesInit;
    }

    public RequestEnrichment getRequestEnrichmentController() {
        return this._requestEnrichment;
    }

    public ViewFailRetry getViewFailRetry() {
        return _viewFailRetry;
    }

    /**
     * No guard here, so each call passes the force-close feature to the in-game timing feature
     * again and re-runs the ads SDK bridge setup.
     */
    public void initBridgeDependentFeatures() {
        _itAdOnTime.updateFeatureFlagToGame(_forceCloseAds);
        _adsSdk.initBridgeDependentFeatures();
    }

    public void initConsentDependentFeatures() {
        // The flag is set before any work, so a second call does nothing even if the first one
        // threw partway through.
        if (initConsentDependentFeaturesDone) return;
        this.initConsentDependentFeaturesDone = true;

        // The UID feature starts only with consent. Request enrichment has its own switch here,
        // and its initialize checks consent again before doing anything.
        if (Mediation.getInstance().getConsentStatusFlag())
            UidIntegration.initializeUidIntegrationFeature();

        if (Mediation.getInstance().gameSpecificAdmonCallback.getIsRequestEnrichmentFeatureEnabled()) {
            this._requestEnrichment.initialize();
        }
    }

    /**
     * Reads a JSON variant string; for example {"admon_ads_sdk_init": 3} starts the init-delay
     * feature with 3, provided the game enables that feature.
     */
    public void initHardCodedVariantDependentFeatures(String variantString) {
        Log.d("WordBliss", "mediation log: FeatureController: initHardCodedVariantDependentFeatures " + variantString);
        try {
            JSONObject variantObject = new JSONObject(variantString);

            // Both conditions must hold. A missing key skips the feature without error, while a
            // value that is not an int throws and is caught below.
            if (Mediation.getInstance().gameSpecificAdmonCallback.getIsAdsSdkInitDelayEnabled() && variantObject.has("admon_ads_sdk_init")) {
                int sdkDelay = variantObject.getInt("admon_ads_sdk_init");
                _adsSdkInitDelay.initialize(sdkDelay);
            }

        } catch (Exception e) {
            // Malformed JSON or a bad value is logged and reported, and startup carries on with
            // the feature left off.
            Log.d("WordBliss", "mediation log: Exception while updating hardcoded variant info in native " + e.getMessage());
            Analytics.logException(e);
        }
    }

    public void initVariantDependentFeatures(boolean isCalledFromUnityBridge) {
        // A call from the Unity bridge skips the readiness check. Any other caller must wait until
        // session data has arrived and the dart units are computed, or the method returns without
        // doing anything.
        if (!isCalledFromUnityBridge && !(Mediation.getInstance().getIsSessionDataReceived() && Mediation.getInstance().isDartUnitsComputed())) return;
        if (initVariantDependentFeaturesDone) return;

        // The flag is set only after the readiness gate, so an early non-bridge call that was
        // turned away can still succeed later.
        this.initVariantDependentFeaturesDone = true;

        int currentDay = Mediation.getInstance().gameSpecificAdmonCallback.getCalendarDayOfUser();
        // The payer check is a string compare, so only exactly "1" counts as a payer; null or "0"
        // give false.
        boolean isPayer = Objects.equals(Mediation.getInstance().gameSpecificAdmonCallback.getIsPayer(), "1");

        if (Mediation.getInstance().gameSpecificAdmonCallback.getIsForceCloseAdsEnabled()) {
            _forceCloseAds.initialize();
        }

        if (Mediation.getInstance().gameSpecificAdmonCallback.getIsAdsLoadingNudgeEnabled()) {
            _adsLoadingNudge.initialize(currentDay, isPayer);
        }

        if (Mediation.getInstance().gameSpecificAdmonCallback.getIsSpinnerOptsEnabled()) {
            _spinnerOpts.initialize();
        }

        // Ad surfacing and the ads SDK variant setup run on every first pass, whatever the game
        // switches say.
        _adSurfacing.initialize();
        _adsSdk.initVariantDependentFeatures();
    }

    /**
     * The in-game timing feature pauses only on bridge calls, and the ads SDK pauses only when the
     * caller says it was initialized.
     */
    public void onAppPause(boolean isCalledFromUnityBridge, boolean isOdeeoInitialize) {
        if (isCalledFromUnityBridge) {
            _itAdOnTime.onAppPause();
        }

        if (isOdeeoInitialize)
            _adsSdk.onAppPause();
    }

    /**
     * The ads SDK resume runs on every call, while the timing feature resumes only for bridge
     * calls and receives the force-close feature.
     */
    public void onAppResume(boolean isCalledFromUnityBridge) {
        if (isCalledFromUnityBridge) {
            _itAdOnTime.onAppResume(_forceCloseAds);
        }

        _adsSdk.onAppResume();
    }

    /**
     * Called before an ad load. It pushes network data, then the enrichment IDs, then the UID
     * token, in that order. Any exception skips the remaining steps and is only logged.
     */
    public void sendDataBeforeAdLoad() {
        try {
            this._adsSdk.updateNetworkData();
            if (this._requestEnrichment.getIsRequestEnrichmentFeatureEnabled()) { // only for eligible users
                this._requestEnrichment.sendEnrichmentIdToNetworks();
            }

            Log.d("WordBliss", "mediation log: uid: setting uid token before load");

            UidIntegration.getUidIntegrationObj().setUidTokenToNetworks();

        } catch (Exception e) {
            Log.d("WordBliss", "mediation log: adsSdk: Exception :" + e);
        }
    }

    public void setIsOdeeoSdkInitPending(boolean isSdkInitPending) {
        this.isOdeeoSdkInitPending = isSdkInitPending;
    }

    /**
     * Runs the runtime-dependent setup once. The init-delay feature loads its runtime before
     * checking the delay, and ad surfacing is started again on a first launch when its banner is
     * eligible.
     */
    public void updateRuntime() {
        if (updateRuntimeDone) return;

        if (_adsSdkInitDelay.isFeatureEnabled()){
            _adsSdkInitDelay.loadRuntime();
            _adsSdkInitDelay.checkAdsSdkInitDelay();
        }
        if (_adSurfacing.getAdSurfacingBanner().isFeatureEligible() && Mediation.getInstance().gameSpecificAdmonCallback.getFirstLaunch())
            _adSurfacing.initialize();

        // Set last, so a throw in either step above lets a later call try again.
        updateRuntimeDone = true;
    }

}
