/*
 * Manages MAX banners, with one MaxBannerModel per ad unit name. A model is created on the first
 * load and reused by later loads, hides and shows. The event methods pass model events on to
 * MaxAds. When a banner finishes loading, it is shown right away if the decision maker has
 * auto-refresh on and that unit is the one in view. Every public action catches exceptions, logs
 * them and returns false.
 */
package `in`.mellavo.admon.adSources.max.banner

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.Logger

class MaxBannerController(private val maxAds: MaxAds, private val decisionMaker: MultiMediationDecisionMaker) {

    /**
     * Holds at most one model per ad unit name. LinkedHashMap keeps the names in insertion order.
     */
    private val bannerAds: MutableMap<String, MaxBannerModel>

    init {
        bannerAds = LinkedHashMap()
    }

    /**
     * Returns true only if a model exists for the name and hiding it did not throw.
     */
    fun hideBannerAd(adUnitName: String): Boolean {
        var status = false
        try {
            val maxBannerModel = bannerAds[adUnitName]

            if (maxBannerModel != null) {

                maxBannerModel.hideBannerAd()

                status = true
            }

        } catch (e: Exception) {
            AdmonMediation.getInstance().getAdmonConfig().logException(e)
        }

        return status
    }

    /**
     * For example, the first load of unit "a" creates and stores a model, and a second load of "a"
     * reuses that same model. The result is the model's own load status, or false if an exception
     * is thrown.
     */
    fun loadBannerAd(adUnit: AdUnit): Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: max: banner: sending load call: " + adUnit.name)
        var status = false
        try {
            var maxBannerModel = bannerAds[adUnit.name]
            if (maxBannerModel == null) {
                maxBannerModel = MaxBannerModel(this, maxAds, adUnit.name)
            }

            bannerAds[adUnit.name] = maxBannerModel
            status = maxBannerModel.loadBannerAd(adUnit)

        } catch (e: Exception) {
            AdmonMediation.getInstance().getAdmonConfig().logException(e)
        }

        return status
    }

    fun onAdClicked(adUnitName: String) {
        maxAds.onAdClicked(adUnitName)

    }

    fun onAdClosed(adUnitName: String) {
        maxAds.onAdClosed(adUnitName)

    }

    fun onAdDisplayFailed(adUnitName: String, error: String) {
        maxAds.onAdDisplayFailed(adUnitName, error)

    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        maxAds.onAdFailedToLoad(adUnitName, errorString)

    }

    fun onAdImpression(adUnitName: String, adData: AdData, revenue: Double) {
        maxAds.onAdImpression(adUnitName, adData, revenue)

    }

    /**
     * This handles auto-refresh. After the load is reported, showAd is called again if this unit
     * is the one in view, so the new banner is displayed. If the decision maker has no AdUnit for
     * the name, it returns quietly.
     */
    fun onAdLoaded(adUnitName: String, adData: AdData, revenue: Double) {

        maxAds.onAdLoaded(adUnitName, adData, revenue)

        if (decisionMaker.bannerAdModel.shouldAutoRefreshBanners()) {
            val adUnitNameInView = decisionMaker.bannerController.adUnitNameInView
            if (adUnitNameInView == adUnitName) {
                val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
                showAd(adUnit)
            }
        }

    }

    fun onAdOpened(adUnitName: String, adData: AdData) {
        maxAds.onAdOpened(adUnitName)

    }

    /**
     * Shows the banner only if a model exists and reports it is loaded. Otherwise it returns
     * false. The current auto-refresh flag is passed to the model's showBannerAd.
     */
    fun showAd(adUnit: AdUnit): Boolean {
        var status = false
        try {
            Logger.d("mediation log: adsSdk: multiMediation: max: banner: showAd: " + adUnit.name)
            val maxBannerModel = bannerAds[adUnit.name]
            if (maxBannerModel != null && maxBannerModel.isBannerLoaded()) {
                status = maxBannerModel.showBannerAd(decisionMaker.bannerAdModel.shouldAutoRefreshBanners())
                Logger.d("mediation log: adsSdk: multiMediation: banner: maxBannerController: showAdStatus: $status, ${adUnit.name}")

            }

        } catch (e: Exception) {
            AdmonMediation.getInstance().getAdmonConfig().logException(e)
        }

        return status

    }

}
