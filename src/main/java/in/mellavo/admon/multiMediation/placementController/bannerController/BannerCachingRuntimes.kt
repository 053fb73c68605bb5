/*
 * Parses banner caching settings from '#'-separated variants, each a ':'-separated record of at
 * least 15 fields, into mutable fields that BannerCaching reads. Only the first variant whose
 * first field, split on '_', contains the requested set number is applied. An empty field keeps
 * the current value, so defaults survive. Price-ceiling settings go into the BannerPriceCeiling
 * held in pcbRutimes.
 */
package `in`.mellavo.admon.multiMediation.placementController.bannerController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger

class BannerCachingRuntimes {
    /**
     * Minimum calendar day for payer and non-payer users; BannerCaching treats -1 as the feature
     * being off for that group.
     */
    var payerMinDiff = 0
    var nonPayerMinDiff = 0
    /**
     * Positions line up with refreshInterval and reloadInterval; loadRuntimes returns false unless
     * all three have the same size.
     */
    var adUnitsToInit: MutableList<String> = mutableListOf()
    var timeToInitialize = 30
    var showEarliestLoadedFlag = false
    /**
     * Interval values are kept as strings and converted to Int only when BannerCaching looks them
     * up.
     */
    var refreshInterval = mutableListOf<String>()
    var reloadInterval = mutableListOf<String>()
    /**
     * Maps a network name to a (refresh, reload) override. Loading adds or overwrites entries and
     * never removes them, so entries from earlier loads remain.
     */
    var networksToConsider = mutableMapOf<String, Pair<Int, Int>>()
    var pcbRutimes = BannerPriceCeiling()

    fun getPcbRuntimes(): BannerPriceCeiling{
        return pcbRutimes
    }
    @get:JvmName("pcbRuntimesValue")
    val pcbRuntimes: BannerPriceCeiling get() = getPcbRuntimes()

    /**
     * Returns true only when a matching variant is found and its list sizes agree. Fields assigned
     * before a failure keep their new values, because nothing is rolled back.
     */
    fun loadRuntimes(runtimesStr: String, runtimesSet: Int): Boolean {
        try {
            val variants = runtimesStr.split("#")
            for (variant in variants) {
                if (variant.isEmpty()) continue
                val variantRuntimesStr = variant.split(":")
                // Records with fewer than 15 fields are skipped, so the fixed indexes below cannot
                // go out of range.
                if (variantRuntimesStr.size < 15) continue
                // With field 0 "2_5", set 2 or set 5 matches, while "25" does not match set 2,
                // since matching is by whole '_' parts.
                if(!variantRuntimesStr[0].split("_").contains(runtimesSet.toString())) {
                    Logger.d("mediation log: adsSdk: multiMediation: bannerCachingRuntimes: Checking runtimesSets 6 ${variantRuntimesStr[0]}")
                    continue
                }
                // Expected as "payer_nonPayer", e.g. "3_7" gives payerMinDiff 3 and
                // nonPayerMinDiff 7. Fewer than two parts ends the whole load with false.
                if (variantRuntimesStr[1].isNotEmpty()) {
                    val payerMinDiffs = variantRuntimesStr[1].split("_")
                    if (payerMinDiffs.size < 2) {
                        Logger.d("mediation log: adsSdk: bannerCaching: loadRuntimes: payer min diff incorrect, turning off feature")
                        return false
                    }
                    // A non-numeric part throws NumberFormatException, which the outer catch turns
                    // into false.
                    payerMinDiff = payerMinDiffs[0].toInt()
                    nonPayerMinDiff = payerMinDiffs[1].toInt()
                }
                if (variantRuntimesStr[2].isNotEmpty()) {
                    adUnitsToInit = variantRuntimesStr[2].split("_").toMutableList()
                }
                if (variantRuntimesStr[3].isNotEmpty()) {
                    timeToInitialize = variantRuntimesStr[3].toInt()
                }

                if (variantRuntimesStr[4].isNotEmpty()) {
                    // Any value other than "1" sets the flag to false.
                    showEarliestLoadedFlag = variantRuntimesStr[4] == "1"
                }
                if (variantRuntimesStr[5].isNotEmpty()) {
                    refreshInterval = variantRuntimesStr[5].split("_").toMutableList()
                }
                if (variantRuntimesStr[6].isNotEmpty()) {
                    reloadInterval = variantRuntimesStr[6].split("_").toMutableList()
                }
                // This inner catch logs a malformed network entry and lets parsing continue;
                // entries added before the error stay in the map.
                try {
                    if (variantRuntimesStr[7].isNotEmpty() && variantRuntimesStr[7] != "-1") {
                        // Format is name@refresh@reload entries joined by '^', e.g.
                        // "netA@30@10^netB@60@20"; entries without exactly three parts are
                        // skipped, and "-1" means no overrides.
                        val networkRefreshReload = variantRuntimesStr[7].split("^").toMutableList()
                        for (nrr in networkRefreshReload) {
                            val nrrInfo = nrr.split("@").toMutableList()
                            if (nrrInfo.size != 3) continue
                            networksToConsider[nrrInfo[0]] =
                                Pair(nrrInfo[1].toInt(), nrrInfo[2].toInt())
                        }
                    }
                } catch (e: Exception) {
                    AdmonMediation.getInstance().admonConfig.logException(e)
                }
                //pcbRuntimes
                if (variantRuntimesStr[8].isNotEmpty()) {
                    pcbRutimes.minDiff = variantRuntimesStr[8].toInt()
                }
                if (variantRuntimesStr[9].isNotEmpty()) {
                    // Fields 9, 11 and 12 stay as '@'-separated strings, while field 10 becomes
                    // integers split on '_', so "1_3_5" gives [1, 3, 5].
                    pcbRutimes.bannerImpsForBucket = variantRuntimesStr[9].split("@").toMutableList()
                }
                if (variantRuntimesStr[10].isNotEmpty()) {
                    pcbRutimes.adLoadBucket = variantRuntimesStr[10].split("_")
                        .map { it.toInt() }
                        .toMutableList()
                }
                if (variantRuntimesStr[11].isNotEmpty()) {
                    pcbRutimes.ceilMultipliers = variantRuntimesStr[11].split("@").toMutableList()
                }
                if (variantRuntimesStr[12].isNotEmpty()) {
                    pcbRutimes.floorMultipliers = variantRuntimesStr[12].split("@").toMutableList()
                }
                if (variantRuntimesStr[13].isNotEmpty()) {
                    pcbRutimes.minCpmCeil = variantRuntimesStr[13].toDouble()
                }
                if (variantRuntimesStr[14].isNotEmpty()) {
                    pcbRutimes.maxCpmFloor = variantRuntimesStr[14].toDouble()
                }

                Logger.d("mediation log: adsSdk: multiMediation: bannerCaching: loadRuntimes: payerMinDiff: $payerMinDiff")
                Logger.d("mediation log: adsSdk: multiMediation: bannerCaching: loadRuntimes: nonPayerMinDiff: $nonPayerMinDiff")
                Logger.d("mediation log: adsSdk: multiMediation: bannerCaching: loadRuntimes: adUnitsToInit: $adUnitsToInit")
                Logger.d("mediation log: adsSdk: multiMediation: bannerCaching: loadRuntimes: timeToInitialize: $timeToInitialize")
                Logger.d("mediation log: adsSdk: multiMediation: bannerCaching: loadRuntimes: showEarliestLoadedFlag: $showEarliestLoadedFlag")
                Logger.d("mediation log: adsSdk: multiMediation: bannerCaching: loadRuntimes: refreshInterval: $refreshInterval")
                Logger.d("mediation log: adsSdk: multiMediation: bannerCaching: loadRuntimes: reloadInterval: $reloadInterval")
                Logger.d("mediation log: adsSdk: multiMediation: bannerCaching: loadRuntimes: networks: $networksToConsider")
                Logger.d("mediation log: adsSdk: multiMediation: bannerCaching: loadRuntimes: pcbRutimes.minDiff: ${pcbRutimes.minDiff}")
                Logger.d("mediation log: adsSdk: multiMediation: bannerCaching: loadRuntimes: pcbRutimes.bannerImpsForBucket: ${pcbRutimes.bannerImpsForBucket}")
                Logger.d("mediation log: adsSdk: multiMediation: bannerCaching: loadRuntimes: pcbRutimes.adLoadBucket: ${pcbRutimes.adLoadBucket}")
                Logger.d("mediation log: adsSdk: multiMediation: bannerCaching: loadRuntimes: pcbRutimes.ceilMultipliers: ${pcbRutimes.ceilMultipliers}")
                Logger.d("mediation log: adsSdk: multiMediation: bannerCaching: loadRuntimes: pcbRutimes.floorMultipliers: ${pcbRutimes.floorMultipliers}")
                Logger.d("mediation log: adsSdk: multiMediation: bannerCaching: loadRuntimes: pcbRutimes.minCpmCeil: ${pcbRutimes.minCpmCeil}")
                Logger.d("mediation log: adsSdk: multiMediation: bannerCaching: loadRuntimes: pcbRutimes.maxCpmFloor: ${pcbRutimes.maxCpmFloor}")

                // Checked after every field is assigned, so with two ad units and three refresh
                // intervals the load returns false yet the new values remain set.
                if (!(reloadInterval.size == refreshInterval.size &&
                            reloadInterval.size == adUnitsToInit.size)
                ) {
                    Logger.d("mediation log: adsSdk: multiMediation: bannerCaching: loadRuntimes: runtimes length do not match, turning off feature")
                    return false
                }
                // Returning inside the loop means any later variant that also matches is never
                // read.
                return true
            }
            // Reached only when no non-empty variant of at least 15 fields listed the requested
            // set.
            Logger.d("mediation log: adsSdk: multiMediation: bannerCaching: loadRuntimes: user Not in any eligible set of variant, turning off feature.")
            return false
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: bannerCaching: loadRuntimes: error parsing runtimes, turning feature off. Error: $e")
            AdmonMediation.getInstance().admonConfig.logException(e)
            return false
        }
    }
}
