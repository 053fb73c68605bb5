package `in`.mellavo.admon.adSources.admob.banners

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.admob.AdmobAds
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.AbInfra.AbInfra
import `in`.mellavo.admon.multiMediation.AbInfra.AdUnitPlacementData
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.Logger

/**
 * Keeps one AdmobBannerModel per ad unit name, created on first load and reused afterwards. Ad
 * events go to admobAds, and a load while auto-refresh is on can show the banner again.
 */
class AdmobBannerController(private val admobAds: AdmobAds, private val decisionMaker: MultiMediationDecisionMaker) {
    private val bannerAds: MutableMap<String, AdmobBannerModel> = mutableMapOf()
    private fun getUpdatedAdUnitId(adUnit: AdUnit): String {
        return adUnit.adUnitId
    }


    /**
     * Picks the ad unit ID from the smallest ceil key strictly above cpmCeil, or from the largest
     * key when none is above. With keys 1.0, 2.0 and 5.0, a cpmCeil of "2" gives 5.0 and a cpmCeil
     * of "6" gives 5.0. A non-numeric cpmCeil gives the default. Any exception returns the current
     * ID unchanged.
     */
    private fun getUpdatedAdUnitIdForCeil(adUnit: AdUnit): String {
        try {
            // Fetch the placement data for the given ad unit
            val placementData: AdUnitPlacementData? =
                AbInfra.instance.getPlacementsInfoForAdUnit(adUnit.name)

            // If no placement data is found, return the current ad unit ID
            if (placementData == null) return adUnit.adUnitId

            // Determine the updated ad unit ID based on CPM ceil rules
            val updatedAdUnitId = when {
                // No CPM ceil is applied, use the default ad unit ID
                adUnit.ceilType == "no_ceil" -> placementData.defaultAdUnit

                // If the ceil ad units map is empty, fallback to the default
                placementData.ceilAdUnits.isEmpty() -> placementData.defaultAdUnit

                // Process CPM ceil-based logic
                else -> {
                    val cpmCeiling = adUnit.cpmCeil.toDoubleOrNull()
                    if (cpmCeiling == null) {
                        placementData.defaultAdUnit // Fallback to default if CPM cannot be parsed
                    } else {
                        // Find the closest ceiling value greater than cpmCeiling, or use the max if not found
                        val closestCeil = placementData.ceilAdUnits.keys
                            .filter { it > cpmCeiling }
                            .minOrNull()
                            ?: placementData.ceilAdUnits.keys.maxOrNull()

                        // Determine the corresponding ad unit ID
                        closestCeil?.let { placementData.ceilAdUnits[it] } ?: placementData.defaultAdUnit
                    }
                }
            }

            // If the updated ad unit ID matches the default, mark as no ceil
            if (updatedAdUnitId == placementData.defaultAdUnit) {
                // This also fires when a ceil key maps to the same ID as the default.
                adUnit.setNoCeil()
            }
            return updatedAdUnitId
        } catch (e: Exception) {
            // Log the exception and fallback to the current ad unit ID
            AdmonMediation.instance.admonConfig.logException(e)
            return adUnit.adUnitId
        }

    }

    private fun hideAllBannerAdViews() {
        //for each entry in bannerAds, call hide on the banner ad model
        try {
            // An exception stops the loop, so models after the failing one stay visible.
            bannerAds.forEach { entry ->
                entry.value.hideBannerAd()
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    fun hideBannerAd(adUnitName: String): Boolean {
        try {
            val bannerAdModel = bannerAds[adUnitName]
            return if (bannerAdModel != null) {
                bannerAdModel.hideBannerAd()
                true
            } else {
                false
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }
    }


    fun loadBannerAd(adUnit: AdUnit): Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: banner: admobBannerController: sending load call: " + adUnit.name)
        try {
            // Only PCB-eligible loads are rerouted. The new ID is written back into adUnit, so the
            // model compares against it when choosing which view to load into.
            if (decisionMaker.bannerController.bannerCaching.isPcbEligible) {
                val updatedAdUnitId = getUpdatedAdUnitIdForCeil(adUnit)
                Logger.d("mediation log: adsSdk: multiMediation: admob: banner: updated adUnitId after Ceil is: $updatedAdUnitId")
                adUnit.adUnitId = updatedAdUnitId
            }

            // Reusing the model keeps its primary and secondary views across loads of the same
            // name.
            var bannerAdModel = bannerAds[adUnit.name]
            if (bannerAdModel == null) {
                bannerAdModel = AdmobBannerModel(this, adUnit.name)
            }
            bannerAds[adUnit.name] = bannerAdModel

            // True only means the load was scheduled. Loaded state arrives later through
            // onAdLoaded.
            return bannerAdModel.loadBannerAd(adUnit)
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }

    }

    //==========  callbacks  ================================//

    fun onAdClicked(adUnitName: String) {
        admobAds.onAdClicked(adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        admobAds.onAdClosed(adUnitName)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        admobAds.onAdFailedToLoad(adUnitName, errorString)
    }

    fun onAdImpression(adUnitName: String, adData: AdData) {
        admobAds.onAdImpression(adUnitName, adData)
    }

    fun onAdLoaded(adUnitName: String, adData: AdData) {
        admobAds.onAdLoaded(adUnitName, adData)

        // With auto-refresh on, show the freshly loaded banner again if its ad unit is the one in view
        if (decisionMaker.bannerAdModel.shouldAutoRefreshBanners()) {
            // Re-shows only the unit currently in view. If the decision maker no longer knows the
            // name, nothing is shown.
            if (decisionMaker.bannerController.adUnitNameInView == adUnitName) {
                val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
                if (adUnit == null) {
                    return
                }

                showAd(adUnit)
            }
        }
    }

    fun onAdOpened(adUnitName: String, adData: AdData) {
        admobAds.onAdOpened(adUnitName, adData)
    }

    fun onRevenuePaid(adUnitName: String, revenue: Double, adData: AdData) {
        admobAds.onRevenuePaid(adUnitName, revenue, adData)
    }


    // show call to models
    fun showAd(adUnit: AdUnit): Boolean {
        try {
            Logger.d("mediation log: adsSdk: multiMediation: banner: admobBannerController: showAd: " + adUnit.name)
            var bannerAdModel = bannerAds[adUnit.name]
            if (bannerAdModel != null) {
                // Every banner is hidden before the check below. If the target is not loaded,
                // nothing is left visible.
                hideAllBannerAdViews()
                if (bannerAdModel.isBannerLoaded()) {
                    val showAdStatus = bannerAdModel.showBannerAd()
                    Logger.d("mediation log: adsSdk: multiMediation: banner: admobBannerController: showAdStatus: " + showAdStatus + ", " + adUnit.name)
                    return showAdStatus
                }
                return false
            } else {
                return false
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }
    }
}
