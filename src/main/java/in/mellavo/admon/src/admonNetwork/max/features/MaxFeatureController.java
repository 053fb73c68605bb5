/*
 * Holds one shared instance that builds the five MAX feature objects and hands them out through
 * getters. Callers first obtain the instance with the mediation and MaxAds objects, then call init
 * once to run each feature's own setup in a fixed order. The getters return the same objects
 * before and after init, so a caller that uses one before init sees it in its default,
 * not-yet-configured state.
 */
package in.mellavo.admon.src.admonNetwork.max.features;

import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.admonNetwork.max.features.adsSoundController.AdsSoundController;
import in.mellavo.admon.src.admonNetwork.max.features.appOpen.caching.AppOpenAdUnitCaching;
import in.mellavo.admon.src.admonNetwork.max.features.banner.loadFailRetry.BannerLoadFailRetry;
import in.mellavo.admon.src.admonNetwork.max.features.selectiveInit.SelectiveInit;
import in.mellavo.admon.src.admonNetwork.max.features.sequentialAdLoading.SequentialAdLoading;
import in.mellavo.admon.src.controller.Mediation;

public class MaxFeatureController {

    /**
     * Shared instance, created lazily by getMaxFeatureControllerInstance and kept for the life of
     * the process.
     */
    private static MaxFeatureController maxFeatureController;
    private boolean initDone = false;

    private SelectiveInit selectiveInit;
    private AdsSoundController adsSoundController;
    private AppOpenAdUnitCaching appOpenAdUnitCaching;
    private BannerLoadFailRetry bannerLoadFailRetry;
    private SequentialAdLoading sequentialAdLoading;

    /**
     * In a freshly constructed object every feature field is still null, so each branch below
     * creates its feature.
     */
    private MaxFeatureController(Mediation mediation, MaxAds maxAdsInstance) {
        if (selectiveInit == null)
            selectiveInit = new SelectiveInit(mediation, maxAdsInstance);

        if (adsSoundController == null)
            adsSoundController = new AdsSoundController(mediation);

        if (appOpenAdUnitCaching == null)
            appOpenAdUnitCaching = new AppOpenAdUnitCaching(mediation);

        if (bannerLoadFailRetry == null)
            bannerLoadFailRetry = new BannerLoadFailRetry();

        if (sequentialAdLoading == null)
            sequentialAdLoading = new SequentialAdLoading();
    }

    /**
     * Only the first call's arguments are used; later calls return the existing instance and
     * ignore whatever mediation and MaxAds they pass.
     */
    public static MaxFeatureController getMaxFeatureControllerInstance(Mediation mediation, MaxAds maxAdsInstance) {
        if (maxFeatureController == null)
            maxFeatureController = new MaxFeatureController(mediation, maxAdsInstance);

        return maxFeatureController;
    }

    public AdsSoundController getAdsSoundControllerInstance() {
        return adsSoundController;
    }

    public AppOpenAdUnitCaching getAppOpenCachingInstance() {
        return appOpenAdUnitCaching;
    }

    public BannerLoadFailRetry getBannerLoadFailRetryInstance() {
        return bannerLoadFailRetry;
    }

    public SelectiveInit getSelectiveInitInstance() {
        return selectiveInit;
    }

    public SequentialAdLoading getSequentialAdLoadingInstance() {
        return sequentialAdLoading;
    }

    /**
     * Runs each feature's setup at most once; repeat calls return immediately after the first call
     * completes.
     */
    public void init() {
        if (initDone)
            return;

        selectiveInit.init();
        adsSoundController.init();
        appOpenAdUnitCaching.init();
        bannerLoadFailRetry.initialize();
        sequentialAdLoading.initialize();

        // Set only after all five setups return, so if one throws, the flag stays false and the
        // next call runs every setup again from the start.
        initDone = true;
    }
}
