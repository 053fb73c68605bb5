package `in`.mellavo.admon.multiMediation.placementController.interstitialController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger

/**
 * Holds the interstitial caching settings, which start at the defaults below until loadRuntimes
 * overwrites them from a matching runtime set; fields whose input is empty keep their current
 * value.
 */
class InterstitialCachingRuntimes {
    /**
     * Filled from field 2 of the matched set. Unlike the bucket lists, its length is not checked
     * against the other lists.
     */
    var adUnitsToInit = mutableListOf<String>()
    /**
     * The bucket lists here (adLoadedBucket, bucketReloadCap, bucketFloorMultiplier,
     * admobFloorFixMultiplier, admobFloorFixMultiplierPreload) must all end up the same length, or
     * loadRuntimes returns false.
     */
    var adLoadedBucket = mutableListOf<Int>()
    var bucketReloadCap = mutableListOf<String>()
    var bucketFloorMultiplier = mutableListOf<String>()
    var admobFloorFixMultiplier = mutableListOf<Double>()
    var admobFloorFixMultiplierPreload = mutableListOf<Double>()
    var admobDefaultShowMultiplier = 0.6
    var admobDefaultDestroyMultiplier = 0.6
    var timeToInitialize = 30
    var reloadAdUnitFlag = true
    var reloadCpmThreshold = 0.0
    var payerMinDiff = 0
    var immediateRequestSwitch = false
    var nonPayerMinDiff = 0
    /**
     * Fields 13 to 16 of the matched set are written into this object, but its lists are not part
     * of the length check at the end of loadRuntimes.
     */
    var admobPreloadRuntimes = AdmobPreloadRuntimes()

    // Sets are separated by '#', fields within a set by ':'; the first field lists the eligible variants.
    fun loadRuntimes(runtimeString: String, currentVariant: Int): Boolean {
        try {
            val sets = runtimeString.split("#")
            for (set in sets) {
                // Skips the empty pieces left by a leading, trailing or doubled '#'.
                if (set.isEmpty())
                    continue
                val rt = set.split(":")
                // Sets with fewer than 18 fields are skipped without a log. Fields past index 17
                // are ignored.
                if (rt.size < 18)
                    continue
                // Matches whole '_' tokens, so with field 0 "1_3_12" variant 3 matches but variant
                // 1 matches only the token "1", never "12".
                if (currentVariant.toString() in rt[0].split("_")) {
                    if (rt[1].isNotEmpty()) {
                        val lst = rt[1].split("_")
                        // A value such as "5" yields one element, and the whole feature is
                        // switched off rather than just this field. "10_20" sets payerMinDiff 10
                        // and nonPayerMinDiff 20.
                        if (lst.size < 2) {
                            Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: payer min diff incorrect, turning off feature")
                            return false
                        }
                        payerMinDiff = lst[0].toInt()
                        nonPayerMinDiff = lst[1].toInt()
                    }
                    if (rt[2].isNotEmpty()) {
                        adUnitsToInit = rt[2].split("_").toMutableList()
                    }
                    if (rt[3].isNotEmpty()) {
                        timeToInitialize = rt[3].toInt()
                    }
                    if (rt[4].isNotEmpty()) {
                        // Each '_' token must parse as an Int, or the catch returns false.
                        adLoadedBucket = rt[4].split("_").map { it.toInt() }.toMutableList()
                    }
                    if (rt[5].isNotEmpty()) {
                        // Entries are split on '@' and kept as strings, so any '_' inside an entry
                        // stays intact for whoever reads it later.
                        bucketFloorMultiplier = rt[5].split("@").toMutableList()
                    }
                    if (rt[6].isNotEmpty()) {
                        admobFloorFixMultiplier = rt[6].split("_").map { it.toDouble() }.toMutableList()
                    }
                    if (rt[7].isNotEmpty()) {
                        admobDefaultShowMultiplier = rt[7].toDouble()
                    }
                    if (rt[8].isNotEmpty()) {
                        bucketReloadCap = rt[8].split("_").toMutableList()
                    }
                    if (rt[9].isNotEmpty()) {
                        // Only "1" turns this on; any other non-empty value turns it off.
                        reloadAdUnitFlag = rt[9] == "1"
                    }
                    if (rt[10].isNotEmpty()) {
                        reloadCpmThreshold = rt[10].toDouble()
                    }
                    if (rt[11].isNotEmpty()) {
                        admobDefaultDestroyMultiplier = rt[11].toDouble()
                    }
                    if (rt[12].isNotEmpty()) {
                        // The sense is reversed from reloadAdUnitFlag: only "0" sets the switch
                        // true, and any other non-empty value sets it false.
                        immediateRequestSwitch = rt[12] == "0"
                    }
                    if (rt[13].isNotEmpty()) {
                        admobPreloadRuntimes.preloadMultiplierThreshold = rt[13].split("@").toMutableList()
                    }
                    if (rt[14].isNotEmpty()) {
                        admobPreloadRuntimes.maxAdsToPreload = rt[14].split("_").map { it.toInt() }.toMutableList()
                    }
                    if (rt[15].isNotEmpty()) {
                        admobPreloadRuntimes.preloadDestroyThreshold = rt[15].split("_").toMutableList()
                    }
                    if (rt[16].isNotEmpty()) {
                        val preloadRetryFloorDecreaseRuntime = rt[16].split("_")
                        // A value without exactly two '_' parts is ignored silently, and both
                        // preload retry settings keep their previous values.
                        if (preloadRetryFloorDecreaseRuntime.size == 2) {
                            admobPreloadRuntimes.retryCountBeforeFloorDecrease = preloadRetryFloorDecreaseRuntime[0].toInt()
                            admobPreloadRuntimes.floorDecreaseMultiplier = preloadRetryFloorDecreaseRuntime[1].toDouble()
                        }
                    }
                    if (rt[17].isNotEmpty()) {
                        admobFloorFixMultiplierPreload = rt[17].split("_").map { it.toDouble() }.toMutableList()
                    }
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: payerMinDiff: $payerMinDiff")
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: nonPayerMinDiff: $nonPayerMinDiff")
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: adUnitsToInit: $adUnitsToInit")
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: timeToInitialize: $timeToInitialize")
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: adLoadedBucket: $adLoadedBucket")
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: bucketFloorMultiplier: $bucketFloorMultiplier")
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: admobFloorFixMultiplier: $admobFloorFixMultiplier")
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: admobDefaultShowMultiplier: $admobDefaultShowMultiplier")
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: bucketReloadCap: $bucketReloadCap")
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: reloadAdUnitFlag: $reloadAdUnitFlag")
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: reloadCpmThreshold: $reloadCpmThreshold")
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: admobDefaultDestroyMultiplier: $admobDefaultDestroyMultiplier")
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: immediateReloadSwitch: $immediateRequestSwitch")
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: preloadMultiplierThreshold: ${admobPreloadRuntimes.preloadMultiplierThreshold}")
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: maxAdsToPreload: ${admobPreloadRuntimes.maxAdsToPreload}")
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: preloadDestroyThreshold: ${admobPreloadRuntimes.preloadDestroyThreshold}")
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: retryCountBeforeFloorDecrease: ${admobPreloadRuntimes.retryCountBeforeFloorDecrease}")
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: floorDecreaseMultiplier: ${admobPreloadRuntimes.floorDecreaseMultiplier}")
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: admobFloorFixMultiplierPreload: $admobFloorFixMultiplierPreload")

                    // Every list is compared with bucketReloadCap's length. For example,
                    // adLoadedBucket "0_2_5" with a field 17 of "1.0_0.9" gives sizes 3 and 2 and
                    // returns false. If all these lists are empty, the sizes are all 0 and the
                    // check passes.
                    if (adLoadedBucket.size != bucketFloorMultiplier.size || bucketFloorMultiplier.size != bucketReloadCap.size || admobFloorFixMultiplier.size != bucketReloadCap.size || admobFloorFixMultiplierPreload.size != bucketReloadCap.size) {
                        Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: runtimes length do not match, turning off feature")
                        return false
                    }
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: success")
                    // The first set that matches the variant decides the result; later sets are
                    // never read.
                    return true
                } else {
                    // A non-matching set only logs, and the loop moves on to the next set.
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: user not in current eligible variant, eligible variants:${rt[0]}, userVariant:${currentVariant}. reading next set,")
                }
            }
            // Reached when no set lists the variant, or when every matching candidate was empty or
            // shorter than 18 fields.
            Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: user Not in any eligible set of variant, turning off feature.")
            return false
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: interstitialCaching: loadRuntimes: error parsing runtimes, turning feature off. Error: $e")
            // Besides the debug log, the exception is passed to the mediation config's
            // logException before the feature is turned off.
            AdmonMediation.getInstance().admonConfig.logException(e)
            return false
        }
    }
}
