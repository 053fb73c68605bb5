/*
 * Bridges the game's Android layer to the shared AdmonMediation ad engine. initialize() obtains
 * the engine singleton and queues its startup on a single background thread, passing an
 * AdmonConfig whose callbacks read live values from Mediation, AdsGameSpecific,
 * ExternalCustomAdapterController and related helpers whenever the engine asks. The engine reports
 * back through the InitializationCallback, which starts the initial features with whichever
 * decision maker matches the multi-mediation setting. Game events such as puzzle clears, ad loads,
 * impressions, clicks and purchases are forwarded to the engine's feature controllers, mostly as
 * tasks on that same thread. Query methods such as getAvgRevenue call the engine's blocking
 * getters on the caller's thread and return 0, an empty list, null or false while the wrapper is
 * not initialized.
 */
package in.mellavo.admon.src.feature.adsSdk;

import android.util.Log;

import androidx.annotation.NonNull;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.admon.AdmonConfig;
import in.mellavo.admon.AdmonMediation;
import in.mellavo.admon.AndroidData;
import in.mellavo.admon.DecisionMakerInterFace;
import in.mellavo.admon.UnifiedTracking;
import in.mellavo.admon.adSources.postbid.PostBidAds;
import in.mellavo.admon.features.historicClient.HistoricClient;
import in.mellavo.admon.features.itAdsPersonalisation.ItAdsPersonalisationController;
import in.mellavo.admon.features.screenTransitionAds.ScreenTransitionAds;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.admonNetwork.max.model.banners.doubleBanners.MaxDoubleBanners;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.ECAEventManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.audio.AudioAdHandler;
import in.mellavo.admon.src.controller.GameSpecificAdmonCallback;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.model.UidIntegration;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.admon.util.GameInfo;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;

import org.json.JSONObject;

/**
 * Holds one engine instance and one executor per wrapper object; every event method other than the
 * pure getters checks the initialized flag first, so calls made before initialize() are dropped
 * rather than queued.
 */
public class AdsSdk {
    /**
     * Stays null until the first initialize() call and is never cleared afterwards, so the null
     * checks in the init methods only guard against use before that call.
     */
    private AdmonMediation adsSdkInstance = null;
    /**
     * Set to true as soon as the engine's initialize task is queued, set true again by onSuccess
     * and false by onError; the event methods use it as their gate.
     */
    private boolean isInitialized = false;
    /**
     * A single-thread executor, so submitted tasks run one at a time in submission order; the
     * engine's initialize task is submitted first, so later event tasks run after it.
     */
    private ExecutorService backgroundExecutor;

    /**
     * Builds a fresh anonymous AdmonConfig on each call; none of its methods cache anything, so
     * each engine query reflects the current state of Mediation and the game helpers at that
     * moment.
     */
    private AdmonConfig getAdmonConfig() {
        return new AdmonConfig() {
            @Override
            public int getGid() {
                return 14;
            }

            @Override
            public int getBannerVariant() {
                return MaxAds.getInstance().getBannerVariant();
            }

            @NonNull
            @Override
            public String getApplicationBundleId() {
                return AdsGameSpecific.getApplicationId();
            }

            @NonNull
            @Override
            public String getUserSyncId() {
                return AdsGameSpecific.getUserSyncId();
            }

            @Override
            public boolean isTabletOrIPad() {
                return DeviceInfo.isTablet(Mediation.getInstance().getMActivity());
            }

            @Override
            public void fireRequestTrackingForCustomAdapter(@NonNull String adUnitId, int adType, boolean isAdRefresh) {
                // The engine passes ad types as ints, while ExternalCustomAdapterController is
                // keyed by tracking names, so the int is mapped through MediationUtil before every
                // call that reaches that controller.
                String adTypeName = MediationUtil.getAdTypeTrackingNameForAdType(adType);
                ExternalCustomAdapterController.getInstance().
                        fireRequestTrackingForExternalFlowLogic(adTypeName,adUnitId,isAdRefresh);
            }

            @Override
            public void sendAdShownDataToCustomAdapter(@NonNull String adUnitId, @NonNull String networkName) {
                ExternalCustomAdapterController.getInstance()
                        .handleAdShownEvent(adUnitId, networkName);
            }

            @Override
            public boolean isBannerAtTop() {
                return AdsGameSpecific.getIsBannerAtTop();
            }

            @Override
            public void sendHistoricalClientDataToNative(@NonNull List<? extends List<Double>> data) {
                Mediation.getInstance().getFeatureController().getHistoricDataNative().loadKmpHistoricRevData(data);
            }

            @NonNull
            @Override
            public Pair<String, Double> getNetworkRevenueForCustomAdapter(@NonNull String adUnitId, int adType) {
                // Reports the custom adapter's shown network together with its per-impression
                // revenue; the shown network is looked up by ad type name while the CPM is looked
                // up by ad unit id.
                String adTypeName  = MediationUtil.getAdTypeTrackingNameForAdType(adType);
                double revenue = ExternalCustomAdapterController.getInstance().getAdShownNetworkCpm(adUnitId);
                String network = ExternalCustomAdapterController.getInstance().getNetworkShown(adTypeName);
                // The stored value is a CPM, so dividing by 1000 gives the revenue of a single
                // impression: a CPM of 2.5 is returned as 0.0025.
                return new Pair<>(network,revenue/1000.0);
            }
            @Override
            public int getExperimentVariant(@NonNull String experimentName) {
                return  Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant(experimentName);
            }

            @NonNull
            @Override
            public String getBuildNo() {
                return String.valueOf(GameSpecific.getBuildNum());
            }

            @Override
            public boolean getIsRvButtonFillEnabled(){
                return Mediation.getInstance().isRVButtonFillEnabledForUser();
            }

            @Override
            public void resetNetworkShownForCustomAdapter(int adType){
                String adTypeName = MediationUtil.getAdTypeTrackingNameForAdType(adType);
                ExternalCustomAdapterController.getInstance().resetNetworkShown(adTypeName);
            }

            @Override
            public void checkAndLoadCustomAdapter(int adType, int minIntervalToPreLoadAd,
                                                  int minIntervalFromLastLoadAd) {
                GameSpecificAdmonCallback admonObj = Mediation.getInstance().gameSpecificAdmonCallback;
                // Nothing is loaded when the game disables custom adapters; otherwise game id,
                // environment, first-session flag, consent flag and the current activity are
                // collected from Mediation and passed along with the engine's interval limits.
                if(!admonObj.getIsCustomAdapterEnabled()) {
                    return;
                }
                CustomAdapterController.getInstance().loadCustomAdapterData(admonObj.getGameId(),
                        admonObj.getEnvironment(),
                        Mediation.getInstance().getFirstSessionOfDay(),
                        adType,minIntervalToPreLoadAd,minIntervalFromLastLoadAd,
                        Mediation.getInstance().getConsentStatusFlag(),
                        Mediation.getInstance().getMActivity());
            }

            @Override
            public int getDeviceHeight() {
                return PSUtil.getDeviceHeight();
            }

            @Override
            public int getDeviceWidth() {
                return PSUtil.getDeviceWidth();
            }

            @Override
            public void setFlagNotShowAppOpenAdOnResume(@NonNull String cacheKey) {
                AdsGameSpecific.setFlagNotShowAppOpenAdOnResume(cacheKey);
            }

            @Override
            public void incrementLoadCountForCustomAdapter(@NonNull String adUnitId) {
                CustomAdapterController.getInstance().incrementLoadCountForAdUnit(adUnitId);
            }

            @Override
            public boolean showAnyAdAvailableNative(int adType, @NonNull String errorMessage, @NonNull String placement) {
                    return Mediation.showAnyAdAvailableNative(adType,errorMessage,placement);
            }

            @Override
            @NonNull
            public String getUidToken() {
                return UidIntegration.getUidIntegrationObj().getUidToken("od");
            }

            @NonNull
            @Override
            public Map<String, Boolean> getFeatureFlags() {
                // Collects the flags into a new map each call and wraps it as unmodifiable, so the
                // engine cannot change the map it receives.
                Map<String, Boolean> featureFlags = new HashMap<>();
                featureFlags.put("iads", Mediation.getInstance().gameSpecificAdmonCallback.getIsIadsEnabled());
                // The postBid, admon_audio_ads_caching and sta flags are forced to false whenever
                // multi-mediation is enabled, regardless of the game callback; the other four
                // flags come straight from the callback.
                featureFlags.put("postBid",!Mediation.getInstance().
                        getIsMultiMediationEnabled() && Mediation.getInstance().
                        gameSpecificAdmonCallback.getIsPostBidAdsEnabled());
                featureFlags.put("admon_audio_ads_caching", !Mediation.getInstance()
                        .getIsMultiMediationEnabled() && 
                        Mediation.getInstance().gameSpecificAdmonCallback.
                                getIsAudioAdsCachingFeatureEnabled());
                featureFlags.put("sta",!Mediation.getInstance().
                        getIsMultiMediationEnabled() && Mediation.getInstance().
                        gameSpecificAdmonCallback.getIsScreenTransitionAdsEnabled());
                featureFlags.put("w2evrw", Mediation.getInstance().
                        gameSpecificAdmonCallback.getIsW2eVariableRewardFeatureEnabled());
                featureFlags.put("w2elrv2", Mediation.getInstance().
                        gameSpecificAdmonCallback.getIsW2eLetterRevealV2Enabled());
                featureFlags.put("itAdsPer", Mediation.getInstance().
                        gameSpecificAdmonCallback.getItAdsPersonalisationEnabled());
                return Collections.unmodifiableMap(featureFlags);
            }

            @Override
            public void setEvtaVioUiConfig(int placement) {
                Mediation.getInstance().gameSpecificAdmonCallback.setEvtaVioGamePosition(placement);
            }

            @Override
            public boolean getIsScreenValidForW2eVariableGrant(@NonNull String screen,@NonNull List<String> validScreensList) {
                return Mediation.getInstance().gameSpecificAdmonCallback.getIsScreenValidForW2eVariableGrant(screen,validScreensList);
            }

            @NonNull
            @Override
            public String getUserCountry() {
                return Mediation.getInstance().gameSpecificAdmonCallback.getCountry();
            }

            @NonNull
            @Override
            public String getRuntime(@NonNull String runtimeString) {
                // The runtime value from the game callback is passed to
                // ObjectFallbacks.firstNonNull with an empty string as second argument, and the
                // result is cast to String.
                return (String) ObjectFallbacks.firstNonNull(Mediation.getInstance()
                        .gameSpecificAdmonCallback.getRuntimeData(runtimeString), "");
            }

            @NonNull
            @Override
            public String getUserInstallSource() {
                // The game callback must return a non-null string, because isEmpty is called on it
                // directly.
                String appInstallSrc = Mediation.getInstance().gameSpecificAdmonCallback.getUserInstallSource();

                // Defaults to "paid" and keeps that value when the source is empty, is not valid
                // JSON, or has no trackerName key.
                String installsrc = "paid";
                if (appInstallSrc.isEmpty()) {
                    return installsrc;
                }
                try {
                    JSONObject mainObject = new JSONObject(appInstallSrc);
                    if (mainObject.has("trackerName")) {
                        // The tracker name is lowercased, so a source of {"trackerName":"Organic"}
                        // yields "organic".
                        installsrc = mainObject.get("trackerName").toString().toLowerCase();
                    }
                } catch (Exception e) {
                    // Parse failures are only logged at debug level; the method then falls through
                    // and returns the current value, which is still "paid" if parsing failed
                    // before the key was read.
                    Log.d("WordBliss", "mediation log: getUserInstallSource: Exception: " + e);
                }

                return installsrc;
            }

            @NonNull
            @Override
            public String getDeviceVolumePercentage() {
                return String.valueOf(DeviceInfo.getDeviceVolumePercentage(Mediation.getInstance().getMActivity()));
            }

            @Override
            public String getScreen() {
                return Mediation.getInstance().getScreen();
            }

            @Override
            public boolean didForceCloseAd() {
                return  Mediation.getInstance().getFeatureController().getForceCloseAds().getDidForceCloseAd();
            }

            @Override
            public boolean getUserConsentStatus() {
                return Mediation.getInstance().getConsentStatusFlag();
            }

            @Override
            public long getTimeSinceLastClose(int adType) {
                long diff = Mediation.getInstance().getTimeSinceLastClose(adType);
                return  diff;
            }

            @Override
            public void sendDataBeforeAdLoad() {
                Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();
            }

            @Override 
            public long getUserInstallTime() {
                Log.d("WordBliss", "mediation log: adsSdk: multiMediation: got user installTime: " + Mediation.getInstance().gameSpecificAdmonCallback.getInstallTime());
                return Mediation.getInstance().gameSpecificAdmonCallback.getInstallTime();
            }

            @Override
            public boolean isAnyAdAvailableNative(int adType,@NonNull String placement, boolean shouldShow) {
                return Mediation.isAnyAdAvailableNative(adType,placement,shouldShow);
            }

            @Override
            public void updateAdUnitLoadStatus(boolean isAdLoaded, @NonNull AdUnit adUnitObj) {
                Mediation.getInstance().updateAdUnitLoadStatus(isAdLoaded, adUnitObj);
            }

            @Override
            public void setAdAppPauseStatus(boolean isPause, @NonNull String cacheKey) {
                Mediation.getInstance().setIsAdAppPause(isPause, cacheKey);
            }

            @Override
            public void sendInterstitialAdDismissCallback() {
                AdsGameSpecific.interstitialAdDismiss();
            }

            @Override
            public void rvGrantRewardCallback() {
                AdsGameSpecific.grantVideoReward();
            }

            @Override
            public void rvClosedCallback() {
                AdsGameSpecific.rewardedVideoClosed("");
            }

            @Override
            public boolean getIsStagingBuild() {
                return AdsGameSpecific.shouldEnableTestMode();
            }

            @Override
            public boolean getIsDtBuild() {
                return Mediation.getInstance().gameSpecificAdmonCallback.getIsDtBuild();
            }

            @Override
            public boolean checkAndShowPspnAd() {
                return Mediation.getInstance().getFeatureController().
                        getAdsSdkInitDelay().checkAndShowPspnAds();
            }

            @Override
            public boolean canShowPspnAds(boolean fromUser) {
                return Mediation.getInstance().getFeatureController().
                        getAdsSdkInitDelay().canShowPspnAd(fromUser);
            }

            @Override
            public void turnOffPspnRewardedFlow() {
                Mediation.getInstance().getFeatureController().getAdsSdkInitDelay().turnOffPspnFlow();
            }
            @Override
            public void updateForAdView(AdUnit adUnitObj) {
                AdsGameSpecific.afterView(adUnitObj);
            }

            @Override
            public void updateForceCloseAdClick() {
                Mediation.getInstance().getFeatureController().getForceCloseAds().onAdClicked();
            }

            @Override
            public long getForceCloseTime() {
                return Mediation.getInstance().getFeatureController().getForceCloseAds().getForceCloseTime();
            }

            @Override
            public void updateForceCloseAdDisplayed(AdUnit adUnitObj) {
                Mediation.getInstance().getFeatureController().getForceCloseAds().onAdDisplayed(adUnitObj);
            }

            @Override
            public void updateForceCloseAdHidden() {
                Mediation.getInstance().getFeatureController().getForceCloseAds().onAdHidden();
            }

            @Override
            public void updateForceCloseGrantApproved() {
                Mediation.getInstance().getFeatureController().getForceCloseAds().onGrantApproved();
            }

            @Override
            public boolean isAndroid() {
                // Fixed to true because this config only runs on the Android side of the shared
                // engine.
                return true;
            }

            @Override
            public boolean getIsTablet() {
                return PSUtil.isTablet();
            }

            @Override
            public void makeGameCall(@NonNull String funcName,@NonNull String params,@NonNull String jsonObj) {
                Mediation.getInstance().gameSpecificAdmonCallback.makeGameCall(funcName,
                                            params,jsonObj);
            }

            @Override
            public int getLimitedAdTypesInitBannerRefreshInterval() {
                return Mediation.getInstance().getFeatureController().
                        getLimitedAdTypesInit().getLimitedAdTypesInitBannerRefreshInterval();
            }

            @Override
            public void initializeEcaEventManager() {
                // Each call installs a new ECAEventManager in AndroidData, replacing any instance
                // set earlier.
                AndroidData.INSTANCE.setEcaEventManager(new ECAEventManager());
            }

            @Override
            public void processAdRequestForCustomAdapter(@NonNull String adUnitId,int adType) {
                String adTypeName = MediationUtil.getAdTypeTrackingNameForAdType(adType);
                ExternalCustomAdapterController.getInstance().processLoadAdEvent(adUnitId,adTypeName);
            }

            @Override
            public void calculateAndStoreAdRevenueOnClientForMax(@NonNull String location,@NonNull String networkName,@NonNull String placement,
                                                                     @NonNull String revenue, @NonNull String adUnitId,@NonNull String networkPlacement,
                                                                     @NonNull String countryCode) {
                AdsGameSpecific.calculateAndStoreAdRevenueOnClientForMax(location,networkName,placement, revenue,  adUnitId, networkPlacement,
                 countryCode);
            }

            @Override
            public long getAvailableMemory() {
                return DeviceInfo.getAvailableMemory(Mediation.getInstance().getMActivity());
            }

            @Override
            public boolean getAudioAdsStatus() {
                // The audio handler reports its status as an int; only the value 1 counts as
                // enabled here.
                return AudioAdHandler.isFeatureOnForTheUser() == 1;
            }

            @Override
            public void trackCounter(@NonNull String category, @NonNull String subcategory,@NonNull String extra,@NonNull String extra2, @NonNull String extra3, @NonNull String extra4, @NonNull String extra5) {
                // The engine supplies seven fields while Track.trackCounter takes nine, so the
                // last two are filled with empty strings.
                Track.trackCounter(category, subcategory, extra,extra2,extra3,extra4,extra5,"","");
            }

            @Override
            public void logException(@NonNull Exception error) {
                Analytics.logException(error);
            }
        };
    }

    public AdmonMediation.InitializationCallback getInitCallback() {
        // Built anew on each call; the callback instance handed to the engine in initialize() is
        // the one that receives the result.
        AdmonMediation.InitializationCallback initCallback = new AdmonMediation.InitializationCallback() {
            @Override
            public void onSuccess() {
                Log.d("WordBliss", "AdsSdk: Initialization successful!");
                // Marks the wrapper initialized again, which matters only if the flag was cleared
                // in between, since initialize() already set it when queuing.
                setInitialized(true);
                // Picks the multi-mediation decision maker and flow flag when multi-mediation is
                // on, otherwise the standard decision maker with false; initInitialFeatures then
                // queues the engine's initFeatures on the background executor.
                if(Mediation.getInstance().getIsMultiMediationEnabled()) {
                    initInitialFeatures(Mediation.getInstance().getMultiMediationDecisionMaker(),true);
                } else {
                    initInitialFeatures(Mediation.getInstance().getDecisionMaker(),false);
                }
            }

            @Override
            public void onError(Exception error) {
                Log.d("WordBliss", "AdsSdk: Initialization failed: " + error.getMessage());
                // Clears the flag so later event calls are ignored; because adsSdkInstance stays
                // set, a later initialize() call does not queue the engine's initialize again.
                setInitialized(false);
            }
        };
        return initCallback;
    }

    private void setInitialized(boolean initialized) {
        isInitialized = initialized;
    }

    public void initialize() {
        // Returns at once when already initialized, so repeated calls do not create a second
        // executor or re-run engine setup.
        if (isInitialized) {
            return;
        }
        try {
            if (adsSdkInstance == null) {
                // The executor is created here and nowhere else, so every method that submits
                // tasks depends on initialize() having run at least once.
                backgroundExecutor = Executors.newSingleThreadExecutor();
                // The engine's platform data must know the activity before the engine is
                // initialized, so it is set on the calling thread before the task is queued.
                AndroidData.INSTANCE.setPlatformActivity(Mediation.getInstance().getMActivity());
                adsSdkInstance = AdmonMediation.Companion.getInstance();
                // Installs the MAX-backed double banner implementation into the engine's feature
                // controller before the engine's initialize runs on the executor.
                adsSdkInstance.getFeatureController().getDoubleBanners().setDoubleBannerNative(new MaxDoubleBanners());
                // The engine's initialize runs off the calling thread; this method returns without
                // waiting for it, and the result arrives later through the init callback.
                backgroundExecutor.submit(() -> {
                    adsSdkInstance.initialize(getAdmonConfig(), getInitCallback());
                });
                // The flag is set before the queued initialize completes, so event methods start
                // accepting calls right away; their tasks run after the initialize task on the
                // single executor thread.
                setInitialized(true);
                Log.d("WordBliss", "mediation log: adsSdk: initialized value on native is : " + isInitialized);
            }
        } catch (Exception e) {
            // Exceptions during setup are reported to analytics and not rethrown, leaving
            // adsSdkInstance and the flag as they were when the exception occurred.
            Analytics.logException(e);
        }

    }

    public void initBridgeDependentFeatures() {
        // Gated on adsSdkInstance rather than on the initialized flag, so this still queues work
        // after onError has cleared that flag; the same holds for the next two methods.
        if (adsSdkInstance == null) {
            return;
        }
        backgroundExecutor.submit(() -> {
            adsSdkInstance.initBridgeDependentFeatures();
        });
    }

    public void initVariantDependentFeatures() {
        if (adsSdkInstance == null) {
            return;
        }
        backgroundExecutor.submit(() -> {
            adsSdkInstance.initVariantDependentFeatures();
        });
    }

    /**
     * Called from the init callback with the decision maker chosen there; the features start on
     * the executor after any previously queued tasks.
     */
    public void initInitialFeatures(DecisionMakerInterFace decisionMaker,boolean isMultiMediationFlow) {
        if (adsSdkInstance == null) {
            return;
        }
        backgroundExecutor.submit(() -> {
            adsSdkInstance.initFeatures(decisionMaker, isMultiMediationFlow);
        });
    }

    public void onAppPause() {
        // Pause and resume are forwarded as queued tasks, so they reach the engine in the order
        // the game reported them.
        if (!isInitialized) {
            return;
        }
        backgroundExecutor.submit(() -> {
            adsSdkInstance.onAppPause();
        });
    }

    public void onAppResume() {
        if (!isInitialized) {
            return;
        }
        backgroundExecutor.submit(() -> {
            adsSdkInstance.onAppResume();
        });
    }

    public void onScreenChange(String screenName) {
        if (!isInitialized) {
            return;
        }
        // Runs on the caller's thread rather than the executor, updating the engine's GameInfo
        // directly.
        GameInfo.INSTANCE.onScreenChange(screenName);
    }

    public void onPuzzleClear(String screenName, String gameId, int version, boolean loadNewAds) {
        if (!isInitialized) {
            return;
        }
        // Historic client and screen transition updates run only when loadNewAds is true, while
        // the ads personalisation controller is notified on every puzzle clear.
        backgroundExecutor.submit(() -> {
            if(loadNewAds) {
                adsSdkInstance.getFeatureController().getHistoricClient().
                onPuzzleClear(screenName, gameId, version);
                adsSdkInstance.getFeatureController().
                getScreenTransitionAds().onPuzzleClear(screenName);
            }
            adsSdkInstance.getFeatureController().getItAdsPersonalisationController().onPuzzleClear(screenName);
        });
    }

    public void onUserPurchase(Double purchaseAmount, boolean isSubscribed, boolean sessionFlag) {
        if (!isInitialized) {
            return;
        }
        backgroundExecutor.submit(() -> {
            adsSdkInstance.getFeatureController().getHistoricClient().updateUserPurchase(purchaseAmount, isSubscribed, sessionFlag);
        });
    }

    public void onAdRequest(String csPlacement) {
        if (!isInitialized) {
            return;
        }
        backgroundExecutor.submit(() -> {
            adsSdkInstance.getFeatureController().getHistoricClient().onAdRequest(csPlacement);
        });
    }

    public void onAdLoadFailed(AdUnit adUnitObj) {
        if (!isInitialized) {
            return;
        }
        backgroundExecutor.submit(() -> {
            // Ad units whose mediation source is 3 are skipped; for others the historic update is
            // queued as a further task, so it runs after whatever was queued before this check
            // finished.
            if (adUnitObj.getMediationSource() == 3) {
                return;
            }
            backgroundExecutor.submit(() -> {
                adsSdkInstance.getFeatureController().getHistoricClient().onAdLoadFailed(adUnitObj.getName());
            });
        });
    }

    public void onCoinsGranted(String coinsText) {
        if (!isInitialized) {
            return;
        }
        Log.d("WordBliss", "mediation log: w2eVariableReward: sending tracking on cash grant coins = " + coinsText);
        backgroundExecutor.submit(() -> {
            adsSdkInstance.getFeatureController().getW2eVariableReward().sendTrackingForCashGranted(coinsText);
        });
    }

    public void onAdLoaded(AdUnit adUnitObj) {
        if (!isInitialized) {
            return;
        }
        backgroundExecutor.submit(() -> {
            // Same skip rule as onAdLoadFailed: units with mediation source 3 update nothing here.
            if (adUnitObj.getMediationSource() == 3) {
                return;
            }
            adsSdkInstance.getFeatureController().getHistoricClient().onAdLoaded(adUnitObj.getName());
            // The historic client records every other loaded unit, but for ad types 2, 7 and 8 the
            // post-bid module is not told about the load.
            if (adUnitObj.getPsAdType() == 2 || adUnitObj.getPsAdType() == 7 || adUnitObj.getPsAdType() == 8) {
                return;
            }
            // Informs post-bid of the load from another source first, then lets it decide whether
            // a reload is needed, so the reload check sees the updated state.
            adsSdkInstance.getPosBidAds().adLoadedOtherSourcesCallback(adUnitObj.getPsAdType());
            adsSdkInstance.getPosBidAds().checkReloadRequired();
        });
    }

    public void onImpressionReceived(String cacheKey, int adTypeId, int adPlacementId, int platformId, Double adRevenue, double adRevPrecision) {
        if (!isInitialized) {
            return;
        }
        backgroundExecutor.submit(() -> {
            adsSdkInstance.getFeatureController().getHistoricClient().onImpressionReceived(cacheKey, adTypeId, adPlacementId, platformId, adRevenue, adRevPrecision);
        });
    }

    public void updateUserInfo(String userInfo, Boolean versionUpdated) {
        if (!isInitialized) {
            return;
        }
        // Expects exactly seven colon-separated fields; for example "1:0:12:5000:3.5:1:20" gives
        // multi-mediation on, flag off, 12 days, timestamp 5000, revenue 3.5, young user on, and
        // 20 as the last field.
        String[] userInfoSplit = userInfo.split(":");
        if (userInfoSplit.length != 7) { // bad entry
            return;
        }
        boolean multiMediationEnabled = "1".equals(userInfoSplit[0]);
        boolean iPhoneEnabled = "1".equals(userInfoSplit[1]);
        // Parsing happens on the caller's thread; a non-numeric field in position 2, 3, 4 or 6
        // throws NumberFormatException out of this method and nothing is queued.
        int dauDays = Integer.parseInt(userInfoSplit[2]);
        long userTs = Long.parseLong(userInfoSplit[3]);
        double parsedRev = Double.parseDouble(userInfoSplit[4]);
        // The parsed revenue is divided by 0.7 before being passed on, so the example value 3.5
        // becomes 5.0.
        double totalREV = parsedRev / 0.7;
        boolean isYoungUser = "1".equals(userInfoSplit[5]);
        int yoDaDate = Integer.parseInt(userInfoSplit[6]);

        Log.d("WordBliss", "mediation log: updateUserInfo: userInfo" + Arrays.toString(userInfoSplit) + " " + multiMediationEnabled + " " + iPhoneEnabled + " " + dauDays + " " + userTs + " " + totalREV + " " + yoDaDate);

        backgroundExecutor.submit(() -> {
            adsSdkInstance.getFeatureController().getHistoricClient().updateUserDataAtSessionStart(multiMediationEnabled, iPhoneEnabled, totalREV, userTs, dauDays, versionUpdated, isYoungUser, yoDaDate);
        });
    }

    public void onAdClick(int adTypeId, int adPlacementId, int adGroupId, String cacheKey) {
        if (!isInitialized) {
            return;
        }
        backgroundExecutor.submit(() -> {
            adsSdkInstance.getFeatureController().getHistoricClient().onAdClick(adTypeId, adPlacementId, adGroupId, cacheKey);
        });
    }

    public void onAdDisplayed(int adTypeId, String placementCacheKey) {
        if (!isInitialized) {
            return;
        }
        // The screen transition notice runs on the caller's thread, while the ad type 3 reward
        // update is queued on the executor; any other ad type triggers nothing.
        if (adTypeId == 7) {
            adsSdkInstance.getFeatureController().getScreenTransitionAds().onAdDisplayed();
        }
        if (adTypeId == 3) {
            backgroundExecutor.submit(() -> {
                adsSdkInstance.getFeatureController().getW2eVariableReward().sendUpdatedRewardToGameOnVideoStarted(placementCacheKey);
            });
        }
    }

    public void setUserPhaseForLimitedAdTypes(long versionCode) {
        if (!isInitialized) {
            return;
        }
        backgroundExecutor.submit(() -> {
            adsSdkInstance.setUserPhaseForLimitedAdTypes(versionCode);
        });
    }

    public double getAvgRevenue(int numSessions, int adTypeId, int platformCode, int campaignType, int country, boolean isAtLeastOneImp) {
        if (!isInitialized) {
            return 0.0;
        }
        // The historic client takes the at-least-one-impression filter as an int, so true becomes
        // 1 and false 0.
        int atl1Imps = isAtLeastOneImp ? 1 : 0;
        // Runs the blocking query on the caller's thread, not on the executor, so the caller waits
        // for the result; the count getters below behave the same way.
        return adsSdkInstance.getFeatureController().getHistoricClient().
                getAvgRevenueBlocking(numSessions, adTypeId, platformCode, campaignType, country,
                        atl1Imps);
    }

    public int getDauDays(long fromTs, long toTs) {
        if (!isInitialized) {
            return 0;
        }
        return adsSdkInstance.getFeatureController().getHistoricClient().getDauDaysLastNDays(fromTs, toTs);
    }

    public int getAdTypeImpressionCount(int adTypeId, long fromTs, long toTs) {
        if (!isInitialized) {
            return 0;
        }
        return adsSdkInstance.getFeatureController().getHistoricClient().getImpsCountLastNDaysBlocking(adTypeId, fromTs, toTs);

    }

    public int getPlacementImpressionCount(int placementId, long fromTs, long toTs) {
        if (!isInitialized) {
            return 0;
        }
        // Passes -1 as the platform code and returns only the first element of the returned pair,
        // the impression count.
        int platformCode = -1;
        Pair<Integer, ?> res = adsSdkInstance.getFeatureController().getHistoricClient().
                getPlacementImpsLastNDaysBlocking(placementId, platformCode, fromTs, toTs);

        return res.getFirst();
    }

    /**
     * Not gated on the initialized flag; calling this or the three similar getters below before
     * initialize() dereferences a null engine and throws NullPointerException.
     */
    public HistoricClient getHistoricClient() {
        return adsSdkInstance.getFeatureController().getHistoricClient();
    }

    public UnifiedTracking getUnifiedTracking() {
        return adsSdkInstance.getFeatureController().getUnifiedTracking();
    }

    public PostBidAds getPostBidAds() {
        return adsSdkInstance.getPosBidAds();
    }

    public void updatePendingImpressionDetails() {
        if (!isInitialized) {
            return;
        }
        // Runs on the caller's thread and reuses InitializationCallback only to log whether the
        // pending impression insert succeeded or failed; no result is returned to the caller.
        adsSdkInstance.getFeatureController().getHistoricClient().checkAndUpdatePendingImpressionJava(new AdmonMediation.InitializationCallback() {

            @Override
            public void onSuccess() {
                Log.d("WordBliss", "AdsSdk: historicClient: Impression insertion success");
            }

            @Override
            public void onError(Exception exception) {
                Log.d("WordBliss", "AdsSdk: historicClient: Impression insertion failed");
            }
        });
    }

    public List<Double> getRevenueLatestNImps(int numImps) {
        if (!isInitialized) {
            return new ArrayList<>();
        }
        // Passes Integer.MAX_VALUE as the second argument alongside the requested count, and
        // returns an empty list instead while uninitialized.
        return adsSdkInstance.getFeatureController().getHistoricClient().getRevenueLatestNImpsBlocking(numImps, Integer.MAX_VALUE);
    }

    public ScreenTransitionAds getStaObj() {
        if (!isInitialized) {
            // Returns null while uninitialized, so callers must check the result before use.
            return null;
        }
        return adsSdkInstance.getFeatureController().getScreenTransitionAds();
    }


    public boolean getStaEligibility() {
        if (!isInitialized) {
            return false;
        }
        return this.adsSdkInstance.getFeatureController().getScreenTransitionAds().getFeatureEligibility();
    }

    public ItAdsPersonalisationController getItAdsPersonalisationController() {
        return this.adsSdkInstance.getFeatureController().getItAdsPersonalisationController();
    }

    public void updateNetworkData() {
        if (!isInitialized) {
            return;
        }
        backgroundExecutor.submit(() -> {
            // Network data refresh is queued like the other events and reaches the engine after
            // earlier queued tasks.
            adsSdkInstance.getFeatureController().getIads().updateNetworksData();
        });
    }

    public void setFirstSessionOfTheDay(boolean isFirstSessionOfDay) {
        if (!isInitialized) {
            return;
        }
        // A false flag leaves screen transition data untouched, and the reset runs on the caller's
        // thread, not the executor.
        if (isFirstSessionOfDay) { // reset screen transition ad data on the first session of the day
            adsSdkInstance.getFeatureController().getScreenTransitionAds().resetData();
        }
    }

}
