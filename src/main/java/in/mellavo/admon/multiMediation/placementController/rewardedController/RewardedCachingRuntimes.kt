/*
 * Parses a '#'-separated list of runtime sets, each a ':'-separated row of at least ten fields. It
 * applies the first set whose variant list contains the user's variant. Empty fields keep the
 * defaults or earlier values. The bucket-indexed lists must end up the same length, or the load is
 * reported as failed. Fields assigned before a failure or parse exception are not rolled back.
 */
package `in`.mellavo.admon.multiMediation.placementController.rewardedController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger

class RewardedCachingRuntimes {
    /**
     * A value of -1 here makes RewardedCaching treat the user group as ineligible.
     */
    var payerMinDiff: Int = 0
    var nonPayerMinDiff: Int = 0
    var adUnitsToInit:MutableList<String> = mutableListOf()
    /**
     * Defaults to 30 unless field 3 of the matching set overrides it.
     */
    var timeToInitialize: Int
    /**
     * Thresholds that RewardedCaching walks in order to pick a bucket index for a load count.
     */
    var adLoadedBucket:List<Int> = listOf()
    /**
     * One "min_max" string per bucket, parsed later by RewardedCaching.getBucketFloorMultiplier.
     */
    var bucketFloorMultiplier:MutableList<String> = mutableListOf()
    /**
     * Indexed by load count, not by bucket, yet its length must still match the bucket lists.
     */
    var admobFloorFixMultiplier:List<Double> = mutableListOf()
    var admobDefaultShowMultiplier:Double = 1.0
    /**
     * Kept as strings and converted with toInt on each read, so a bad entry only fails at lookup
     * time.
     */
    var bucketReloadCap:MutableList<String> = mutableListOf()
    var immediateReloadSwitch:Boolean = false
    
    init {
        timeToInitialize = 30
    }

    /**
     * Returns true only when a matching set passes the length check. Any exception, such as a
     * non-numeric number field, is logged and returns false.
     */
    fun loadRuntimes(runtimesString: String, userVariant: Int):Boolean{
        try{
            val allEligibleVariant = runtimesString.split("#")
            for (runtime in allEligibleVariant) {
                if (runtime.isEmpty()) continue
                Logger.d("mediation log: adsSdk: multiMediation: rewardedCaching: Runtime value: $runtime")
                val runtimesVals:List<String> = runtime.split(":")
                // Rows with fewer than ten fields are ignored rather than treated as errors.
                if (runtimesVals.size < 10) continue

                Logger.d("mediation log: adsSdk: multiMediation: rewardedCaching: eligible variant value: ${runtimesVals[0]}")
                // Field 0 is a '_'-separated variant list; a user with variant 3 matches "1_3_5".
                val eligibleVariantString:List<String> = runtimesVals[0].split("_")
                if (!eligibleVariantString.contains(
                        userVariant.toString()
                    )
                ) {
                    Logger.d("mediation log: adsSdk: multiMediation: rewardedCaching: user not in current eligible variant, eligible variants:${runtimesVals[0]}, userVariant:$userVariant. reading next set,")
                    continue
                }

                // variant match found, use runtimes from current set
                if (runtimesVals[1].isNotEmpty()) {
                    val minDiffVal = runtimesVals[1].split("_")
                    if (minDiffVal.size < 2) {
                        Logger.d("mediation log: adsSdk: multiMediation: rewardedCaching: loadRuntimes: payer min diff incorrect, turning off feature")
                        return false
                    }
                    payerMinDiff = minDiffVal[0].toInt()
                    nonPayerMinDiff = minDiffVal[1].toInt()
                }
                if (runtimesVals[2].isNotEmpty()) {
                    adUnitsToInit = runtimesVals[2].split("_").toMutableList()
                }
                if (runtimesVals[3].isNotEmpty()) {
                    timeToInitialize = runtimesVals[3].toInt()
                }
                if (runtimesVals[4].isNotEmpty()) {
                    adLoadedBucket = runtimesVals[4].split("_").map { it.toInt() }
                }
                if (runtimesVals[5].isNotEmpty()) {
                    // Split on '@' because each entry itself contains '_' between min and max.
                    bucketFloorMultiplier = runtimesVals[5].split("@").toMutableList()
                }
                if (runtimesVals[6].isNotEmpty()) {
                    admobFloorFixMultiplier = runtimesVals[6].split("_").map { it.toDouble() }
                }
                if (runtimesVals[7].isNotEmpty()) {
                    admobDefaultShowMultiplier = runtimesVals[7].toDouble()
                }
                if (runtimesVals[8].isNotEmpty()) {
                    bucketReloadCap = runtimesVals[8].split("_").toMutableList()
                }
                if (runtimesVals[9].isNotEmpty()) {
                    // Field 9 set to "0" turns the switch on; any other non-empty value turns it
                    // off.
                    immediateReloadSwitch = runtimesVals[9] == "0"
                }

                // add log
                Logger.d("mediation log: adsSdk: multiMediation: rewardedCaching: loadRuntimes: payerMinDiff: $payerMinDiff")
                Logger.d("mediation log: adsSdk: multiMediation: rewardedCaching: loadRuntimes: nonPayerMinDiff: $nonPayerMinDiff")
                Logger.d("mediation log: adsSdk: multiMediation: rewardedCaching: loadRuntimes: adUnitsToInit: $adUnitsToInit")
                Logger.d("mediation log: adsSdk: multiMediation: rewardedCaching: loadRuntimes: timeToInitialize: $timeToInitialize")
                Logger.d("mediation log: adsSdk: multiMediation: rewardedCaching: loadRuntimes: adLoadedBucket: $adLoadedBucket")
                Logger.d("mediation log: adsSdk: multiMediation: rewardedCaching: loadRuntimes: bucketFloorMultiplier: $bucketFloorMultiplier")
                Logger.d("mediation log: adsSdk: multiMediation: rewardedCaching: loadRuntimes: admobFloorFixMultiplier: $admobFloorFixMultiplier")
                Logger.d("mediation log: adsSdk: multiMediation: rewardedCaching: loadRuntimes: admobDefaultShowMultiplier: $admobDefaultShowMultiplier")
                Logger.d("mediation log: adsSdk: multiMediation: rewardedCaching: loadRuntimes: bucketReloadCap: $bucketReloadCap")
                Logger.d("mediation log: adsSdk: multiMediation: rewardedCaching: loadRuntimes: immediateReloadSwitch: $immediateReloadSwitch")

                // check length of all variables, if fail, turn off feature
                if (adLoadedBucket.size != bucketFloorMultiplier.size ||
                    bucketFloorMultiplier.size != bucketReloadCap.size ||
                    bucketFloorMultiplier.size != admobFloorFixMultiplier.size) {
                    Logger.d("mediation log: adsSdk: multiMediation: rewardedCaching: loadRuntimes: runtimes length do not match, turning off feature")
                    return false
                }else{
                    Logger.d("mediation log: adsSdk: multiMediation: rewardedCaching: loadRuntimes: success")
                    return true
                }
            }
            Logger.d(
                "mediation log: adsSdk: multiMediation: rewardedCaching: loadRuntimes: user Not in any eligible set of variant, " +
                        "turning off feature."
            )
            // Reached when no set has enough fields and a matching variant.
            return false
        }catch(e:Exception){
            Logger.d("mediation log: adsSdk: multiMediation: rewardedCaching: loadRuntimes: error parsing runtimes, turning feature off. Error: $e")
            AdmonMediation.getInstance().admonConfig.logException(e)
            return false
        }
    }
}
