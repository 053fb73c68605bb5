/*
 * Declares what a mediation decision maker must provide: ad-unit lookup, CPM ranking, setup of
 * mediation sources, and callbacks for load, display, click, reward, hide and revenue events. Only
 * two methods have bodies. Both read the array from getSortedCpmArray with the load check on and
 * parse each "name:cpm" entry. Both log any exception through AdmonMediation's config instead of
 * throwing it.
 */
package `in`.mellavo.admon

import `in`.mellavo.admon.model.adTypeModel.AudioAdRewardedModel
import `in`.mellavo.admon.model.adTypeModel.AudioAdSkippableModel
import `in`.mellavo.admon.model.adUnitModel.AdUnit

interface DecisionMakerInterFace {
    fun getCpmComparisonMultiplier(adUnit: AdUnit): Double

    fun sendRequestForAdUnit(adUnitName: String, requestReason: String): Boolean

    fun getUserPhaseLimitedAdTypes(): Int

    fun showAnyAdUnitAvailable(availableAdUnits: Array<String?>, adtype: Int): Boolean

    fun getBannerHiddenCount(): Int

    fun getAudioAdRewardedModel(): AudioAdRewardedModel

    fun getAudioAdSkippableModel(): AudioAdSkippableModel

    fun isAnyFullScreenAdPlaying(): Boolean

    fun admobEnabledForAdType(adType: Int): Boolean

    fun initMediation(mediationSource: Int): Boolean

    fun postBidInitComplete()

    fun getTimeFromLastBannerViewRequest(): Long

    fun getTimeFromLastBannerHide(): Long

    fun getLastBannerLoadTime(): Long

    fun sendDataBeforeAdLoad()

    fun checkAndInitAppOpenAds()

    /**
     * The two default methods rely on entries in "adUnitName:cpm" form, and they treat a null or
     * empty result as nothing loaded.
     */
    fun getSortedCpmArray(placementType: Int, isLoadCheckNeeded: Boolean): Array<String>?

    fun getInitStatusOfSource(mediationSource: Int): Boolean

    fun getIsAdUnitLoadedOnNetwork(adUnitName: String): Boolean

    /**
     * Returns the unit's 1-based position in the loaded array as a string. It returns an empty
     * string when the unit is unknown, missing from the array, or has a CPM that is not above
     * zero. For ["a:2.5","b:1.0"] and unit b, the result is "2".
     */
    fun getAdUnitRankForPlacement(placementType: Int, adUnitName: String): String {
        var toReturn = ""
        try {
            // Entries are matched against the resolved AdUnit's name, not against the passed
            // string itself.
            val adUnitObject = getAdUnitForAdUnitName(adUnitName) ?: return ""
            var loadedNetworkArray =
                getSortedCpmArray(placementType, true)
            if (loadedNetworkArray == null || loadedNetworkArray.isEmpty()) {
                return ""
            }
            loadedNetworkArray?.let { loadedNetworkArray!!.size }?.let { array ->
                for (i in 0 until array) {
                    // entries are "adUnitName:cpm"
                    val elements =
                        loadedNetworkArray!![i].split(":")
                    if (elements.size == 2) {
                        if (elements[0] == adUnitObject.name) {
                            // A matching entry with a CPM of zero or below ends the search and
                            // leaves the result empty, even if a later entry has the same name.
                            if (elements[1].toDouble() > 0) {
                                toReturn = (i + 1).toString()
                            }
                            break
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A non-numeric CPM before the match throws on the parse, so the whole call returns an
            // empty string.
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return toReturn
    }

    /**
     * Counts the entries whose CPM is above zero, so ["a:2.0","b:0","c"] gives 1. If any CPM fails
     * to parse, the partial count is dropped and the call returns 0.
     */
    fun getTotalLoadedAdUnits(placementType: Int): Int {
        return try {
            val loadedNetworkArray =
                getSortedCpmArray(placementType, true)
            if (loadedNetworkArray == null || loadedNetworkArray.isEmpty()) {
                return 0
            }
            var count = 0
            for (elem in loadedNetworkArray) {
                val elements =
                    elem.split(":")
                // Entries that do not split into exactly two parts are skipped instead of causing
                // a failure.
                if (elements.size == 2) {
                    if (elements[1].toDouble() > 0) {
                        count++
                    }
                }
            }
            count
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            0
        }
    }

    fun updateNameToAdUnitMap(placementType: Int, adUnitName: String, adUnit: AdUnit?)

    fun getMaxLoadedRevenueForGamePlacement(placementType: Int): Double

    fun isCachingMultipleItEnabledForUser(): Boolean

    fun getEligibleAdUnitNamesForPlacement(placementName: Int): String

    fun onAdDisplayFailed(adType: Int, adUnitName: String?, errorMessage: String)

    fun onAdLoadFailed(adType: Int, adUnitName: String, errorMessage: String)

    fun forceCloseAudioAd()

    fun getAdUnitsForAdType(adType: Int): String

    fun getAdUnitForAdUnitId(adunitId: String): AdUnit?

    fun getAdUnitForAdUnitName(name: String): AdUnit?

    fun onAdLoaded(adType: Int, adUnitName: String, revenue: Double)

    fun onAdDisplayed(adType: Int, adUnitName: String, revenue: Double)

    fun onAdClicked(adType: Int, adUnitName: String)

    fun onUserRewarded(adUnitName: String)

    fun onAdHidden(adType: Int, adUnitName: String)

    fun updateAdInfo(
        adUnitName: String?,
        creativeId: String?,
        networkName: String?,
        networkPlacement: String?,
        waterfallName: String?,
        revenue: String?
    )

    fun onRevenuePaid(
        adType: Int,
        adUnitName: String,
        revenue: Double,
        ignoreComparison: Boolean,
        mediationInfo: String,
        other: String,
        currency: String,
        precision: String
    )

    fun onMediationSdkInitialized(adType: Int)
}
