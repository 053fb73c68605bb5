/*
 * Holds the interstitial caching settings kept in an InterstitialCachingRuntimes instance and
 * decides whether caching is switched on for the current user. loadInterstitialCaching joins three
 * runtime values from admonConfig with "#" and passes them, together with the load count, to the
 * runtimes object. It enables caching only if that load succeeds and the user's payer status and
 * calendar day pass checkEligibility. Most lookups map the user's total interstitial load count to
 * a bucket index through calculateFinalIndexForLoadCount and read the matching entry of a runtime
 * list. The indexed lookups catch exceptions, log them through admonConfig and return a fixed
 * fallback instead of throwing.
 */
package `in`.mellavo.admon.multiMediation.placementController.interstitialController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger

class InterstitialCaching {

    /**
     * Every getter below reads from this object, so the values depend on what loadRuntimes put
     * into it.
     */
    private val interstitialCachingRuntimes = InterstitialCachingRuntimes()
    /**
     * Only a successful loadInterstitialCaching sets this, and only to true; nothing here resets
     * it, so a later failed load leaves an earlier true in place.
     */
    var interstitialCachingEnabled: Boolean = false
    private var reloadBucketCapIndex: Int = -1

    val adUnitsToInit: List<String>
        get() = interstitialCachingRuntimes.adUnitsToInit

    val timeToInitialize: Int
        get() = interstitialCachingRuntimes.timeToInitialize

    /**
     * Picks the preload or regular list by isPreload and reads entry adSet. An adSet at or past
     * the list end returns the neutral 1.0, and a negative adSet throws inside the try, which also
     * ends in 1.0.
     */
    fun getAdmobFloorFixMultiplier(adSet: Int, isPreload: Boolean): Double {
        return try {
            if (isPreload) {
                if (interstitialCachingRuntimes.admobFloorFixMultiplierPreload.size <= adSet) {
                    return 1.0
                }
                interstitialCachingRuntimes.admobFloorFixMultiplierPreload[adSet].toDouble()
            } else {
                if (interstitialCachingRuntimes.admobFloorFixMultiplier.size <= adSet) {
                    return 1.0
                }
                interstitialCachingRuntimes.admobFloorFixMultiplier[adSet].toDouble()
            }
        } catch (ex: Exception) {
            AdmonMediation.instance.admonConfig.logException(ex)
            1.0
        }

    }

    val admobDefaultDestroyMultiplier: Double
        get() = interstitialCachingRuntimes.admobDefaultDestroyMultiplier

    val admobDefaultShowMultiplier: Double
        get() = interstitialCachingRuntimes.admobDefaultShowMultiplier

    val admobPreloadRuntimes: AdmobPreloadRuntimes
        get() = interstitialCachingRuntimes.admobPreloadRuntimes

    fun getBucketFloorMultiplier(totalInterLoadCount: Int): Pair<Double, Double> {
        try {
            val finalIndex = calculateFinalIndexForLoadCount(totalInterLoadCount)
            if (finalIndex != -1) {
                if (finalIndex < interstitialCachingRuntimes.bucketFloorMultiplier.size) {
                    // With bucket index 1 and entries ["1.0_1.0", "1.5_0.8"], the entry "1.5_0.8"
                    // splits into Pair(1.5, 0.8).
                    val bucketData =
                        interstitialCachingRuntimes.bucketFloorMultiplier[finalIndex].split("_")
                    // An entry without exactly one underscore gives (0.0, 0.0); a part that is not
                    // a number throws and reaches the same result through the catch.
                    if (bucketData.size != 2) {
                        return Pair(0.0, 0.0)
                    }
                    return Pair(bucketData[0].toDouble(), bucketData[1].toDouble())
                }
            }
        } catch (ex: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: getBucketFloorMultiplier: exception in reloadCapIndex: $ex")
            AdmonMediation.instance.admonConfig.logException(ex)
        }
        // Also reached when the load count is below the first bucket or the bucket index is past
        // the end of the list.
        return Pair(0.0, 0.0)
    }

    /**
     * Returns the reload cap paired with the bucket index it came from; (-1, -1) means no bucket
     * applied.
     */
    fun getBucketReloadCapValueIndex(totalInterLoadCount: Int): Pair<Int, Int> {
        try {
            val reloadCapIndex = calculateFinalIndexForLoadCount(totalInterLoadCount)
            if (reloadCapIndex != -1) {
                if (reloadCapIndex < interstitialCachingRuntimes.bucketReloadCap.size) {
                    return Pair(
                        interstitialCachingRuntimes.bucketReloadCap[reloadCapIndex].toInt(),
                        reloadCapIndex
                    )
                }
            }
        } catch (ex: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: getBucketReloadCapValueIndex: exception in reloadCapIndex: $ex")
            AdmonMediation.instance.admonConfig.logException(ex)
        }
        return Pair(-1, -1)
    }

    /**
     * Returns -1 when the count is below the first bucket, the list is shorter than the bucket
     * index or the entry fails to convert.
     */
    fun getMaxAdsToPreload(totalInterLoadCount: Int): Int {
        return try {
            val reloadCapIndex = calculateFinalIndexForLoadCount(totalInterLoadCount)
            if (reloadCapIndex != -1) {
                if (reloadCapIndex < interstitialCachingRuntimes.admobPreloadRuntimes.maxAdsToPreload.size) {
                    interstitialCachingRuntimes.admobPreloadRuntimes.maxAdsToPreload[reloadCapIndex].toInt()
                } else -1
            } else -1
        } catch (ex: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: getMaxAdsToPreload: exception: $ex")
            AdmonMediation.instance.admonConfig.logException(ex)
            -1
        }
    }

    fun getPreloadDestroyThresholdWithIndex(totalInterLoadCount: Int): Pair<Double, Int> {
        try {
            val reloadCapIndex = calculateFinalIndexForLoadCount(totalInterLoadCount)
            if (reloadCapIndex != -1) {
                if (reloadCapIndex < interstitialCachingRuntimes.admobPreloadRuntimes.preloadDestroyThreshold.size) {
                    return Pair(
                        interstitialCachingRuntimes.admobPreloadRuntimes.preloadDestroyThreshold[reloadCapIndex].toDouble(),
                        reloadCapIndex
                    )
                }
            }
        } catch (ex: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: getPreloadDestroyThresholdWithIndex: exception: $ex")
            AdmonMediation.instance.admonConfig.logException(ex)
        }
        // The -1 index, not the 0.0, is what separates "no bucket" from a configured threshold of
        // zero.
        return Pair(0.0, -1)
    }

    /**
     * Returns the entry without converting it; an empty string paired with -1 marks that no bucket
     * applied.
     */
    fun getPreloadMultiplierThresholdWithIndex(totalInterLoadCount: Int): Pair<String, Int> {
        return try {
            val reloadCapIndex = calculateFinalIndexForLoadCount(totalInterLoadCount)
            if (reloadCapIndex != -1) {
                if (reloadCapIndex < interstitialCachingRuntimes.admobPreloadRuntimes.preloadMultiplierThreshold.size) {
                    Pair(
                        interstitialCachingRuntimes.admobPreloadRuntimes.preloadMultiplierThreshold[reloadCapIndex],
                        reloadCapIndex
                    )
                } else Pair("", -1)
            } else Pair("", -1)
        } catch (ex: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: getPreloadMultiplierThresholdWithIndex: exception: $ex")
            AdmonMediation.instance.admonConfig.logException(ex)
            Pair("", -1)
        }
    }

    fun getReloadAdUnitFlag(): Boolean {
        return interstitialCachingRuntimes.reloadAdUnitFlag
    }
    /**
     * The explicit getReloadAdUnitFlag function would clash with this property's default JVM
     * getter name, so the getter is renamed.
     */
    @get:JvmName("reloadAdUnitFlagValue")
    val reloadAdUnitFlag: Boolean get() = getReloadAdUnitFlag()


    val reloadCpmThreshold: Double
        get() = interstitialCachingRuntimes.reloadCpmThreshold

    /**
     * Reads the runtime field immediateRequestSwitch under a different name.
     */
    val immediateReloadSwitch: Boolean
        get() = interstitialCachingRuntimes.immediateRequestSwitch


    private fun checkEligibility(): Boolean {
        val isUserPayer: Boolean = AdmonMediation.instance.featureController.historicClient.userPayerStatus
        val calenderDayForUser: Int = AdmonMediation.instance.featureController.historicClient.calenderDayForUser
        // True only when the user's group has a minimum set (not -1) and the user's calendar day
        // has reached it. For example, a non-payer with nonPayerMinDiff 3 is rejected on day 2 and
        // accepted on day 3. Any user is rejected when their group's value is -1.
        return !(isUserPayer && interstitialCachingRuntimes.payerMinDiff == -1 ||
                !isUserPayer && interstitialCachingRuntimes.nonPayerMinDiff == -1 || !(isUserPayer && calenderDayForUser >= interstitialCachingRuntimes.payerMinDiff ||
                !isUserPayer && calenderDayForUser >= interstitialCachingRuntimes.nonPayerMinDiff))
    }

    fun loadInterstitialCaching(totalInterLoadCount: Int): Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loading runtimes")

        // The three parts are fetched separately and are only combined in the call below.
        val commonRuntime1 = AdmonMediation.instance.admonConfig.getRuntime("admon_multi_inter_set1")
        val commonRuntime2 = AdmonMediation.instance.admonConfig.getRuntime("admon_multi_inter_set2")
        val commonRuntime3 = AdmonMediation.instance.admonConfig.getRuntime("admon_multi_inter_set3")


        // Values "a", "b" and "c" become "a#b#c". The load count goes along with them, so
        // loadRuntimes receives it together with the runtime text.
        val runtimeLoaded = interstitialCachingRuntimes.loadRuntimes(
            "$commonRuntime1#$commonRuntime2#$commonRuntime3", totalInterLoadCount
        )
        // Eligibility is checked only after a successful load, because checkEligibility reads
        // payerMinDiff and nonPayerMinDiff from the runtimes object.
        if (runtimeLoaded) {
            Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: runtime loading success, checking eligibility")
            val userEligible = checkEligibility()
            if (userEligible) {
                Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: userEligible")

                interstitialCachingEnabled = true
                return true
            } else {
                Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: user not eligible")
            }
        }
        return false
    }


    // Index of the last bucket threshold not above the load count; -1 when below the first threshold.
    private fun calculateFinalIndexForLoadCount(totalInterLoadCount: Int): Int {
        // Stops at the first threshold above the count, so the result is meaningful only when
        // adLoadedBucket is in ascending order. A threshold that is not a number throws here, and
        // each caller catches that.
        var index = 0
        for (reloadCap in interstitialCachingRuntimes.adLoadedBucket) {
            if (totalInterLoadCount >= interstitialCachingRuntimes.adLoadedBucket[index].toInt()) {
                index++
            } else {
                break
            }
        }
        // With thresholds ["0", "5", "10"], a count of 7 passes "0" and "5" and stops at "10", so
        // index is 2 and the result is 1. A count of 20 passes all three and gets the last index,
        // 2.
        return index - 1
    }
}
