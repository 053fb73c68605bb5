/*
 * Computes a CPM ceiling and floor for a banner request from the revenue of recent historical
 * impressions, and writes them onto the `AdUnitBanner`. `calculateAndSetCeilFloor` uses today's
 * banner impression count to decide how many past impressions to fetch. From those it derives an
 * average CPM and two percentile-band CPMs. It picks a multiplier pair by how many ad units are
 * currently sorted in the banner controller, then combines, clamps and labels the values before
 * setting them. Every failure path ends in `applyNoCeilFloor`, so the banner is never left
 * half-configured by this class.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.placementController.bannerController.BannerCaching
import `in`.mellavo.admon.multiMediation.placementController.bannerController.BannerPriceCeiling
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlin.math.floor

/**
 * Manages price ceiling and floor calculation for multi-mediation banners.
 * Calculates dynamic CPM thresholds based on historical revenue data and user patterns.
 */
class PcbCalculation(
    private val decisionMaker: MultiMediationDecisionMaker
) {

    /**
     * Sets no ceiling or floor constraints for banner.
     * 
     */
    private fun applyNoCeilFloor(banner: AdUnitBanner) {
        // Used as the fallback for every case where no usable ceil/floor can be derived.
        banner.noFloor = 0.0
        banner.setNoCeil()
    }

    /**
     * Calculates the average CPM from a list of revenue values.
     * Converts revenue values to CPM (cost per thousand impressions).
     * 
     */
    private fun calculateAvgHistoricCpm(revenueValues: List<Double>): Double {
        // Returns 0.0 for an empty list and -1.0 on any exception; `getRevenueAvgPercentile`
        // treats both as "no data".
        return try {
            if (revenueValues.isEmpty()) {
                0.0
            } else {
                val totalRevenue = revenueValues.sum()
                // Mean revenue per impression scaled by 1000, e.g. [0.002, 0.004] gives 0.006 *
                // 1000 / 2 = 3.0.
                val cpm = (totalRevenue * 1000) / revenueValues.size
                Logger.d(
                    "mediation log: adsSdk: multiMediation: pcbCalculation: historic average CPM: $cpm " +
                    "(from ${revenueValues.size} impressions)"
                )
                cpm
            }
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: pcbCalculation: error calculating historic CPM: $e")
            AdmonMediation.instance.admonConfig.logException(e)
            -1.0
        }
    }

    /**
     * Calculates percentile values for both ceiling and floor distributions.
     * Uses 80, 85, 90 percentiles for ceiling and 9, 10, 11 percentiles for floor.
     * 
     */
    private fun calculateCeilFloorPercentileCpm(revenueValues: List<Double>): Pair<Double, Double> {
        return try {
            // Sorted ascending so `calculatePercentile` can index straight into it; the
            // three-point averages smooth out the nearest-rank jumps of a single percentile.
            val sortedRevenue = revenueValues.sorted()
            
            // Calculate ceiling percentiles (80th, 85th, 90th)
            val ceilPercentile80 = calculatePercentile(sortedRevenue, 80.0)
            val ceilPercentile85 = calculatePercentile(sortedRevenue, 85.0)
            val ceilPercentile90 = calculatePercentile(sortedRevenue, 90.0)
            // Percentiles are taken on raw revenue and only scaled to CPM here, matching the scale
            // of `calculateAvgHistoricCpm`.
            val multiplier = 1000.0

            // Calculate floor percentiles (9th, 10th, 11th)
            val floorPercentile9 = calculatePercentile(sortedRevenue, 9.0)
            // With 10 values, the 9th, 10th and 11th percentiles all resolve to index 0, so the
            // floor average is just the smallest revenue times 1000.
            val floorPercentile10 = calculatePercentile(sortedRevenue, 10.0)
            val floorPercentile11 = calculatePercentile(sortedRevenue, 11.0)

            // With 10 values, the 80th, 85th and 90th percentiles land on indexes 7, 7 and 8, so
            // the ceiling average is (v7 + v7 + v8) / 3 * 1000.
            val avgCeilPercentileCpm = ((ceilPercentile80 + ceilPercentile85 + ceilPercentile90) / 3.0) * multiplier
            Logger.d(
                "mediation log: adsSdk: multiMediation: pcbCalculation: ceil percentiles - " +
                "80th: ${ceilPercentile80 * multiplier}, " +
                "85th: ${ceilPercentile85 * multiplier}, " +
                "90th: ${ceilPercentile90 * multiplier}, " +
                "avg: ${avgCeilPercentileCpm}"
            )
            
            // Average of 9th, 10th, and 11th percentiles for floor
            val avgFloorPercentileCpm = ((floorPercentile9 + floorPercentile10 + floorPercentile11) / 3.0) * multiplier
            Logger.d(
                "mediation log: adsSdk: multiMediation: pcbCalculation: floor percentiles - " +
                "9th: ${floorPercentile9 * multiplier}, " +
                "10th: ${floorPercentile10 * multiplier}, " +
                "11th: ${floorPercentile11 * multiplier}, " +
                "avg: ${avgFloorPercentileCpm}"
            )
            
            // First is the ceiling band average, second the floor band average; callers
            // destructure them in that order.
            Pair(avgCeilPercentileCpm, avgFloorPercentileCpm)
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: pcbCalculation: error calculating percentiles: $e")
            AdmonMediation.instance.admonConfig.logException(e)
            // Errors yield -1.0 for both, which then flow into the multiplier math unchanged.
            Pair(-1.0, -1.0)
        }
    }

    /**
     * Calculates final ceiling and floor values using configured multipliers.
     * 
     */
    private fun calculateFinalCeilFloorValues(
        data: RevenuePercentileData,
        ceilIndex: Int,
        bannerCachingPcbRuntimes: BannerPriceCeiling
    ): CalculationResult? {
        
        // Each list holds one entry per ad-load bucket, so an empty list means there is nothing to
        // select.
        if (bannerCachingPcbRuntimes.ceilMultipliers.isEmpty() || 
            bannerCachingPcbRuntimes.floorMultipliers.isEmpty()) {
            Logger.d("mediation log: adsSdk: multiMediation: pcbCalculation: no multipliers available")
            return null
        }

        // The same `ceilIndex` selects from both lists, so both must be at least as long as the
        // chosen bucket.
        if (ceilIndex >= bannerCachingPcbRuntimes.ceilMultipliers.size || 
            ceilIndex >= bannerCachingPcbRuntimes.floorMultipliers.size) {
            Logger.d("mediation log: adsSdk: multiMediation: pcbCalculation: no multipliers available")
            return null
        }

        // Entries have the form "a_b": `a` multiplies the user historic average and `b` multiplies
        // the percentile average.
        val ceilMultiplier = bannerCachingPcbRuntimes.ceilMultipliers[ceilIndex].split("_")
        val floorMultiplier = bannerCachingPcbRuntimes.floorMultipliers[ceilIndex].split("_")

        // A value with no underscore, or with more than one, is rejected instead of being partly
        // read.
        if (ceilMultiplier.size != 2 || floorMultiplier.size != 2) {
            Logger.d("mediation log: adsSdk: multiMediation: pcbCalculation: invalid multiplier format")
            return null
        }

        return calculateMultiplierBasedValues(data, ceilMultiplier, floorMultiplier, bannerCachingPcbRuntimes)
    }

    /**
     * Calculates final ceiling and floor values using multiplier calculations.
     * Applies two strategies and selects the highest ceiling and lowest floor.
     * 
     */
    private fun calculateMultiplierBasedValues(
        data: RevenuePercentileData,
        ceilParts: List<String>,
        floorParts: List<String>,
        bannerCachingPcbRuntimes: BannerPriceCeiling
    ): CalculationResult {
        
        // Parts that do not parse as numbers fall back to 1.0, so a bad number leaves that
        // strategy unscaled rather than failing.
        val userToCeilMultiplier = ceilParts[0].toDoubleOrNull() ?: 1.0
        val percentileCeilMultiplier = ceilParts[1].toDoubleOrNull() ?: 1.0
        val userToFloorMultiplier = floorParts[0].toDoubleOrNull() ?: 1.0
        val percentileFloorMultiplier = floorParts[1].toDoubleOrNull() ?: 1.0

        // Calculate ceiling values using two strategies
        val userBasedCeil = data.userHistoricAvg * userToCeilMultiplier
        val percentileBasedCeil = data.avgCeilPercentileCpm * percentileCeilMultiplier
        // The ceiling takes the larger of the two strategies, and the floor below takes the
        // smaller, which keeps the range as wide as either allows.
        val finalCeil = maxOf(userBasedCeil, percentileBasedCeil)

        // Calculate floor values using two strategies
        val userBasedFloor = data.userHistoricAvg * userToFloorMultiplier
        val percentileBasedFloor = data.avgFloorPercentileCpm * percentileFloorMultiplier
        // Example: userAvg 2.0, ceil "1.5_1.2", floor "0.5_0.8", percentile ceil 5.0 and floor 0.5
        // give a ceil of max(3.0, 6.0) = 6.0 and a floor of min(1.0, 0.4) = 0.4.
        val finalFloor = minOf(userBasedFloor, percentileBasedFloor)

        Logger.d(
            "mediation log: adsSdk: multiMediation: pcbCalculation: ceil calculations - " +
            "userAvg*$userToCeilMultiplier=$userBasedCeil, " +
            "percentileAvg*$percentileCeilMultiplier=$percentileBasedCeil, " +
            "max=$finalCeil"
        )
        
        Logger.d(
            "mediation log: adsSdk: multiMediation: pcbCalculation: floor calculations - " +
            "userAvg*$userToFloorMultiplier=$userBasedFloor, " +
            "floorPercentileAvg*$percentileFloorMultiplier=$percentileBasedFloor, " +
            "min=$finalFloor"
        )

        // Apply boundary constraints
        val adjustedCeil = maxOf(finalCeil, bannerCachingPcbRuntimes.minCpmCeil)
        // The ceiling is raised to at least `minCpmCeil` and the floor lowered to at most
        // `maxCpmFloor`; with `maxCpmFloor` 0.3 the example floor becomes 0.3.
        val adjustedFloor = minOf(finalFloor, bannerCachingPcbRuntimes.maxCpmFloor)

        // Determine ceil and floor types and use corresponding multipliers
        val (ceilType, ceilMult) = when {
            // The check is on equality, so a computed ceiling that exactly equals `minCpmCeil` is
            // also labelled "min_ceil"; in that case the reported multiplier is 0.0.
            adjustedCeil == bannerCachingPcbRuntimes.minCpmCeil -> "min_ceil" to 0.0
            // On a tie between the strategies the user-based multiplier is reported; in the
            // example 3.0 < 6.0, so "ceil_multiplier_2" with 1.2 is reported.
            userBasedCeil >= percentileBasedCeil -> "ceil_multiplier_1" to userToCeilMultiplier
            else -> "ceil_multiplier_2" to percentileCeilMultiplier
        }
        
        val (floorType, floorMult) = when {
            // In the example the clamped floor 0.3 equals `maxCpmFloor`, giving "max_floor" with
            // multiplier 0.0.
            adjustedFloor == bannerCachingPcbRuntimes.maxCpmFloor -> "max_floor" to 0.0
            // On a tie the user-based floor multiplier is reported.
            userBasedFloor <= percentileBasedFloor -> "floor_multiplier_1" to userToFloorMultiplier
            else -> "floor_multiplier_2" to percentileFloorMultiplier
        }

        // The intermediate values of both strategies are kept next to the final values.
        return CalculationResult(
            adjustedCeil,
            adjustedFloor,
            ceilType,
            floorType,
            ceilMult,
            floorMult,
            userBasedCeil,
            percentileBasedCeil,
            userBasedFloor,
            percentileBasedFloor
        )
    }

    /**
     * Calculates the value at a given percentile from sorted list.
     * 
     */
    private fun calculatePercentile(sortedData: List<Double>, percentile: Double): Double {
        return try {
            // Nearest-rank lookup: index = floor(p/100 * size), read at index-1, or at 0 when the
            // index is 0. For p ≤ 100 this stays within bounds, e.g. size 10 with p 90 gives index
            // 9, which reads element 8.
            if (sortedData.isEmpty()) 0.0 else {val index = floor((percentile / 100.0) * sortedData.size).toInt(); if(index==0) sortedData[index] else sortedData[index-1] }
        } catch (e: Exception){
            // Errors resolve to 0.0, the same value as for an empty list.
            AdmonMediation.instance.admonConfig.logException(e)
            0.0
        }

    }

    /**
     * Fetches the latest historical revenue values for the configured impression bucket.
     * Returns null if the configuration is invalid or not enough impressions are available.
     * 
     */
    private suspend fun fetchRevenueData(
        bannerCaching: BannerCaching,
        level: Int = -1
    ): List<Double>? {
        return try {
            val bannerCachingPcbRuntimes = bannerCaching.bannerCachingRuntimes.pcbRuntimes
            // A return of -1 means either that today's impressions are not initialised or that no
            // bucket threshold has been reached yet.
            val impressionCount = getImpressionCountForBucket(bannerCachingPcbRuntimes)
            
            // Validate impression count configuration
            when (impressionCount) {
                -1 -> {
                    Logger.d("mediation log: adsSdk: multiMediation: pcbCalculation: impression bucket configuration invalid")
                    // This is a local `return` out of the enclosing function from inside the
                    // `try`, so the value skips the remaining steps.
                    return null
                }
            }

            Logger.d("mediation log: adsSdk: multiMediation: pcbCalculation: fetching $impressionCount impressions from database")

            // Fetch historical revenue data from database
            val historicClient = AdmonMediation.instance.featureController.historicClient
            // `level` defaults to -1, and the only caller does not pass it.
            val revenueValues = historicClient.getRevenueLatestNImps(
                2,
                impressionCount,
                -1,
                level
            )

            // Verify sufficient data is available
            if (revenueValues.size < impressionCount) {
                Logger.d("mediation log: adsSdk: multiMediation: pcbCalculation: insufficient impressions - got ${revenueValues.size}, needed $impressionCount")
                // Too short a history is rejected outright, so the averages are always computed
                // over exactly the configured number of impressions or more.
                return null
            }

            revenueValues
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: pcbCalculation: error fetching revenue data: $e")
            AdmonMediation.instance.admonConfig.logException(e)
            null
        }
    }

    /**
     * Determines the bucket index based on the number of loaded ads.
     * 
     */
    private fun getBucketIndex(numLoadedAds: Int, buckets: List<Int>): Int {
        // Defaults to bucket 0 when the list is empty or no threshold is reached.
        var ceilIndex: Int = 0

        // Scans from the highest bucket down and keeps the first threshold that `numLoadedAds`
        // meets, e.g. buckets [0, 2, 4] with 3 loaded ads gives index 1.
        for (i in buckets.size - 1 downTo 0) {
            if (numLoadedAds >= buckets[i]) {
                ceilIndex = i
                break
            } else {
                ceilIndex = 0
            }
        }

        Logger.d("mediation log: adsSdk: multiMediation: pcbCalculation: numLoadedAds $numLoadedAds falls in bucket $ceilIndex")
        return ceilIndex
    }

    /**
     * Determines how many historical impressions to use based on current impression count.
     * Falls into appropriate bucket based on configured thresholds.
     * 
     */
    private suspend fun getImpressionCountForBucket(
        bannerCachingPcbRuntimes: BannerPriceCeiling
    ): Int {
        return try {
            // A result of -1 signals that today's impressions are not initialised.
            val totalImpressions = decisionMaker.bannerAdModel.getTodayBannerImpressions()
            
            // Check if impression count is properly initialized
            when (totalImpressions) {
                -1 -> {
                    Logger.d("mediation log: adsSdk: multiMediation: pcbCalculation: Banner impressions not initialized")
                    return -1
                }
            }

            Logger.d("mediation log: adsSdk: multiMediation: pcbCalculation: Today's impressions: $totalImpressions")

            // Use the count of the last bucket whose threshold has been reached
            var selectedCount = -1
            // Entries are "threshold_count" and are read in list order, so thresholds are expected
            // to ascend. For example, with ["0_50", "100_200"], 120 impressions select 200 and 30
            // impressions select 50.
            for (bucket in bannerCachingPcbRuntimes.bannerImpsForBucket) {
                val parts = bucket.split("_")
                // Malformed entries are skipped without ending the scan.
                if (parts.size != 2) continue
                
                val threshold = parts[0].toIntOrNull() ?: continue
                val count = parts[1].toIntOrNull() ?: continue
                
                // Stop once impressions are below the threshold
                if (totalImpressions < threshold) {
                    // The scan stops at the first unmet threshold; if that is the first entry, the
                    // result stays -1.
                    break
                }
                // Otherwise keep looking for higher threshold
                selectedCount = count
            }
            
            Logger.d("mediation log: adsSdk: multiMediation: pcbCalculation: Using $selectedCount historical impressions for bucket")
            selectedCount
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: pcbCalculation: Error getting impression count: $e")
            AdmonMediation.instance.admonConfig.logException(e)
            -1
        }
    }

    /**
     * Gets revenue percentile data by calculating both ceil and floor percentile CPMs.
     * 
     */
    private suspend fun getRevenueAvgPercentile(
        bannerCaching: BannerCaching
    ): RevenuePercentileData? {
        // Fetch historical revenue data
        val revenueData = fetchRevenueData(bannerCaching) ?: run {
            // Reached when the bucket configuration is invalid, the history is too short, or the
            // fetch threw.
            Logger.d("mediation log: adsSdk: multiMediation: pcbCalculation: could not fetch revenue data or required imps not available, not setting ceil/floor")
            return null
        }

        // Calculate historic average CPM
        val avgHistoric = calculateAvgHistoricCpm(revenueData)
        // A zero average would zero out both user-based values, so it is treated like the -1.0
        // error value.
        if (avgHistoric == -1.0 || avgHistoric == 0.0) {
            Logger.d("mediation log: adsSdk: multiMediation: pcbCalculation: insufficient data for historic average, not setting ceil/floor")
            return null
        }

        // Calculate percentile CPMs for both ceil and floor
        val (ceilPercentileCpm, floorPercentileCpm) = calculateCeilFloorPercentileCpm(revenueData)

        // The order is user average, ceiling percentile CPM, floor percentile CPM, matching how
        // `calculateMultiplierBasedValues` reads it.
        return RevenuePercentileData(avgHistoric, ceilPercentileCpm, floorPercentileCpm)
    }

    /**
     * Sets the ceiling values for the banner ad.
     * 
     */
    private fun setCeil(
        banner: AdUnitBanner,
        ceilType: String,
        ceilMultiplier: Double,
        ceil: Double,
        userAvgAtRequest: String
    ) {
        banner.ceilType = ceilType
        banner.cpmCeilMultiplier = MediationUtil.toNonScientificString(ceilMultiplier)
        // Numbers are stored as non-scientific strings, so small CPMs are not written in exponent
        // form.
        banner.cpmCeil = MediationUtil.toNonScientificString(ceil)
        // `setFloor` writes the same field with the same value, so the order of the two calls does
        // not matter for it.
        banner.userAvgCpmAtRequest = userAvgAtRequest
    }

    /**
     * Sets the floor values for the banner ad.
     * 
     */
    private fun setFloor(
        banner: AdUnitBanner,
        floorType: String,
        floorMultiplier: Double,
        cpmFloorValue: Double,
        userAvgAtRequest: String
    ) {
        banner.floorType = floorType
        banner.cpmFloorMultiplier = MediationUtil.toNonScientificString(floorMultiplier)
        banner.cpmFloor = MediationUtil.toNonScientificString(cpmFloorValue)
        // Shared with `setCeil`.
        banner.userAvgCpmAtRequest = userAvgAtRequest
    }

    /**
     * Main entry point for calculating and setting ceiling and floor values.
     * 
     */
    suspend fun calculateAndSetCeilFloor(banner: AdUnitBanner, bannerCaching: BannerCaching) {
        // Any exception during calculation also ends in `applyNoCeilFloor`.
        try {
            val data = getRevenueAvgPercentile(bannerCaching) ?: run {
                applyNoCeilFloor(banner)
                return
            }
            
            val bannerCachingPcbRuntimes = bannerCaching.bannerCachingRuntimes.pcbRuntimes
            // The size of `sortedAdUnitNames` serves as the count of loaded ads for bucket
            // selection.
            val numLoadedAds = decisionMaker.bannerController.sortedAdUnitNames.size
            // This index chooses the ceil and floor multiplier pair in
            // `calculateFinalCeilFloorValues`.
            val ceilIndex = getBucketIndex(numLoadedAds, bannerCachingPcbRuntimes.adLoadBucket)

            // A null result means the multipliers are missing, out of range or malformed.
            val result = calculateFinalCeilFloorValues(data, ceilIndex, bannerCachingPcbRuntimes) ?: run {
                applyNoCeilFloor(banner)
                return
            }

            // `setCeil` and `setFloor` both receive the user average as the same string, formatted
            // once per call.
            setCeil(banner, result.ceilType, result.effectiveCeilMultiplier, result.finalCeil, MediationUtil.toNonScientificString(data.userHistoricAvg))
            setFloor(banner, result.floorType, result.effectiveFloorMultiplier, result.finalFloor, MediationUtil.toNonScientificString(data.userHistoricAvg))
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: pcbCalculation: error in calculateAndSetCeilFloor: $e")
            AdmonMediation.instance.admonConfig.logException(e)
            applyNoCeilFloor(banner)
        }
    }
}
