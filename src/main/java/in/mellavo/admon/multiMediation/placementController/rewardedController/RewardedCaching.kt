/*
 * Turns the remote runtime strings into rewarded-caching decisions. loadRewardedCaching joins
 * three runtime sets and hands them to a RewardedCachingRuntimes parser. It then checks whether
 * the user's payer status and calendar day qualify, and only then sets rewardedCachingEnabled. The
 * getters then map a load count to a bucket and read per-bucket floor multipliers, reload caps and
 * a per-load floor fix. They read parsed values, so they are only meaningful after a successful
 * load.
 */
package `in`.mellavo.admon.multiMediation.placementController.rewardedController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger

class RewardedCaching {
    /**
     * Sole holder of the parsed values; every getter below reads from it.
     */
    private val rewardedCachingRuntimes = RewardedCachingRuntimes()
    /**
     * Set true only by loadRewardedCaching; nothing in this class sets it back to false.
     */
    var rewardedCachingEnabled: Boolean

    init {
        rewardedCachingEnabled = false
    }

    /**
     * Returns the index of the last bucket threshold at or below loadCount, assuming ascending
     * thresholds. With buckets [0,3,6]: loadCount 4 stops at 6 (index 2), then minus one gives 1;
     * loadCount 10 matches nothing and gives the last index 2; loadCount -1 stops at index 0 and
     * gives -1. An empty bucket list gives size-1 = -1.
     */
    private fun calculateFinalIndexForLoadCount(loadCount: Int):Int {
        var finalIndex = -1
        var findIdx = 0
        for (v in rewardedCachingRuntimes.adLoadedBucket) {
            findIdx+=1
            if (loadCount < v) {
                finalIndex = findIdx-1
                break
            }
        }

        // No threshold exceeds loadCount, so the count falls in the last, open-ended bucket.
        if (finalIndex == -1)
            finalIndex = rewardedCachingRuntimes.adLoadedBucket.size-1
        else
            finalIndex-=1

        return finalIndex
    }

    private fun checkEligibility(): Boolean {
        val isUserPayer:Boolean = AdmonMediation.getInstance()
            .featureController
            .historicClient
            .userPayerStatus
        val currentDay:Int = AdmonMediation.getInstance()
            .featureController
            .historicClient
            .calenderDayForUser


        // if min diff between first open and current day is -1, user not eligible
        if ((isUserPayer && rewardedCachingRuntimes.payerMinDiff == -1) ||
            (!isUserPayer && rewardedCachingRuntimes.nonPayerMinDiff == -1)) {
            return false
        }
        // return eligibility on the basis of the payer / non payer min diff and user's current day
        if ((isUserPayer && currentDay >= rewardedCachingRuntimes.payerMinDiff) ||
            (!isUserPayer && currentDay >= rewardedCachingRuntimes.nonPayerMinDiff)) {
            return true
        } else{
            return false
        }
    }

    val adUnitsToInit: List<String>
        get() = rewardedCachingRuntimes.adUnitsToInit
    
    val admobDefaultShowMultiplier: Double
        get() = rewardedCachingRuntimes.admobDefaultShowMultiplier
        
    /**
     * Indexes by raw load count, not by bucket. Counts past the list end fall back to 1.0, and a
     * negative count throws and is caught into 1.0.
     */
    fun getAdmobFloorFixMultiplier(loadCount:Int):Double{
        return try {
            if(rewardedCachingRuntimes.admobFloorFixMultiplier.size <= loadCount){
                1.0
            }else{
                rewardedCachingRuntimes.admobFloorFixMultiplier[loadCount]
            }
        }catch (e:Exception){
            AdmonMediation.getInstance().admonConfig.logException(e)
            1.0
        }
    }
    
    /**
     * Each bucket entry is a "min_max" string, so "1.2_1.5" yields (1.2, 1.5). A missing bucket, a
     * wrong piece count or a non-numeric part yields (0.0, 0.0).
     */
    fun getBucketFloorMultiplier(loadCount:Int):  Pair<Double, Double> {
        try {
        val finalIndex = calculateFinalIndexForLoadCount(loadCount)
        if (finalIndex == -1 ||
            finalIndex >= rewardedCachingRuntimes.bucketFloorMultiplier.size) {
            return Pair(0.0,0.0)
        }

        val str_minmax = rewardedCachingRuntimes.bucketFloorMultiplier[finalIndex].split("_")
        if(str_minmax.size != 2){
            return Pair(0.0,0.0)
        }

        return Pair(str_minmax[0].toDouble(), str_minmax[1].toDouble())

        }catch (e:Exception){
            Logger.d("mediation log: adsSdk: multiMediation: rewardedCaching: getBucketFloorMultiplier: exception in reloadCapIndex: $e")
            AdmonMediation.getInstance().admonConfig.logException(e)
            return Pair(0.0,0.0)
        }
    }

    /**
     * Returns the bucket's reload cap paired with the bucket index. A missing bucket, or a cap
     * that is not an integer, yields (-1, -1).
     */
    fun getBucketReloadCapValueIndex(loadCount:Int): Pair<Int, Int> {
        try {
            val finalIndex = calculateFinalIndexForLoadCount(loadCount)
            if(finalIndex == -1 ||
                finalIndex >= rewardedCachingRuntimes.bucketReloadCap.size) {
                return Pair(-1, -1)
            }

            return Pair(rewardedCachingRuntimes.bucketReloadCap[finalIndex].toInt(), finalIndex)
        }catch (e:java.lang.Exception){
            Logger.d("mediation log: adsSdk: multiMediation: rewardedCaching: getBucketReloadCapValueIndex: exception in reloadCapIndex: $e")
            AdmonMediation.getInstance().admonConfig.logException(e)
            return Pair(-1, -1)
        }
    }

    val immediateReloadSwitch: Boolean
        get() = rewardedCachingRuntimes.immediateReloadSwitch
    
    val timeToInitialize: Int
        get() = rewardedCachingRuntimes.timeToInitialize
    
    /**
     * Must run before the getters return configured values. It returns true only when parsing
     * succeeds and the user is eligible.
     */
    fun loadRewardedCaching(userVariant:Int):Boolean{

        Logger.d("mediation log: adsSdk: multiMediation: rewardedCaching: loading runtimes")
        // The three sets are joined with '#', which is the separator loadRuntimes splits on. An
        // empty set yields an empty piece, which is skipped.
        val runtimesString = AdmonMediation.getInstance()
            .admonConfig
            .getRuntime("admon_multi_w2e_set1") +
                "#" +
                AdmonMediation.getInstance()
                    .admonConfig
                    .getRuntime("admon_multi_w2e_set2") +
                    "#" +
                    AdmonMediation.getInstance()
                        .admonConfig
                        .getRuntime("admon_multi_w2e_set3")

        if (rewardedCachingRuntimes.loadRuntimes(runtimesString, userVariant)) {
            Logger.d("mediation log: adsSdk: multiMediation: rewardedCaching: runtime loading success, checking eligibility")
            if (checkEligibility()) {
                Logger.d("mediation log: adsSdk: multiMediation: rewardedCaching: userEligible")
                rewardedCachingEnabled = true
                return true
            }else{
                Logger.d("mediation log: adsSdk: multiMediation: rewardedCaching: user not eligible")
            }
        }
        return false
    }
}
