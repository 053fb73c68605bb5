/*
 * Turns three banner runtime strings from admonConfig into BannerCachingRuntimes state and decides
 * whether banner caching is on for the current user. loadBannerCaching must run first: it joins
 * the sets, parses them, checks payer-based eligibility and, only if that passes, price-ceiling
 * eligibility. The getters just read the parsed runtimes, so before any load they return the
 * runtimes' initial values. Refresh and reload intervals are resolved per ad unit, first by
 * serving network and then by the ad unit's position in the init list.
 */
package `in`.mellavo.admon.multiMediation.placementController.bannerController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

// Manages banner caching: loads its runtimes, decides on user eligibility and refresh/reload intervals per ad unit
class BannerCaching {
    val bannerCachingRuntimes = BannerCachingRuntimes()

    /**
     * This class only ever sets it to true, in loadBannerCaching, once the runtimes load and the
     * user passes checkEligibility.
     */
    var bannerCachingEnabled = false
    @JvmName("bannerCachingEnabled")
    fun getBannerCachingEnabled(): Boolean = bannerCachingEnabled
    /**
     * Written only by checkPCBEligibility, which runs only after the user is found eligible for
     * banner caching.
     */
    var isPcbEligible = false

    /**
     * A min diff of -1 for the user's group turns the feature off for that group. Otherwise the
     * user's calendar day must reach the group's threshold: payer with payerMinDiff 3 passes on
     * day 5 and fails on day 2.
     */
    private fun checkEligibility(): Boolean {
        val userPayerStatus = AdmonMediation.getInstance().featureController
            .historicClient.userPayerStatus
        val userInstallDate = AdmonMediation.getInstance().featureController
            .historicClient.calenderDayForUser
        if ((userPayerStatus && bannerCachingRuntimes.payerMinDiff == -1) ||
            (!userPayerStatus && bannerCachingRuntimes.nonPayerMinDiff == -1)
        )
            return false
        return ((userPayerStatus && userInstallDate >= bannerCachingRuntimes.payerMinDiff) ||
                (!userPayerStatus && userInstallDate >= bannerCachingRuntimes.nonPayerMinDiff))
    }

    /**
     * Eligible when the price-ceiling minDiff is at most the user's calendar day. An exception is
     * logged and leaves isPcbEligible at its previous value.
     */
    private fun checkPCBEligibility() {
        try {
            val userCalendarDay = AdmonMediation.getInstance().featureController
                .historicClient.calenderDayForUser
            val pcbMinDiff = bannerCachingRuntimes.getPcbRuntimes().minDiff
            Logger.d("mediation log: adsSdk: multiMediation: bannerCaching: checkPCBEligibility: userCalendarDay: $userCalendarDay, pcbMinDiff: $pcbMinDiff")
            isPcbEligible = pcbMinDiff <= userCalendarDay
            Logger.d("mediation log: adsSdk: multiMediation: bannerCaching: checkPCBEligibility: isEligible: $isPcbEligible")
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: bannerCaching: checkPCBEligibility: error checking eligibility: $e")
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    fun getAdUnitsToInit(): List<String> {
        return bannerCachingRuntimes.adUnitsToInit
    }
    @get:JvmName("adUnitsToInitValue")
    val adUnitsToInit: List<String> get() = getAdUnitsToInit()

    fun getEarliestLoadedShowFlag(): Boolean {
        return bannerCachingRuntimes.showEarliestLoadedFlag
    }
    @get:JvmName("earliestLoadedShowFlagValue")
    val earliestLoadedShowFlag: Boolean get() = getEarliestLoadedShowFlag()

    /**
     * A network override wins if the served network has an entry whose first value is not -1.
     * Otherwise the ad unit's name picks an index into the parallel interval lists: with
     * adUnitsToInit [a, b], refresh ["30", "60"] and reload ["10", "20"], unit b gives (60, 20).
     * The result is (-1, -1) when the name is absent, a list is too short, or a value fails to
     * parse.
     */
    fun getRefreshReloadForAdUnit(adUnit: AdUnit): Pair<Int, Int> {
        try {
            if (bannerCachingRuntimes.networksToConsider.containsKey(adUnit.networkServed)) {
                val time = bannerCachingRuntimes.networksToConsider[adUnit.networkServed]
                if (time != null && time.first != -1) return time
            }
            val index = bannerCachingRuntimes.adUnitsToInit.indexOf(adUnit.name)
            if (index == -1) return Pair(-1, -1)
            if (bannerCachingRuntimes.refreshInterval.size > index &&
                bannerCachingRuntimes.reloadInterval.size > index
            ) {
                return Pair(
                    bannerCachingRuntimes.refreshInterval[index].toInt(),
                    bannerCachingRuntimes.reloadInterval[index].toInt()
                )
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return Pair(-1, -1)
    }

    fun getTimeToInitialize() = bannerCachingRuntimes.timeToInitialize

    fun loadBannerCaching(runtimesVersion: Int): Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: bannerCaching: loading runtimes")
        val runtimeSet1 =
            AdmonMediation.getInstance().admonConfig.getRuntime("admon_multi_banner_set1")
        val runtimeSet2 =
            AdmonMediation.getInstance().admonConfig.getRuntime("admon_multi_banner_set2")
        val runtimeSet3 =
            AdmonMediation.getInstance().admonConfig.getRuntime("admon_multi_banner_set3")
        // Joined with '#' because loadRuntimes splits on it and applies only the first set that
        // matches runtimesVersion.
        val runtimesStr = "$runtimeSet1#$runtimeSet2#$runtimeSet3"
        if (bannerCachingRuntimes.loadRuntimes(
                runtimesStr, runtimesVersion
            )
        ) {
            Logger.d("mediation log: adsSdk: bannerCaching: runtime loading success, checking eligibility")
            // Eligibility is checked after parsing because the payer and non-payer thresholds come
            // from the loaded runtimes.
            val eligible = checkEligibility()
            if (eligible) {
                Logger.d("mediation log: adsSdk: bannerCaching: userEligible, marking feature on,")
                bannerCachingEnabled = true
                checkPCBEligibility()
                return true
            } else {
                Logger.d("mediation log: adsSdk: bannerCaching:user not eligible")
            }
        }
        return false
    }
}
